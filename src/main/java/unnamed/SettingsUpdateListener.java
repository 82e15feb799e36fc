package unnamed;

import android.os.Bundle;

/** A page that follows the navigation state and the update flags MainActivity pushes. */
public interface SettingsUpdateListener {
    void onStateChanged(Bundle data);
}
