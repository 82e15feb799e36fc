/*
 * Covers the push messaging services, the notification action screen, the in-app web view, the
 * location permission helper and the network receiver. The action tests go through act, which
 * launches SmartNotificationActionActivity with an action and extras and returns the activity it
 * started, or null. Every extras bundle carries campaign id 42. Each handled action appends a
 * click record to the smartpush preferences, which clicks reads back.
 */
package pl.zenteno.android.speedometer2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pl.zenteno.android.speedometer2.TestSupport.app;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import pl.obsalix.iwamobilesdk.IWA;
import pl.obsalix.msb.messaging.gms.GMSMessagingService;
import pl.obsalix.msb.messaging.hms.HMSMessagingService;
import pl.zenteno.android.InAppWebView;
import pl.zenteno.android.PermissionConfigurator;
import pl.zenteno.android.rodo.OnNetworkChangeListener;
import pl.zenteno.android.rodo.utils.NetworkChangeReceiver;
import pl.zenteno.android.smartpush.SmartNotificationActionActivity;
import unnamed.DeviceInfo;
import unnamed.StatsSender;

@RunWith(RobolectricTestRunner.class)
public class PushAndHelpersTest {
    /**
     * Prefix of every action name; the tests append the kind of action.
     */
    private static final String ACTION = "pl.zenteno.android.mobiempush.ACTION_";

    @After
    public void tearDown() throws Exception {
        TestSupport.reset();
    }

    @Test
    public void messagingCallbacksReachTheAnalytics() throws Exception {
        GMSMessagingService service = Robolectric.buildService(GMSMessagingService.class).create().get();
        service.onMessageReceived(new RemoteMessage(new Bundle()));
        // Each messaging callback adds one analytics event, the received message being the first.
        assertEquals(1, IWA.INSTANCE.events.size());
        assertEquals("push/messaging/event", IWA.INSTANCE.events.get(0));
        service.onNewToken("token");
        service.onDeletedMessages();
        service.onMessageSent("id");
        service.onSendError("id", new Exception());
        // The four other callbacks bring the count to five.
        assertEquals(5, IWA.INSTANCE.events.size());

        HMSMessagingService huawei = Robolectric.buildService(HMSMessagingService.class).create().get();
        // HMSMessagingService's executor must accept and run work within five seconds.
        assertEquals("done", huawei.executor.submit(() -> "done").get(5, TimeUnit.SECONDS));
    }

    /** Runs the notification action screen with the action and extras; returns the intent it started. */
    private Intent act(String action, Bundle extras) {
        Intent intent = new Intent(app(), SmartNotificationActionActivity.class).setAction(action);
        if (extras != null) intent.putExtras(extras);
        SmartNotificationActionActivity activity = Robolectric.buildActivity(SmartNotificationActionActivity.class, intent).setup().get();
        // The screen finishes in every case, whether or not it started anything.
        assertTrue(activity.isFinishing());
        return shadowOf(activity).getNextStartedActivity();
    }

    private static Bundle extras(String... pairs) {
        Bundle bundle = new Bundle();
        bundle.putInt("campaign_id", 42);
        // Arguments come in pairs of key then value, so an odd count would read past the end of
        // the array.
        for (int i = 0; i < pairs.length; i += 2) bundle.putString(pairs[i], pairs[i + 1]);
        return bundle;
    }

    private static String clicks() {
        // Returns an empty string when no click was recorded.
        return app().getSharedPreferences("smartpush", Context.MODE_PRIVATE).getString(StatsSender.SAVED_CLICKS, "");
    }

    @Test
    public void notificationActionsOpenTheirTargetsAndRecordTheClick() {
        Intent web = act(ACTION + "NOTIFICATION_WEB", extras("notification_web_url", "https://example.org/a"));
        assertEquals(InAppWebView.class.getName(), web.getComponent().getClassName());
        assertEquals("https://example.org/a", web.getStringExtra("REDIRECT_URI"));
        // Without browser_type, the link opens in InAppWebView with the browser-like flag set.
        assertTrue(web.getBooleanExtra("inapp_like_browser_view", false));
        String record = clicks();
        // A click record starts with the device instance id and the campaign id, and ends with a
        // tag followed by "#$#"; N marks a notification click.
        assertTrue(record.startsWith(DeviceInfo.getInstanceId(app()) + ";42;"));
        assertTrue(record.endsWith(";N#$#"));

        Bundle browser = extras("notification_web_url", "https://example.org/b", "big_picture_button", "B1");
        // browser_type 2 hands the link to an outside app with ACTION_VIEW, and the button name B1
        // becomes the tag.
        browser.putInt("browser_type", 2);
        Intent view = act(ACTION + "NOTIFICATION_WEB", browser);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.org/b", view.getDataString());
        assertTrue(clicks().endsWith(";B1#$#"));

        assertEquals("market://details?id=x", act(ACTION + "NOTIFICATION_MARKET", extras("notification_market_name", "market://details?id=x")).getDataString());
        Intent sms = act(ACTION + "NOTIFICATION_SMS", extras("notification_smsto", "smsto:123", "sms_body", "hi"));
        assertEquals("smsto:123", sms.getDataString());
        assertEquals("hi", sms.getStringExtra("sms_body"));
        assertEquals("tel:123", act(ACTION + "NOTIFICATION_CLICK2CALL", extras("notification_call_number", "tel:123")).getDataString());

        Bundle shortcut = extras("shortcut_web_url", "https://example.org/s");
        shortcut.putInt("browser_type", 1);
        // browser_type 1 keeps the link in InAppWebView but without the browser-like flag;
        // shortcut records end with S.
        Intent inApp = act(ACTION + "SHORTCUT_WEB", shortcut);
        assertEquals(InAppWebView.class.getName(), inApp.getComponent().getClassName());
        assertTrue(!inApp.getBooleanExtra("inapp_like_browser_view", true));
        assertTrue(clicks().endsWith(";S#$#"));
        assertEquals("market://s", act(ACTION + "SHORTCUT_MARKET", extras("shortcut_market_name", "market://s")).getDataString());
        assertEquals("smsto:9", act(ACTION + "SHORTCUT_SMS", extras("shortcut_smsto", "smsto:9")).getDataString());
        assertEquals("tel:9", act(ACTION + "SHORTCUT_CLICK2CALL", extras("shortcut_call_number", "tel:9")).getDataString());
        // Five notification actions and four shortcut actions leave nine records. split drops the
        // trailing empty part, and the dollar sign is escaped for the regex.
        assertEquals(9, clicks().split("#\\$#").length);
    }

    @Test
    public void actionsWithNoAppOrNoLinkOnlyClose() {
        // With activity checking on, starting an intent that nothing can handle throws
        // ActivityNotFoundException, and the screen must then close without starting anything.
        shadowOf(app()).checkActivities(true);
        Bundle browser = extras("notification_web_url", "https://example.org/b");
        browser.putInt("browser_type", 2);
        assertNull(act(ACTION + "NOTIFICATION_WEB", browser));
        assertNull(act(ACTION + "SHORTCUT_MARKET", extras("shortcut_market_name", "market://s")));
        assertNull(act(ACTION + "SHORTCUT_SMS", extras("shortcut_smsto", "smsto:9")));
        assertNull(act(ACTION + "SHORTCUT_CLICK2CALL", extras("shortcut_call_number", "tel:9")));
        shadowOf(app()).checkActivities(false);
        // Without the target extra nothing is started, even when any activity would be accepted.
        assertNull(act(ACTION + "NOTIFICATION_MARKET", extras()));
        assertNull(act(ACTION + "SHORTCUT_CLICK2CALL", extras()));
    }

    @Test
    public void withoutActionOrExtrasTheScreenOnlyCloses() {
        assertNull(act(null, null));
        assertNull(act(ACTION + "NOTIFICATION_WEB", null));
        assertNull(act("other", extras()));
        // None of these cases records a click.
        assertEquals("", clicks());
    }

    @Test
    public void inAppWebViewShowsThePageAndClosesOnBack() {
        InAppWebView view = Robolectric.buildActivity(InAppWebView.class,
                new Intent(app(), InAppWebView.class).putExtra("REDIRECT_URI", "https://example.org/p")).setup().get();
        // The page given in REDIRECT_URI is the last one loaded.
        assertEquals("https://example.org/p", shadowOf(view.webView).getLastLoadedUrl());
        view.onBackPressed();
        assertTrue(view.isFinishing());
    }

    @Test
    public void permissionConfiguratorAsksOnlyWhenMissing() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The flag decides whether to ask at all.
        new PermissionConfigurator(activity, false);
        assertNull(shadowOf(activity).getLastRequestedPermission());
        new PermissionConfigurator(activity, true);
        // The request uses code 100 and asks for fine location.
        assertEquals(100, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        // A fresh activity is used so the earlier request does not show in its shadow.
        AppCompatActivity granted = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        TestSupport.grantLocation();
        new PermissionConfigurator(granted, true);
        assertNull(shadowOf(granted).getLastRequestedPermission());
    }

    @Test
    public void networkReceiverReportsBothStates() {
        List<String> heard = new ArrayList<>();
        NetworkChangeReceiver receiver = new NetworkChangeReceiver(new OnNetworkChangeListener() {
            @Override
            public void onConnected() {
                heard.add("connected");
            }

            @Override
            public void onDisconnected() {
                heard.add("disconnected");
            }
        });
        ConnectivityManager manager = app().getSystemService(ConnectivityManager.class);
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        receiver.onReceive(app(), new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        receiver.onReceive(app(), new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // A null context is reported as disconnected.
        receiver.onReceive(null, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertEquals(List.of("connected", "disconnected", "disconnected"), heard);
    }
}
