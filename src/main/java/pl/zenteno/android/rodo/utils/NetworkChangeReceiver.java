/*
 * Turns each broadcast it receives into a connectivity callback, asking NetworkUtils whether the
 * device is connected and calling the listener's onConnected or onDisconnected.
 */
package pl.zenteno.android.rodo.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import pl.zenteno.android.rodo.NetworkUtils;
import pl.zenteno.android.rodo.OnNetworkChangeListener;

public final class NetworkChangeReceiver extends BroadcastReceiver {
    private final OnNetworkChangeListener listener;

    public NetworkChangeReceiver(OnNetworkChangeListener onNetworkChangeListener) {
        super();
        this.listener = onNetworkChangeListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null context skips the connectivity check and is reported as a disconnect.
        if (context != null && NetworkUtils.isConnected(context))
            listener.onConnected();
        else
            listener.onDisconnected();
    }
}
