/*
 * A short-lived helper made fresh by each get call; register gives the notification action
 * activity a new StatsSender built on the application context.
 */
package unnamed;

import android.content.Context;

import pl.zenteno.android.smartpush.SmartNotificationActionActivity;

/** Hands the push screens what they need: the notification action screen gets its StatsSender. */
public final class LifecycleTracker {
    private final Context context;

    private LifecycleTracker(Context context) {
        this.context = context.getApplicationContext();
    }

    public static LifecycleTracker get(Context context) {
        return new LifecycleTracker(context);
    }

    public void register(SmartNotificationActionActivity activity) {
        activity.tracker = new StatsSender(context);
    }
}
