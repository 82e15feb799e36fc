/*
 * Records one trip as a foreground service. onCreate builds the notification, stores a new Trace
 * and prepares the location request, and the first onStartCommand takes a partial wake lock and
 * registers for updates. Each fix goes from locationCallback onto the EventBus as a LocationEvent,
 * which this same service receives, stores as a TracePoint, adds to the trace's distance, time and
 * top speed, and rebroadcasts as a LocationUpdateEvent. CommandMessage codes pause and resume
 * recording through navigationActive, lastLocation and lastPointTime. onDestroy posts status 503,
 * clears the updates flag, releases its resources and deletes the trace if no point was stored.
 */
package pl.zenteno.android.speedometer2.services;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.joda.time.LocalDateTime;

import java.util.List;

import pl.zenteno.android.speedometer2.R;
import pl.zenteno.android.speedometer2.activities.MainActivity;
import pl.zenteno.android.speedometer2.models.Trace;

import unnamed.AnalyticsTracker;
import unnamed.LocationCallback;
import unnamed.LocationClient;
import unnamed.LocationEvent;
import unnamed.LocationRequest;
import unnamed.LocationResult;
import unnamed.LocationServiceStatusEvent;
import unnamed.LocationUpdateEvent;
import unnamed.LogUtils;
import unnamed.CommandMessage;
import unnamed.SettingsStorage;
import unnamed.SpeedCalculator;
import unnamed.TracePoint;

public class BackgroundLocationService extends Service {
    public static final String TAG = LogUtils.makeLogTag(BackgroundLocationService.class);

    /**
     * Returned by onBind. LocalBinder declares nothing, so a bound client gets only the binder
     * object itself.
     */
    public IBinder binder = new LocalBinder();

    /**
     * Created lazily in onStartCommand and held with no timeout while the service runs. onDestroy
     * releases it and sets it back to null.
     */
    public PowerManager.WakeLock wakeLock;

    /**
     * Id returned by insertTrace in onCreate, and -1 until then. It tags every stored TracePoint
     * and decides which trace onDestroy may delete.
     */
    public long traceId = -1;
    public Trace trace;
    public LocationClient locationClient;
    public LocationRequest locationRequest;
    /**
     * Guards onStartCommand so that repeated start commands register for location updates only
     * once. onDestroy resets it.
     */
    public boolean serviceStarted;
    /**
     * Set to false by CommandMessage code 102 and back to true by code 104. While it is false,
     * incoming locations are dropped.
     */
    public boolean navigationActive = true;
    /**
     * Previous recorded fix, used to add the straight-line distance to the next one. It is null at
     * the start and after a pause, so the gap adds no distance.
     */
    public Location lastLocation;
    /**
     * Wall-clock milliseconds of the last recorded point. A value of 0 means no point yet, so the
     * first point adds no time.
     */
    public long lastPointTime;

    /**
     * Set in startForegroundNotification. showPermissionError relies on that method having run
     * first.
     */
    public NotificationManager notificationManager = null;
    /**
     * Shared by the foreground notification and the permission warning, so the warning keeps the
     * icon, ongoing flag and cancel action.
     */
    public NotificationCompat.Builder notificationBuilder;

    public static String channelId = "SPEEDOMETER_SERVICE_CHANNEL_ID";
    public static String channelName = "SPEEDOMETER_SERVICE_CHANNEL_NAME";

    @Override
    public void onCreate() {

        super.onCreate();

        LogUtils.logDebug(TAG, "Location service onCreate");
        // EventBus rejects a second registration of the same subscriber, so registration happens
        // only when the service is not yet subscribed.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        String channelIdForNotificationBuilder = "";
        // Notification channels exist only from API 26 on. Earlier versions build the notification
        // without creating a channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            channelIdForNotificationBuilder = createNotificationChannel(channelId, channelName);
        }
        notificationBuilder = new NotificationCompat.Builder(this, channelIdForNotificationBuilder);

        // Marks updates as on in shared preferences. LocationLoggerServiceManager reads this flag
        // at boot to restart the service.
        setUpdatesEnabled(true);

        // Must run after the builder is created above, because it uses notificationBuilder. It
        // also sets notificationManager for later use.
        startForegroundNotification();

        trace = new Trace();

        // The trace is stored before any point, so that every point can carry its id.
        traceId = AnalyticsTracker.insertTrace(getApplicationContext(), trace);

        trace.setId(traceId);

        serviceStarted = false;
        locationRequest = new LocationRequest();
        locationRequest.setPriority(LocationClient.PRIORITY_HIGH_ACCURACY);
        // the update interval is given in seconds, so it has to be multiplied by 1000
        int updateIntervalSeconds = SettingsStorage.getUpdateInterval(
                getApplicationContext());

        locationRequest.setInterval(updateIntervalSeconds * 1000);

        // The fastest interval is one second below the normal interval, but never drops below one
        // second unless the setting itself is lower. A setting of 5 gives 5000 ms and 4000 ms, and
        // a setting of 1 gives 1000 ms for both.
        int fastestInterval = updateIntervalSeconds;
        if (updateIntervalSeconds >= 2) {
            fastestInterval = updateIntervalSeconds - 1;
        }

        locationRequest.setFastestInterval(fastestInterval * 1000);

        // onStartCommand calls this as well. initLocationClient keeps an existing client, so only
        // one is ever built.
        initLocationClient();
    }

    /**
     * Registers a channel with IMPORTANCE_NONE and private lock-screen visibility. It returns the
     * id passed in, so the caller can hand it straight to the builder.
     */
    public final String createNotificationChannel(String channelId, String channelName) {
        NotificationChannel chan = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_NONE);
        chan.setLightColor(Color.BLUE);
        chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        NotificationManager service = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        service.createNotificationChannel(chan);
        return channelId;
    }

    public final void initLocationClient() {
        if (locationClient == null) {
            locationClient = new LocationClient(getApplicationContext());
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        LogUtils.logInfo(TAG, "Location service onStartCommand, start id " + startId
                + ": " + intent);

        // Runs on every start command. The lock is built only once, and acquire is skipped while
        // the lock is already held.
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        if (wakeLock == null) {
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                    "MyWakeLock");
        }

        if (!wakeLock.isHeld()) {
            wakeLock.acquire();
        }

        initLocationClient();

        // A repeat start only refreshes the wake lock and the client. It returns START_NOT_STICKY
        // without registering updates again or reposting the status.
        if (serviceStarted) {
            return START_NOT_STICKY;
        }

        serviceStarted = true;

        startLocationUpdates();

        // Status 501 is broadcast once per service start, right after the update request is made.
        EventBus.getDefault().post(new LocationServiceStatusEvent(501));

        // START_STICKY asks the system to recreate the service if it is killed after this first
        // start.
        return START_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Recording stops when the app's task is removed, for example when it is swiped away from
        // recents.
        stopSelf();
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public void onDestroy() {

        LogUtils.logDebug(TAG, "onDestroy");
        // Posted before the service unregisters from the EventBus. SpeedOverlayWindow stops itself
        // when it receives this status.
        EventBus.getDefault().post(new LocationServiceStatusEvent(503));
        serviceStarted = false;
        // Writes updates as off and navigation state 503, so a reboot will not restart the
        // service.
        setUpdatesEnabled(false);

        // Passes the same callback instance that startLocationUpdates registered, so the client
        // can match it and drop it.
        locationClient.removeLocationUpdates(locationCallback);

        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }

        if (notificationManager != null) {
            notificationManager.cancelAll();
        }

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        // A trace that never received a point is deleted, so empty trips are not kept.
        List<TracePoint> tracePoints = AnalyticsTracker.getTracePoints(getApplicationContext(), traceId);

        if (tracePoints.size() == 0) {
            AnalyticsTracker.deleteTrace(getApplicationContext(), traceId);
        }

        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public class LocalBinder extends Binder {
    }

    /**
     * Writes to the same preference file and key that LocationLoggerServiceManager reads at boot.
     * apply saves the changes asynchronously.
     */
    public final void setUpdatesEnabled(boolean status) {
        SharedPreferences.Editor editor =
                getSharedPreferences(
                        "pl.zenteno.android.speedometer2",
                        Context.MODE_PRIVATE).edit();

        editor.putBoolean("pl.zenteno.android.speedometer2.KEY_UPDATES_ON", status);

        // Only disabling writes a navigation state. Enabling leaves the stored value as it was.
        if (!status) {
            editor.putInt(
                    "pl.zenteno.android.speedometer2.STATE_NAVIGATION",
                    503);
        }

        editor.apply();
    }

    /**
     * Receives the LocationEvent posted by locationCallback. Under EventBus's default delivery
     * this runs on the posting thread, which is the main looper here.
     */
    @Subscribe
    public void onEvent(LocationEvent locationEvent) {

        LogUtils.logDebug(TAG, "OnReceiveLocationEvent");

        Location location = locationEvent.getLocation();

        // Null fixes, and fixes that arrive while paused, are ignored entirely: no point is
        // stored, no totals change and nothing is rebroadcast.
        if (location != null && navigationActive) {

            long currentTime = currentTime();

            TracePoint tracePoint = new TracePoint();

            tracePoint.setLatitude(location.getLatitude());
            tracePoint.setLongitude(location.getLongitude());
            tracePoint.setSpeed(location.getSpeed());

            // The top speed is compared and stored as the raw meters-per-second value from
            // Location.
            if (location.getSpeed() > trace.getMaxSpeed()) {
                trace.setMaxSpeed((double) location.getSpeed());
            }

            // Adds the straight-line meters from the previous recorded fix. The first fix after a
            // start or a resume adds nothing.
            if (lastLocation != null) {
                trace.addDistance(lastLocation.distanceTo(location));
            }

            // Example: a first point at 10000 ms sets lastPointTime to 10000, so the delta is 0. A
            // next point at 12000 ms then adds 2000 ms.
            if (lastPointTime == 0) {
                lastPointTime = currentTime;
            }

            long timeDelta = currentTime - lastPointTime;

            trace.addTime(timeDelta);

            LogUtils.logDebug(TAG, "lastReceivedPointTime = " + lastPointTime + " currentTimeMillis = " + currentTime + " time delta = " + timeDelta + " currentTrace time = " + trace.getDurationSeconds());

            lastPointTime = currentTime;

            // The trace, with its new totals, goes back to insertTrace after every point, not only
            // at the end of the trip.
            AnalyticsTracker.insertTrace(getApplicationContext(), trace);

            tracePoint.setAccuracy(Math.round(location.getAccuracy()));
            tracePoint.setDate(new LocalDateTime(location.getTime()));
            tracePoint.setTraceId((int) traceId);
            // Each point carries the cumulative trip distance up to and including itself.
            tracePoint.setDistance(trace.getDistance());

            AnalyticsTracker.insertTracePoint(getApplicationContext(), tracePoint);

            // The rebroadcast carries the raw location and the live trace object.
            // SpeedOverlayWindow reads the speed from it.
            EventBus.getDefault().post(new LocationUpdateEvent(
                    location,
                    trace));

            // Updated last, so that the distance added above used the previous fix.
            lastLocation = location;
        }
    }

    @Subscribe
    public void onEvent(CommandMessage commandMessage) {
        LogUtils.logDebug(TAG, "OnNavStatusChange");

        // Code 102 pauses recording. Clearing lastLocation keeps the distance covered while paused
        // out of the trace.
        if (commandMessage.getCode() == 102) {
            navigationActive = false;
            lastLocation = null;
        } else if (commandMessage.getCode() == 104) {
            navigationActive = true;
            lastPointTime = currentTime();
        }
    }

    /**
     * Single clock source for point timing, in wall-clock milliseconds.
     */
    public final long currentTime() {
        return System.currentTimeMillis();
    }

    /**
     * Forwards only the newest fix of each result to the EventBus. All processing then happens in
     * onEvent(LocationEvent).
     */
    public LocationCallback locationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            Location location = locationResult.getLastLocation();
            EventBus.getDefault().post(new LocationEvent(location));
            LogUtils.logDebug(TAG,
                    "Location Received: speed = " + location.getSpeed() + " accuracy: "
                            + location.getAccuracy());
        }
    };

    public final void startLocationUpdates() {

        // Updates are registered only when both fine and coarse location permission are granted;
        // otherwise the notification warns.
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(
                        this,
                        Manifest.permission.ACCESS_COARSE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED) {

            // Location callbacks are delivered on the main looper.
            locationClient.requestLocationUpdates(
                    locationRequest,
                    locationCallback,
                    Looper.getMainLooper()
            );
        } else {
            showPermissionError();
        }
    }

    /**
     * Reuses notification id 1, so it replaces the title and text of the foreground notification
     * instead of adding a second one.
     */
    public final void showPermissionError() {
        notificationBuilder.setContentTitle(getString(R.string.location_permission_off_notification_title))
                .setContentText(getString(R.string.location_permission_off_notification_text));
        notificationManager.notify(1, notificationBuilder.build());
    }

    public final void startForegroundNotification() {

        if (notificationManager == null) {
            notificationManager =
                    (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        }

        // Tapping the notification body brings MainActivity forward. CLEAR_TOP together with
        // SINGLE_TOP reuses an existing instance of the activity.
        PendingIntent notificationPendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_SINGLE_TOP), SpeedCalculator.immutableFlag(PendingIntent.FLAG_UPDATE_CURRENT));

        // Has the same target and request code as the intent above, but the "close" action makes
        // it a distinct PendingIntent instead of overwriting the first. MainActivity receives it
        // from the cancel button.
        PendingIntent stopPendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_SINGLE_TOP)
                .setAction("close"), SpeedCalculator.immutableFlag(PendingIntent.FLAG_UPDATE_CURRENT));
        // Id 1 is the same id that showPermissionError later updates.
        startForeground(1,
                notificationBuilder.setSmallIcon(R.drawable.ic_stat_location)
                        .setCategory(NotificationCompat.CATEGORY_SERVICE)
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setContentText(getText(R.string.location_notification_text))
                        .setWhen(System.currentTimeMillis())
                        .setContentIntent(notificationPendingIntent)
                        .addAction(R.drawable.ic_cancel,
                                getString(android.R.string.cancel),
                                stopPendingIntent)
                        .setOngoing(true)
                        .build());
    }
}
