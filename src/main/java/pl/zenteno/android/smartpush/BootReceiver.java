/*
 * Records one analytics event with a fixed code through the shared AnalyticsTracker each time this
 * receiver gets a broadcast, whatever its action.
 */
package pl.zenteno.android.smartpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import unnamed.AnalyticsTracker;

public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        AnalyticsTracker.getInstance(context).trackEvent("101");
    }
}
