/*
 * Callbacks for the network becoming connected and becoming disconnected.
 */
package pl.zenteno.android.rodo;

public interface OnNetworkChangeListener {
    void onConnected();

    void onDisconnected();
}
