/*
 * Records an analytics event, named by the push__event__boot string resource, through
 * AnalyticsTracker each time this receiver gets a broadcast.
 */
package pl.zenteno.android.speedometer2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import unnamed.AnalyticsTracker;

public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        AnalyticsTracker.getInstance(context).trackEvent(context.getString(R.string.push__event__boot));
    }
}
