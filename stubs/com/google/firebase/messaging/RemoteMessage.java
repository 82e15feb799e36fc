/* Stand-in for Firebase Cloud Messaging's message (needs Google Play services, not here). */
package com.google.firebase.messaging;

import android.os.Bundle;

public class RemoteMessage {
    private final Bundle data;

    public RemoteMessage(Bundle data) {
        this.data = data;
    }

    /**
     * Firebase's getData gives a Map of strings, not a Bundle.
     */
    public Bundle getData() {
        return data;
    }
}
