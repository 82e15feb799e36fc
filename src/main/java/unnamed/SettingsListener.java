/*
 * Implemented by the host of the pages, which receives every SettingsEvent through this one
 * method.
 */
package unnamed;

/** The host of the pages: it carries out their commands. */
public interface SettingsListener {
    void onCommand(SettingsEvent command);
}
