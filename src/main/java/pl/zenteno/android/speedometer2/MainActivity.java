/*
 * Hosts a four-page ViewPager with matching tab views, turns navigation commands into a running,
 * paused or stopped state, and starts or stops the location and overlay services. onCommand and
 * onEvent update navigationState, persist it through saveStateToPrefs and push it to the pager
 * adapter in the shared stateBundle, whose flags tell the pages to refresh. Commands arrive
 * through FragmentInteractionListener and new intents, while service status arrives over the
 * EventBus, which is registered only between onStart and onStop. Ad and push setup waits for
 * onRodoAccepted and runs only while App.adsInitialized is false.
 */
package pl.zenteno.android.speedometer2;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.util.ArrayList;

import pl.zenteno.android.aboutUs.R;
import pl.zenteno.android.mobeacon.ActivityMobeacon;
import pl.zenteno.android.rodo.RodoAppConnector;
import pl.zenteno.android.rodo.utils.RodoCompletedListener;
import pl.zenteno.android.smartpush.SmartPush;
import pl.zenteno.android.speedometer2.services.BackgroundLocationService;
import pl.zenteno.android.speedometer2.services.SpeedOverlayWindow;
import pl.mobisky.android.mad.sdk.AdManager;
import pl.mobisky.android.mad.sdk.banner.AdView;

import unnamed.Analytics;
import unnamed.AppLog;
import unnamed.ConfigLoader;
import unnamed.EventBus;
import unnamed.FragmentInteractionListener;
import unnamed.LocationStatusEvent;
import unnamed.NavCommand;
import unnamed.NavPagerAdapter;
import unnamed.NavStatusEvent;
import unnamed.SettingsPrefs;
import unnamed.SpeedConverter;
import unnamed.Subscribe;

/**
 * This class is a main class for our app.
 * <p/>
 * Activity manages navigation states and passes them to the fragments.
 * <p/>
 * Activity also starts and stops the service that is responsible for handling GPS data.
 */
public class MainActivity extends ActivityMobeacon implements View.OnClickListener, RodoCompletedListener, FragmentInteractionListener {
    private static final String logTag = AppLog.makeTag("MainActivity");

    /**
     * Time of the last back press that showed the exit toast; the initial 0 makes the first press
     * always show it.
     */
    private long lastBackPressTime = 0;
    private Toast exitToast;
    private ViewPager viewPager;
    private ArrayList<LinearLayout> tabLayouts;
    /**
     * True when the activity was recreated from saved state; the next onPageSelected skips
     * SpeedConverter.onPageChanged once and then clears it.
     */
    private boolean fromSavedState;
    /**
     * Shared bundle handed to pagerAdapter.updateState on every state change; it carries
     * STATE_NAVIGATION plus the UPDATE_HISTORY and UPDATE_SETTINGS flags.
     */
    private Bundle stateBundle;
    private NavPagerAdapter pagerAdapter;
    /**
     * Holds 501, 502 or 503, as marked in onCommand, or whatever status a LocationStatusEvent
     * delivers.
     */
    private int navigationState;
    /**
     * Built once in onCreate and reused, so stopService in onCommand targets the same service
     * components that startService started.
     */
    private Intent locationIntent;
    private Intent overlayIntent;

    /**
     * Reads the theme-changed flag and clears it in the same call, so a theme change yields true
     * once and later calls see false until the flag is set again.
     */
    private boolean consumeThemeChanged(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("pl.zenteno.android.speedometer2", Context.MODE_PRIVATE);
        boolean changed = prefs.getBoolean("pl.zenteno.android.speedometer2.PREFERENCES_THEME_CHANGED", false);
        if (changed) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("pl.zenteno.android.speedometer2.PREFERENCES_THEME_CHANGED", false);
            editor.apply();
        }

        return changed;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppLog.log(logTag, "onCreate");
        super.onCreate(savedInstanceState);

        Analytics.init(this, new Crashlytics());

        SpeedConverter.init(this);
        ConfigLoader.load(getApplicationContext());

        setContentView(R.layout.activity_main);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        applyScreenSettings();

        // Only a fresh start calls SpeedConverter.update with true; a recreated activity skips it.
        if (savedInstanceState == null) {
            SpeedConverter.update(getApplicationContext(), true);
        }

        stateBundle = new Bundle();
        locationIntent = new Intent(MainActivity.this, BackgroundLocationService.class);
        overlayIntent = new Intent(MainActivity.this, SpeedOverlayWindow.class);

        // setupTabs must run before setupViewPager, because page selection calls highlightTab,
        // which reads tabLayouts.
        setupTabs();
        setupViewPager();

        fromSavedState = savedInstanceState != null;
        // After a theme change the flag is consumed and the pager jumps to page 2, the settings
        // tab in onClick's mapping; the resulting onPageSelected highlights that tab and clears
        // fromSavedState.
        if (consumeThemeChanged(getApplicationContext())) {
            viewPager.setCurrentItem(2);     //ustawidx poprawny ekran po zmianie motywu
        } else if (!fromSavedState) {
            // Without a theme change, both remaining branches highlight tab 0.
            highlightTab(0);
            fromSavedState = false;
        } else {
            highlightTab(0);
        }

        MobileAds.initialize(
                MainActivity.this,
                getString(R.string.ADMOB_APP_ID));

        // Ads are not started here; initAds runs from onRodoAccepted once the RodoAppConnector
        // flow reports back.
        RodoAppConnector.startRodoActivity(this, true, true, true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }


    @Override
    public void onStart() {
        super.onStart();
        // The isRegistered check keeps a repeated onStart from registering twice; onStop mirrors
        // it, so LocationStatusEvent is received only while the activity is started.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Show toast when user hit the back button.
     *
     * @see Toast
     */
    @Override
    public void onBackPressed() {
        // A press at 10,000 ms shows the toast. A second press at 12,500 ms exits, because 10,000
        // is not below 8,500, while a press at 15,000 ms would show the toast again, because
        // 10,000 < 11,000.
        if (lastBackPressTime < System.currentTimeMillis() - 4000) {
            exitToast = Toast.makeText(this, getResources().
                    getString(R.string.press_again_to_exit_view), Toast.LENGTH_SHORT);

            exitToast.show();
            lastBackPressTime = System.currentTimeMillis();
        } else {
            if (exitToast != null) {
                exitToast.cancel();
            }

            finish();
            super.onBackPressed();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        AppLog.log(logTag, "onStop");

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * True when the first tab's tag text equals R.string.placeholder_key; set in setupTabs.
     */
    private boolean firstTab = true;

    private void applyScreenSettings() {
        applyOrientation();

        // The attributes are changed and then passed back through setAttributes, which is what
        // makes the window apply the stored brightness.
        WindowManager.LayoutParams layout = getWindow().getAttributes();
        layout.screenBrightness = SettingsPrefs.getBrightness(getApplicationContext());
        getWindow().setAttributes(layout);
    }

    private void applyOrientation() {
        int currentOrientation = SettingsPrefs.getOrientation(getApplicationContext());

        // A stored orientation of 6 locks to sensor landscape and 7 to sensor portrait; any other
        // value leaves the orientation unspecified.
        switch (currentOrientation) {
            case 6:
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                break;
            case 7:
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                break;
            default:
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                break;
        }
    }

    /**
     * Setup pagerAdapter and highlight the selected tab on page change.
     */
    private void setupViewPager() {
        viewPager = (ViewPager) findViewById(R.id.container);
        pagerAdapter = new NavPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {
                // Every selection, whether from a swipe, a tab click or setCurrentItem,
                // re-highlights the tabs.
                highlightTab(position);
                // The first selection after restoring from saved state is not reported to
                // SpeedConverter; after that the flag is false and every page change is reported.
                if (!fromSavedState) {
                    SpeedConverter.onPageChanged(getApplicationContext());
                }
                fromSavedState = false;
            }
        });
    }

    /**
     * Init tabs.
     */
    private void setupTabs() {
        LinearLayout tabLayout1 = (LinearLayout) findViewById(R.id.speedometer_layout);
        LinearLayout tabLayout2 = (LinearLayout) findViewById(R.id.history_layout);
        LinearLayout tabLayout3 = (LinearLayout) findViewById(R.id.settings_layout);
        LinearLayout tabLayout4 = (LinearLayout) findViewById(R.id.more_layout);
        firstTab = tabLayout1.getTag().toString().equals(getString(R.string.placeholder_key));
        // List order sets the tab index used by highlightTab and matches the pages in onClick:
        // speedometer 0, history 1, settings 2, more 3.
        tabLayouts = new ArrayList<>();
        tabLayouts.add(tabLayout1);
        tabLayouts.add(tabLayout2);
        tabLayouts.add(tabLayout3);
        tabLayouts.add(tabLayout4);
        tabLayout1.setOnClickListener(this);
        tabLayout2.setOnClickListener(this);
        tabLayout3.setOnClickListener(this);
        tabLayout4.setOnClickListener(this);
    }

    /**
     * Handle most of app navigation.
     * Update navigationState depending on actual state.
     * Manage GPS tracking service.
     *
     * @param navCommand Command from some external source.
     * @see BackgroundLocationService
     */
    @Override
    public void onCommand(NavCommand navCommand) {
        switch (navCommand.command) {
            case 101:
                AppLog.log(logTag, "Command START");
                // START leaves navigationState as it was. startTracking sets the running state only
                // when it starts the service.
                saveStateToPrefs();
                startTracking();
                break;

            case 104:
                navigationState = 501; // running
                EventBus.getDefault().post(new NavStatusEvent(104));
                saveStateToPrefs();
                AppLog.log(logTag, "Command CONTINUE");
                break;

            case 102:
                navigationState = 502; // paused
                EventBus.getDefault().post(new NavStatusEvent(102));
                saveStateToPrefs();
                AppLog.log(logTag, "Command PAUSE");
                break;

            case 103:
                navigationState = 503; // stopped
                saveStateToPrefs();
                // STOP also sets the history flag, which the code after the switch delivers to the
                // pager once.
                stateBundle.putBoolean("pl.zenteno.android.speedometer2.UPDATE_HISTORY", true);
                stopService(locationIntent);
                stopService(overlayIntent);
                AppLog.log(logTag, "Command STOP");
                EventBus.getDefault().post(new NavStatusEvent(103));
                break;

            case 105:
                startOverlayOrFinish();
                break;

            case 107:
                // A null value leaves the unit unchanged; otherwise its intValue goes to
                // SpeedConverter.setUnit.
                if (navCommand.value != null) {
                    SpeedConverter.setUnit(MainActivity.this, navCommand.value.intValue());
                }
                break;

            case 108:
                AppLog.log(logTag, "Command UPDATE_SETTINGS");
                // Nothing in this class removes UPDATE_SETTINGS from stateBundle, so once set it
                // goes out with every later update; only UPDATE_HISTORY is cleared after the
                // switch.
                stateBundle.putBoolean("pl.zenteno.android.speedometer2.UPDATE_SETTINGS", true);
                stateBundle.putBoolean("pl.zenteno.android.speedometer2.UPDATE_HISTORY", true);
                break;

            case 109:
                AppLog.log(logTag, "Command UPDATE_HISTORY");
                stateBundle.putBoolean("pl.zenteno.android.speedometer2.UPDATE_HISTORY", true);
                break;

            // 106 stops both services and marks the state stopped like STOP, but posts no
            // NavStatusEvent and sets no history flag.
            case 106:
                navigationState = 503; // stopped
                saveStateToPrefs();
                stopService(locationIntent);
                stopService(overlayIntent);
                break;
        }

        // Runs for every command, including unknown codes, so the pager always receives the
        // current navigationState; UPDATE_HISTORY is removed right after delivery so it reaches
        // the adapter only once.
        stateBundle.putInt("pl.zenteno.android.speedometer2.STATE_NAVIGATION", navigationState);
        pagerAdapter.updateState(stateBundle);
        stateBundle.remove("pl.zenteno.android.speedometer2.UPDATE_HISTORY");
    }

    private boolean isGpsEnabled() {
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider counts; network-based location being on does not make this true.
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Checks for FINE_LOCATION and COARSE LOCATION permissions then starts tracking.
     */
    private void startTracking() {
        // Both location permissions must be granted, but only ACCESS_FINE_LOCATION is requested,
        // with request code 101, which onRequestPermissionsResult handles.
        int fineLocationPermission = ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION);

        int coarseLocationPermission = ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION);


        if (fineLocationPermission != PackageManager.PERMISSION_GRANTED
                || coarseLocationPermission != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this,
                    Manifest.permission.ACCESS_FINE_LOCATION)) {
                // The indefinite snackbar stays until the user taps OK, which sends the same
                // permission request as the else branch.
                Snackbar.make(findViewById(R.id.content_main), R.string.message_location_permission,
                        Snackbar.LENGTH_INDEFINITE)
                        .setAction(getString(android.R.string.ok), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 101);
                            }
                        })
                        .show();
            } else {
                ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 101);
            }
        } else if (isGpsEnabled()) {
            // navigationState becomes running only after startService is called, and the pager is
            // updated directly because onCommand's START case did not change the state.
            startService(locationIntent);
            navigationState = 501;
            stateBundle.putInt("pl.zenteno.android.speedometer2.STATE_NAVIGATION", 501);  //Stan biegnie po uruchomieniu serwisu
            pagerAdapter.updateState(stateBundle);
            EventBus.getDefault().post(new NavStatusEvent(101));
        } else {
            // With GPS off, the location settings screen opens and the state stays as it was;
            // nothing here resumes tracking when the user returns, so START has to be sent again.
            startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
        }
    }

    // initializes ads and other stuff
    private void initAds() {
        // SmartPush does all its timing and job work inside its constructor, so the instance is
        // not kept; passing the activity selects the Context constructor, which builds no
        // PermissionConfigurator.
        new SmartPush(this, getString(R.string.PUSH_DEVELOPER_ID));
        ConfigLoader.load(getApplicationContext());

        // The AdManager SDK is asked for an interstitial first; only its noAdFound falls back to
        // an AdMob interstitial.
        adManager = new AdManager(this, getString(R.string.MOBISKY_KEY));
        adManager.setListener(new pl.mobisky.android.mad.sdk.AdListener() {
            @Override
            public void adLoadSucceeded(pl.mobisky.android.mad.sdk.Ad ad) {
                if (adManager != null && adManager.isAdLoaded()) {
                    adManager.showAd();
                }
            }

            @Override
            public void noAdFound() {
                loadAdmobInterstitial();
            }

            @Override
            public void adClicked() {

            }

            @Override
            public void adClosed(pl.mobisky.android.mad.sdk.Ad ad, boolean b) {

            }

            @Override
            public void adShown(pl.mobisky.android.mad.sdk.Ad ad, boolean b) {

            }
        });

        adManager.requestAd();

        final AdView adView = (AdView) findViewById(R.id.adView);

        // If R.id.adView is not in the layout, findViewById returns null and setAdListener throws
        // the NullPointerException caught below, which goes straight to the AdMob banner.
        try {
            adView.setAdListener(new pl.mobisky.android.mad.sdk.AdListener() {

                @Override
                public void noAdFound() {
                    // The SDK banner is hidden before the AdMob banner is tried, so it does not
                    // keep its space.
                    adView.setVisibility(View.GONE);
                    loadAdmobBanner();
                }

                @Override
                public void adClicked() {

                }

                @Override
                public void adClosed(pl.mobisky.android.mad.sdk.Ad ad, boolean b) {

                }

                @Override
                public void adLoadSucceeded(pl.mobisky.android.mad.sdk.Ad ad) {

                }

                @Override
                public void adShown(pl.mobisky.android.mad.sdk.Ad ad, boolean b) {

                }
            });
        } catch (NullPointerException e) {
            AppLog.log(logTag, e.getMessage());
            loadAdmobBanner();
        }
    }


    private InterstitialAd admobInterstitial;
    private AdManager adManager;


    // load ad interstitial from admob server
    private void loadAdmobInterstitial() {
        AppLog.log(logTag, "loadAdmobInterstitialAd");
        try {
            // Each call builds a new InterstitialAd and replaces the field; its listener shows the
            // ad as soon as it loads.
            admobInterstitial = new InterstitialAd(this);
            admobInterstitial.setAdUnitId(getString(R.string.ADMOB_INTERSTITIAL_UNIT_ID));
            admobInterstitial.setAdListener(new com.google.android.gms.ads.AdListener() {
                @Override
                public void onAdLoaded() {
                    AppLog.log(logTag, "loadAdmobInterstitialAd onAdLoaded");
                    admobInterstitial.show();
                }
            });

            AdRequest adRequest = new AdRequest.Builder().build();
            admobInterstitial.loadAd(adRequest);
        } catch (NullPointerException e) {
            AppLog.log(logTag, e.getMessage());
        }

    }

    // load ad banner from admob server
    private void loadAdmobBanner() {
        AppLog.log(logTag, "loadAdmobBannerAd");
        try {
            // Only onAdLoaded makes the banner visible, so a failed load leaves its visibility as
            // the layout set it.
            final com.google.android.gms.ads.AdView adView = (com.google.android.gms.ads.AdView) findViewById(R.id.adMobBanner);

            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
            adView.setAdListener(new com.google.android.gms.ads.AdListener() {
                @Override
                public void onAdLoaded() {
                    AppLog.log(logTag, "loadAdmobBannerAd onAdLoaded");
                    adView.setVisibility(View.VISIBLE);
                }
            });
        } catch (NullPointerException e) {
            AppLog.log(logTag, e.getMessage());
        }
    }

    /**
     * Change current navigation state after it's changed in service.
     *
     * @param event Event with current navigation state
     */
    @Subscribe
    public void onEvent(LocationStatusEvent event) {
        AppLog.log(logTag, "OnLocationServiceStatusChange status = " + event.status);
        // The status reported by the service replaces navigationState directly, whatever the last
        // command set.
        navigationState = event.status;
        saveStateToPrefs();

        stateBundle.putInt("pl.zenteno.android.speedometer2.STATE_NAVIGATION", navigationState);
        pagerAdapter.updateState(stateBundle);
    }

    /**
     * To run SpeedOverlayWindow we have to check the overlay permission.
     * This method checks it and, if it is missing, opens the system settings for it.
     * The result is handled in onActivityResult with request code 100.
     *
     * @return true if the overlay permission has been granted.
     * @see SpeedOverlayWindow
     */
    public boolean ensureOverlayPermission() {
        // Check if we have system alert window permission.
        // If not ask it from user.
        if (Build.VERSION.SDK_INT < 23) {
            // Below API 23 the overlay permission is granted at install time, so no runtime check
            // is made.
            return true;
        } else {

            if (!Settings.canDrawOverlays(getApplicationContext())) {
                Intent intent = new Intent(
                        Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getPackageName()));

                // Returns false at once; the user's choice comes back to onActivityResult with
                // request code 100, which starts the overlay service if the permission was
                // granted.
                startActivityForResult(intent, 100);
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * The "close" action stops navigation.
     *
     * @param intent New intent delivered to this activity
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        String action = intent.getAction();
        if (action == null) {
            return;
        }

        // Only the "close" action is handled, and it acts exactly like a STOP command: both
        // services stop and the stopped status is posted.
        switch (action) {
            case "close":
                onCommand(new NavCommand(103));
                break;
        }
    }

    @Override
    public void onRodoAccepted() {
        // App.adsInitialized stops initAds from running again once set, even when this method is
        // reached from onActivityResult or from a new MainActivity instance.
        if (!App.adsInitialized) {
            initAds();
            App.adsInitialized = true;
        }
    }

    /**
     * Handles results of started activities.
     *
     * @param requestCode The integer request code originally supplied to
     *                    startActivityForResult(), allowing you to identify who this
     *                    result came from.
     * @param resultCode  The integer result code returned by the child activity
     *                    through its setResult().
     * @param data        An Intent, which can return result data to the caller
     *                    (various data can be attached to Intent "extras").
     */
    @TargetApi(23)
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any request that returns RESULT_OK also calls onRodoAccepted, which does nothing after
        // the first ad setup.
        if (resultCode == RESULT_OK) {
            onRodoAccepted();

            // For request 100 the outcome depends on canDrawOverlays in both branches, not on the
            // result code; unlike startOverlayOrFinish, the activity stays open after the overlay
            // starts here.
            if (requestCode == 100) {
                if (Settings.canDrawOverlays(this)) {
                    startService(overlayIntent);
                } else {

                    Toast.makeText(getApplicationContext(), getString(R.string.toast_overlay_permission_not_accepted), Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            // Any other request code that returns without RESULT_OK closes the activity.
            if (requestCode != 100) {
                finish();
            } else {
                if (Settings.canDrawOverlays(this)) {
                    startService(overlayIntent);
                } else {

                    Toast.makeText(getApplicationContext(), getString(R.string.toast_overlay_permission_not_accepted), Toast.LENGTH_SHORT).show();
                }
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * We need to check if user has given us permission to draw over other windows.
     * If this permission has been granted we can draw SpeedOverlayWindow.
     */
    private void startOverlayOrFinish() {
        // If the permission is already granted, the overlay service starts and the activity
        // finishes, leaving only the overlay; otherwise the settings screen has just opened and
        // the toast appears alongside it.
        if (ensureOverlayPermission()) {
            startService(overlayIntent);
            finish();
        } else {
            Toast.makeText(getApplicationContext(), getString(R.string.toast_overlay_permission_not_accepted), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        AppLog.log(logTag, "onRequestPermissionsResult requestCode = " + requestCode);

        switch (requestCode) {
            case 101:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Snackbar
                            .make(findViewById(R.id.content_main), R.string.message_location_permission_granted, Snackbar.LENGTH_SHORT)
                            .show();

                    // startTracking checks both permissions and GPS again, so a grant can still
                    // end at the location settings screen when GPS is off.
                    startTracking();

                } else if (!ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                    Snackbar
                            .make(findViewById(R.id.content_main), R.string.message_location_permission, Snackbar.LENGTH_LONG)
                            .setAction(getString(R.string.label_settings), new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    intent.setData(Uri.fromParts("package", getPackageName(), null));
                                    startActivity(intent);
                                }
                            })
                            .show();
                } else { //if pemission has been denied but shouldShowRequestPermissionRationale == true
                    Snackbar
                            .make(findViewById(R.id.content_main), R.string.message_location_permission, Snackbar.LENGTH_LONG)
                            .setAction(android.R.string.ok, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 101);
                                }
                            })
                            .show();
                }

                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * In this method we put current app state to sharedPreferences.
     */
    private void saveStateToPrefs() {
        SharedPreferences prefs = getApplicationContext().
                getSharedPreferences("pl.zenteno.android.speedometer2", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();
        // Writes to the same preferences file that consumeThemeChanged reads; apply updates the
        // in-memory value at once and writes it to disk asynchronously.
        editor.putInt("pl.zenteno.android.speedometer2.STATE_NAVIGATION", navigationState);
        AppLog.log(logTag, "saveStateToPrefs > " + this.navigationState);
        editor.apply();
    }

    /**
     * When user click on a tab the matching page is shown.
     *
     * @param v View that is a tab.
     * @see LinearLayout
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.speedometer_layout:
                // Passing false switches pages without smooth scrolling; onPageSelected then
                // updates the tab highlight.
                viewPager.setCurrentItem(0, false);
                break;

            case R.id.history_layout:
                viewPager.setCurrentItem(1, false);
                break;

            case R.id.settings_layout:
                viewPager.setCurrentItem(2, false);
                break;

            case R.id.more_layout:
                viewPager.setCurrentItem(3, false);
                break;
        }
    }

    /**
     * Update alpha parameter in all tabs when we changed a page.
     * Tab that is active will be 1.
     * All other tabs will be 0.3.
     *
     * @param position position that is "selected"
     * @see ViewPager
     */
    private void highlightTab(int position) {
        // For position 1 the alphas become 0.3, 1, 0.3, 0.3 for speedometer, history, settings and
        // more; a position outside 0 to 3 dims all four.
        for (int i = 0; i < tabLayouts.size(); i++) {
            if (i == position) {
                tabLayouts.get(i).setAlpha(1f);
            } else {
                tabLayouts.get(i).setAlpha(0.3f);
            }
        }
    }

}
