/*
 * Decides, each time it is constructed, whether a push attempt should run now, and keeps a
 * repeating wake-up alarm alive for later attempts. initialize stores the context and developer
 * id, then checkPushTiming runs a chain of checks read from and written to the shared preferences:
 * a first-run delay, a 5-second throttle between attempts, a 48-hour wait after the first alarm,
 * network presence and a minimum gap since the last notification. SmartJobService is enqueued with
 * the developer id only when every check passes. setNextAlarm and isAlarmSet both target the same
 * broadcast PendingIntent for the app's BootReceiver class, so the alarm can be checked and
 * replaced.
 */
package pl.zenteno.android.smartpush;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.support.v7.app.AppCompatActivity;

import java.util.Date;

import pl.zenteno.android.PermissionConfigurator;

import unnamed.Injector;
import unnamed.PushNotifier;
import unnamed.PushPrefs;
import unnamed.SmartLog;

public class SmartPush {
    public static final String logTag = SmartLog.makeTag("SmartPush");
    private Context context;
    private String developerId;
    /**
     * prefs and notificationSender are not assigned anywhere in this class, but checkPushTiming
     * and setNextAlarm use them, so the inject call in each constructor has to run before
     * initialize.
     */
    public SharedPreferences prefs;
    public PushNotifier notificationSender;

    public SmartPush(Context context, String developerId) {
        Injector.get(context).inject(this);
        initialize(context, developerId);
    }

    /**
     * The timing and alarm work gets the application context rather than the activity; the
     * PermissionConfigurator is built only for its side effects and its reference is not kept.
     */
    public SmartPush(AppCompatActivity activity, String developerId, boolean withPermission) {
        Injector.get(activity).inject(this);
        initialize(activity.getApplicationContext(), developerId);
        new PermissionConfigurator(activity, withPermission);
    }

    private void initialize(Context context, String developerId) {
        SmartLog.log(logTag, isAlarmSet(context) ? "alarm ustawiony" : "alarm nie ustawiony");

        SmartLog.log(logTag, "SmartPush");

        // Below DONUT the method returns before storing context or developerId, so both fields
        // stay null and no timing check, alarm or job happens.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.DONUT) {
            return;
        }

        this.context = context;
        this.developerId = developerId;

        SmartLog.log(logTag, "if przed startem SmartJobService servisu");
        // Must run after this.context is set, because checkPushTiming passes that field to its
        // alarm helpers.
        boolean upTimeEnough = checkPushTiming();

        if (upTimeEnough) {
            Intent service = new Intent(this.context, SmartJobService.class);
            service.putExtra("developerId", this.developerId);
            SmartJobService.enqueueWork(context, service);
            SmartLog.log(logTag, "po starcie SmartJobService servisu");
        }
    }

    /**
     * Returns true only when a push attempt should go ahead. The checks run in a fixed order, and
     * several record the attempt time before returning false, so a rejected call still delays the
     * next one.
     */
    private boolean checkPushTiming() {
        long lastPushTry = PushPrefs.getLong(prefs, "last_push_try", -1);

        Date date;
        long now;

        // First run: -1 means no attempt was ever recorded. Both timestamps are set to now and a
        // first alarm is scheduled 48 hours ahead, so the very first construction never enqueues
        // the job.
        if (lastPushTry == -1) {
            SmartLog.log(logTag, "konstruktor - poczatek - lastPushTry =  " + lastPushTry);
            lastPushTry = System.currentTimeMillis();
            prefs.edit().putLong("last_push_try", lastPushTry).apply();
            prefs.edit().putLong("first_alarm_set_time", lastPushTry).apply();
            setNextAlarm(context, true);
            return false;
        } else {
            now = System.currentTimeMillis();
            long difference = now - lastPushTry;

            SmartLog.log(logTag, "konstruktor - poczatek - lastPushTry =  " + lastPushTry + " przed sprawdzeniem, aktualnie = " + now + "roznica = " + difference);

            // Throttle: an attempt within 5000 ms of the previous one is rejected and the stored
            // time moves forward. For example, calls at 0, 3000 and 6000 ms are all rejected after
            // the first, because each comes less than 5000 ms after the one before.
            if (difference < 5000L) {
                SmartLog.log(logTag, "konstruktor - poczatek - lastPushTry =  " + lastPushTry + " wychodzimy bo za szybko nastepna proba");
                prefs.edit().putLong("last_push_try", System.currentTimeMillis()).apply();
                if (!isAlarmSet(context)) {
                    SmartLog.log(logTag, "ustawiam nowy alarm bo juz nie ma");
                    setNextAlarm(context, false);
                }
                return false;
            }

        }

        // first_alarm_set_time goes back to -1 once the 48-hour window has passed, so this block
        // only holds back the attempts that follow the first run.
        long firstAlarmSetTime = PushPrefs.getLong(prefs, "first_alarm_set_time", -1);

        SmartLog.log(logTag, "konstruktor: firstAlarmSetTime =  " + firstAlarmSetTime);

        if(firstAlarmSetTime != -1) {
            long difference = now - firstAlarmSetTime;
            // 24 * 2 * 60 * 60 * 1000 is 172,800,000 ms (48 hours), which still fits in int before
            // it is compared with the long difference.
            long alarmDelay = 24 * 2 * 60 * 60 * 1000;

            if(difference < alarmDelay) {

                if(!isAlarmSet(context)) {
                    SmartLog.log(logTag, "ustawiam nowy alarm bo juz nie ma");
                    setNextAlarm(context, false);
                }

                SmartLog.log(logTag, "roznica mniejsza wiec jeszcze czekam");
                return false;
            } else {
                SmartLog.log(logTag, "konstruktor: now - firstAlarmSetTime =  " + difference + " wywolanie alarmu po 3 minutach");
                prefs.edit().putLong("last_push_try", System.currentTimeMillis()).apply();
                // Resetting to -1 makes this 48-hour check pass for good; later calls go straight
                // to the alarm and network checks.
                prefs.edit().putLong("first_alarm_set_time", -1).apply();
            }
        }

        // From here on the attempt counts. The alarm is restored if missing, and last_push_try is
        // stamped before the network check, so an offline attempt still starts the 5-second
        // throttle.
        if(!isAlarmSet(context)) {
            SmartLog.log(logTag, "ustawiam nowy alarm bo juz nie ma");
            setNextAlarm(context, false);
        }

        prefs.edit().putLong("last_push_try", System.currentTimeMillis()).apply();
        SmartLog.log(logTag, "konstruktor - zapisano lastPushTry = " + System.currentTimeMillis());

        String connection = PushPrefs.getConnectionType(context);
        // A connection type of "NONE" ends the attempt here, before any saved clicks are sent.
        if (connection.equals("NONE")) {
            SmartLog.log(logTag, "konstruktor - poczatek - brak internetu wychodzimy");
            return false;
        }

        long lastNotificationTime = PushPrefs.getLong(prefs, "last_time_notification", -1);

        date = new Date(lastNotificationTime);
        SmartLog.log(logTag, "konstruktor ZentenoPush - lastNotificationTime: " + date.toLocaleString());

        // When no interval is stored, the default is 60 * 60 * 1000 = 3,600,000 ms (one hour);
        // setNextAlarm uses the same key and default for its repeat period.
        long timeBetweenNotification = PushPrefs.getLong(prefs, "time_between_notification", 60 * 60 * 1000);

        String clicksString;
        // An OutOfMemoryError while reading the saved clicks is caught, and the stored value is
        // replaced with an empty string so later reads get the small value.
        try {
            clicksString = prefs.getString("notification_saved_clicks", "");
        } catch (OutOfMemoryError e) {
            clicksString = "";
            prefs.edit().putString("notification_saved_clicks", clicksString).apply();
        }

        SmartLog.log(logTag, "konstruktor - timeBetweenNotification = " + timeBetweenNotification);

        now = System.currentTimeMillis();

        SmartLog.log(logTag, "przed sprawdzeniem czy sa zapamietane klikniecia do wyslania - clicksString = " + clicksString);
        // Saved clicks are sent on every attempt that gets this far, even when the
        // notification-gap check below then returns false.
        if (!clicksString.equals("")) {
            notificationSender.send(clicksString);
        }

        // -1 means no notification was recorded, so the attempt passes. Otherwise, with the
        // default gap and a last notification at time t, an attempt at t + 3,600,000 is still
        // rejected because the comparison is <=, while t + 3,600,001 passes.
        if (lastNotificationTime != -1) {
            //sprawdzamy czy minela wystarczajaca ilosc czasu od ostatniej notyfikacji
            if ((now - lastNotificationTime) <= timeBetweenNotification) {
                SmartLog.log(logTag, "konstruktor - NIE minelo wystarczajaco duzo czasu od poprzedniej notyfikacji");
                return false;
            }
            SmartLog.log(logTag, "konstruktor - minelo wystarczajaco duzo czasu od poprzedniej notyfikacji");
        } else {
            SmartLog.log(logTag, "konstruktor - NIE bylo notyfikacji robimy nowa");
        }

        return true;
    }

    private void setNextAlarm(Context context, boolean firstAlarm) {
        SmartLog.log(logTag, "setNextZentenoPush");
        long timeDelay;
        // The first alarm waits 48 hours; later ones use the stored notification interval for both
        // the first trigger and the repeat period.
        if(!firstAlarm) {
            timeDelay = PushPrefs.getLong(prefs, "time_between_notification", 60 * 60 * 1000);
        } else {
            timeDelay = 24 * 2 * 60 * 60 * 1000;
        }


        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        SmartLog.log(logTag, "!!!!!!!set alarm package name = " + context.getPackageName());

        try {
            // The receiver class is looked up by name as the package name plus ".BootReceiver"; if
            // no such class exists, the ClassNotFoundException is logged and no alarm is
            // scheduled.
            Class<?> receiver = Class.forName(context.getPackageName() + ".BootReceiver");
            Intent intent = new Intent(context, receiver);
            long t = System.currentTimeMillis();
            Date d = new Date(t);
            SmartLog.log(logTag, "setNextZentenoPush now = " + d.toLocaleString());

            // isAlarmSet uses the same intent and request code 0, so both methods refer to one
            // PendingIntent; FLAG_UPDATE_CURRENT reuses it if it already exists.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            // Cancelling first replaces any earlier alarm for this PendingIntent instead of adding
            // a second one.
            manager.cancel(pendingIntent);
            manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // The wall-clock wake-up alarm first fires at now + timeDelay and then every timeDelay
            // ms; with the one-hour default that is now + 3,600,000 and every 3,600,000 ms after.
            manager.setRepeating(AlarmManager.RTC_WAKEUP, t + timeDelay, timeDelay, pendingIntent);

            t += timeDelay;
            d = new Date(t);
            SmartLog.log(logTag, "setNextZentenoPush next = " + d.toLocaleString());
        } catch (ClassNotFoundException e) {
            SmartLog.logError(logTag, "setAlarm error: " + e.toString());
        }
    }

    private boolean isAlarmSet(Context context) {
        try {
            Class<?> receiver = Class.forName(context.getPackageName() + ".BootReceiver");
            Intent intent = new Intent(context, receiver);
            // FLAG_NO_CREATE makes getBroadcast return null instead of creating a PendingIntent.
            // The result therefore says whether a matching PendingIntent exists, which this class
            // treats as the alarm being set.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_NO_CREATE);
            return (pendingIntent != null);
        } catch (ClassNotFoundException e) {
            SmartLog.logError(logTag, "isSmartPushAlarmSet error: " + e.toString());
            return false;
        }
    }
}
