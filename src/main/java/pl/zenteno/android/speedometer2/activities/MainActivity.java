/*
 * Runs the app's main screen, which has four pages in a ViewPager with tab buttons, a navigation
 * state, the location and overlay services, and ads. Commands arrive in onCommand as SettingsEvent
 * codes, or from onNewIntent for the "close" action. Each command updates navigationState, saves
 * it to shared preferences, starts or stops services, posts a CommandMessage on the EventBus and
 * pushes stateBundle to the pager adapter. The location service reports back through onEvent,
 * which repeats the save-and-push step. Ads and analytics start once per process, guarded by
 * App.started, either in onCreate or after the consent screen returns RESULT_OK.
 */
package pl.zenteno.android.speedometer2.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Pair;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.material.snackbar.Snackbar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;

import pl.obsalix.rodo.RodoAppConnector;
import pl.zenteno.android.speedometer2.App;
import pl.zenteno.android.speedometer2.R;
import pl.zenteno.android.speedometer2.services.BackgroundLocationService;
import pl.zenteno.android.speedometer2.services.SpeedOverlayWindow;

import unnamed.AnalyticsTracker;
import unnamed.LocationServiceStatusEvent;
import unnamed.LogUtils;
import unnamed.MainPagerAdapter;
import unnamed.MobileServices;
import unnamed.ScreenTracker;
import unnamed.SettingsEvent;
import unnamed.SettingsListener;
import unnamed.SettingsStorage;
import unnamed.SpeedCalculator;
import unnamed.CommandMessage;

/**
 * Receives page commands through onCommand as a SettingsListener, and clicks on the four tab views
 * through onClick.
 */
public class MainActivity extends AppCompatActivity implements SettingsListener, View.OnClickListener {
    public static final String logTag = LogUtils.makeLogTag("MainActivity");


    /**
     * Handles the result of the consent screen that onCreate may launch. RESULT_OK starts ads if
     * they have not started yet in this process, and any other result closes the activity. It is
     * registered as a field initializer because AndroidX requires registerForActivityResult to be
     * called before the activity reaches STARTED.
     */
    public final ActivityResultLauncher<Intent> consentLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
                if (result.getResultCode() == RESULT_OK) {
                    if (!App.started) {
                        initAds();
                        App.started = true;
                    }
                } else {
                    this.finish();
                }
            });

        /**
         * Runs after the system overlay-permission screen that canDrawOverlays opens. If the
         * permission is now granted, the overlay service starts here without finishing the
         * activity, unlike startOverlay. Below API M the lambda does nothing, and canDrawOverlays
         * never launches the screen on those versions.
         */
        public final ActivityResultLauncher<Intent> overlayPermissionLauncher =
                    registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (Settings.canDrawOverlays(this)) {
                               startService(this.overlayServiceIntent);
                               } else {
                                Toast.makeText(getApplicationContext(), getString(R.string.overlayInfo),
                                 Toast.LENGTH_SHORT).show();
                        }
                    }
                });

    public ViewPager viewPager;
    public MainPagerAdapter pagerAdapter;
    public boolean restored;
    /**
     * Set in initTabs from whether the start tab's layout tag equals the style_tab_selected
     * string.
     */
    public boolean firstTabSelected = true;

    public Intent overlayServiceIntent;
    /**
     * Index order is start, history, settings, HUD, which matches pager positions 0 to 3 as used
     * by onClick and highlightTab.
     */
    public ArrayList<LinearLayout> tabViews;
    /**
     * Last known navigation state. It is 501 after START or CONTINUE, 502 after PAUSE and 503
     * after STOP or command 106, and any status from the location service overwrites it in
     * onEvent.
     */
    public int navigationState;
    /**
     * A single bundle is reused for every push to the pager adapter, so its keys carry over
     * between pushes. The exception is UPDATE_HISTORY, which onCommand removes after each push.
     */
    public Bundle stateBundle;
  
    public Intent locationServiceIntent;
    /**
     * Time in milliseconds of the back press that showed the exit toast; 0 means no press yet.
     */
    public long lastBackPressTime = 0;
    /**
     * Kept so that the confirming second back press can cancel the toast that is still showing.
     */
    public Toast toast;

    /**
     * Null until a load succeeds, and null again after each show.
     */
    public InterstitialAd interstitialAd;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogUtils.logDebug(logTag, "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);


        // showRodoIfNeeded reports whether it launched the consent screen. If it did, ads wait for
        // consentLauncher. App.started stops ads from starting again when the activity is
        // recreated.
        boolean isConsentShown = RodoAppConnector.showRodoIfNeeded(this, consentLauncher, R.color.rodo_accept_color);
        if (!isConsentShown && !App.started) {
            initAds();
            App.started = true;
        }

        ScreenTracker.onActivityCreated(hashCode());
        SpeedCalculator.applySettings(this);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Also applies the stored orientation preference before the brightness is set.
        applyBrightness();

        // A page view is counted only on a fresh start, not after recreation.
        if (savedInstanceState == null) {
            ScreenTracker.trackPageView(getApplicationContext());
        }
  
        stateBundle = new Bundle();
        // Both service intents are built once and reused, so stopService later targets the same
        // service classes that were started.
        locationServiceIntent = new Intent(MainActivity.this, BackgroundLocationService.class);

        overlayServiceIntent = new Intent(MainActivity.this, SpeedOverlayWindow.class);

        // tabViews has to exist before initViewPager, because the page listener and the
        // highlightTab calls below read it.
        initTabs();
        initViewPager();


        // Set when the activity is recreated; the next page selection then skips page tracking
        restored = savedInstanceState != null;

        // After a theme change the activity opens on page 2, the settings page. The flag is
        // cleared in the same call, so the next launch opens normally. setCurrentItem fires
        // onPageSelected, which highlights tab 2.
        if (checkAndClearThemeChanged(getApplicationContext())) {
            viewPager.setCurrentItem(2);
        } else if (!restored) {
            // With no theme change, tab 0 is highlighted in both branches. In the recreated case
            // restored stays true, so the first page selection skips tracking.
            highlightTab(0);
            restored = false;
        } else {
            highlightTab(0);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String action = intent.getAction();
        // An intent with no action is ignored. The "close" action is handled exactly like a STOP
        // command (103).
        if (action == null) return;
        if (action.equals("close")) {
            onCommand(new SettingsEvent(103));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The guard is needed because EventBus throws if the same subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        ScreenTracker.onActivityPaused(hashCode());
        ScreenTracker.endPageView(getApplicationContext());
    }

    @Override
    public void onResume() {
        super.onResume();
        ScreenTracker.onActivityResumed(hashCode());
    }

    @Override
    public void onStop() {
        super.onStop();
        LogUtils.logDebug(logTag, "onStop");
        // Pairs with the registration in onStart. Status events posted while the activity is
        // stopped are not delivered here.
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(LocationServiceStatusEvent status) {
        LogUtils.logDebug(logTag, "OnLocationServiceStatusChange status = " + status.status);
        // The service's status replaces the state that the activity set itself, for example the
        // 501 set right after the start, and is then saved and pushed to the pages.
        navigationState = status.status;
        saveStateToPrefs();
        stateBundle.putInt("pl.zenteno.android.speedometer2.STATE_NAVIGATION", navigationState);
        pagerAdapter.updateState(stateBundle);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Adds nothing to outState; navigationState is kept in shared preferences by
        // saveStateToPrefs instead.
        super.onSaveInstanceState(outState);
    }

    private void openAppSettings(View v) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // A "package:" URI with this app's name opens its details screen, where the user can grant
        // a permission that was denied for good.
        intent.setData(Uri.fromParts("package", getPackageName(), null));
        startActivity(intent);
    }

    private void requestLocationPermissionFromSnackbar(View view) {
        // Uses request code 101, the only code that onRequestPermissionsResult handles itself.
        ActivityCompat.requestPermissions(
                MainActivity.this,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                101);
    }

    /**
     * Despite its name, this method also starts tracking. If fine or coarse location is missing,
     * it either shows a rationale or asks for ACCESS_FINE_LOCATION. Once both are granted and the
     * GPS provider is on, it starts the location service and marks the state as running. If GPS is
     * off, it opens the location settings, and nothing here resumes the start when the user
     * returns.
     */
    public final void requestLocationPermission() {
        int hasLocationPermissionFine = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        int hasLocationPermissionCoarse = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);

        if (hasLocationPermissionFine != PackageManager.PERMISSION_GRANTED
                || hasLocationPermissionCoarse != PackageManager.PERMISSION_GRANTED) {

            // Explain the request first when the system asks for a rationale
            if (ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                Snackbar
                        .make(findViewById(R.id.coordinator_layout), R.string.location_permission, Snackbar.LENGTH_INDEFINITE)
                        .setAction(getString(android.R.string.ok), this::requestLocationPermissionFromSnackbar)
                        .show();
                return;
            }

            ActivityCompat.requestPermissions(MainActivity.this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    101);
        } else {
            if (isGpsEnabled()) {
                // From API O the service is started with startForegroundService, which requires
                // the service to call startForeground soon after it starts.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    getApplicationContext().startForegroundService(locationServiceIntent);
                } else {
                    getApplicationContext().startService(locationServiceIntent);
                }
                // The pages are marked as running (501) at once, and so is navigationState, which
                // onCommand pushes again; the service confirms it through onEvent.
                navigationState = 501;
                stateBundle.putInt("pl.zenteno.android.speedometer2.STATE_NAVIGATION", 501);
                pagerAdapter.updateState(stateBundle);
                // CommandMessage(101) tells EventBus subscribers that tracking has started.
                EventBus.getDefault().post(new CommandMessage(101));
            } else {
                // The state does not change in this case, so navigationState and the pages keep
                // their previous values.
                startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            }
        }
    }

    // -----------------------------
    // TABS & SCREEN SELECTION
    // -----------------------------

    public final void initTabs() {
        LinearLayout startTab = findViewById(R.id.gotoStartTab);
        LinearLayout historyTab = findViewById(R.id.gotoHistoryTab);
        LinearLayout settingsTab = findViewById(R.id.gotoSettingsTab);
        LinearLayout hudTab = findViewById(R.id.gotoHUDTab);

        // Compares the tag as a string, so the start tab must have a tag in the layout.
        firstTabSelected = startTab.getTag().toString().equals(getString(R.string.style_tab_selected));

        tabViews = new ArrayList<>();
        tabViews.add(startTab);
        tabViews.add(historyTab);
        tabViews.add(settingsTab);
        tabViews.add(hudTab);

        // All four tabs send their clicks to onClick, which switches on the view id.
        startTab.setOnClickListener(this);
        historyTab.setOnClickListener(this);
        settingsTab.setOnClickListener(this);
        hudTab.setOnClickListener(this);
    }

    public final void initViewPager() {
        viewPager = findViewById(R.id.container);
        pagerAdapter = new MainPagerAdapter(getSupportFragmentManager());

        viewPager.setAdapter(pagerAdapter);
        // All four pages stay alive, so each gets every state update.
        viewPager.setOffscreenPageLimit(3);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            public void onPageScrollStateChanged(int state) {
            }

            // Fires for swipes and for setCurrentItem calls from onClick and onCreate, and always
            // updates the tab alpha first.
            public void onPageSelected(int position) {
                highlightTab(position);
                if (!restored) ScreenTracker.trackPageView(MainActivity.this.getApplicationContext());
                // Clearing restored means only the first selection after recreation skips
                // tracking.
                restored = false;
            }
        });
    }

    // -----------------------------
    // LOCATION PERMISSIONS
    // -----------------------------

    /**
     * Callback received when a permissions request has been completed.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        LogUtils.logDebug(logTag, "onRequestPermissionsResult requestCode = " + requestCode);
        // Requests with other codes go to the superclass, for example requests made by fragments.
        if (requestCode != 101) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }

        // Only one permission is requested, so a grant yields exactly one result. Calling
        // requestLocationPermission again continues to the GPS check and the service start. An
        // empty result, as from a cancelled request, falls through to the denial branches.
        if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Snackbar.make(findViewById(R.id.coordinator_layout), R.string.location_permission_granted, Snackbar.LENGTH_SHORT).show();
            requestLocationPermission();
        } else if (!ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            Snackbar
                    .make(findViewById(R.id.coordinator_layout), R.string.location_permission, Snackbar.LENGTH_LONG)
                    .setAction(getString(R.string.action_settings), this::openAppSettings)
                    .show();
        } else {
            // The user denied once but can still be asked, so the OK action sends the request
            // again.
            Snackbar
                    .make(findViewById(R.id.coordinator_layout), R.string.location_permission, Snackbar.LENGTH_LONG)
                    .setAction(android.R.string.ok, this::requestLocationPermissionFromSnackbar)
                    .show();
        }
    }

    public final boolean isGpsEnabled() {
        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        // Only the GPS provider is checked, so a device with only network location on counts as
        // disabled.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    // -----------------------------
    // ADS
    // -----------------------------

    public final void loadInterstitialAd() {
        LogUtils.logDebug(logTag, "loadAdmobInterstitialAd");
        // The consent connector supplies one custom-targeting key and value, and a second key
        // "struktura" is added with "hms" or "gms" according to
        // MobileServices.INSTANCE.isHmsAvailable().
        Pair<String, String> appConnectorResponse = RodoAppConnector.getInstance(MainActivity.this).getAdTargeting();

        AdManagerAdRequest adRequest = new AdManagerAdRequest.Builder().addCustomTargeting(appConnectorResponse.first, appConnectorResponse.second)
                .addCustomTargeting("struktura", MobileServices.INSTANCE.isHmsAvailable() ? "hms" : "gms").build();

        InterstitialAd.load(this, getString(R.string.ad_admost_unit_id), adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                // The loaded ad is stored for showInterstitialDelayed to use after the next STOP
                // command.
                MainActivity.this.interstitialAd = interstitialAd;
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {}
        });
    }

    public final void loadBannerAd() {
        LogUtils.logDebug(logTag, "loadAdmobBannerAd");

        // A NullPointerException, for example from a missing adView or a null targeting pair, is
        // only logged, and the banner stays as laid out.
        try {
            final AdManagerAdView adView = findViewById(R.id.adView);

            Pair<String, String> response = RodoAppConnector.getInstance(this).getAdTargeting();

            AdManagerAdRequest.Builder adRequestBuilder = new AdManagerAdRequest.Builder();
            adRequestBuilder.addCustomTargeting(response.first, response.second);
            adRequestBuilder.addCustomTargeting("struktura", MobileServices.INSTANCE.isHmsAvailable() ? "hms" : "gms");
            AdManagerAdRequest adRequest = adRequestBuilder.build();

            adView.loadAd(adRequest);
            // The banner becomes visible only when a load succeeds; a failed request leaves it at
            // its layout visibility.
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    adView.setVisibility(View.VISIBLE);
                }
            });
        } catch (NullPointerException ex) {
            LogUtils.logDebug(logTag, ex.getMessage());
        }
    }

    private void showInterstitialAd() {
        // Shows the ad on this activity. Callers check for null first, since interstitialAd is
        // null until a load succeeds.
        interstitialAd.show(this);
        // A shown ad is spent: the next STOP shows a newly loaded one.
        interstitialAd = null;
        loadInterstitialAd();
    }

// --------------------------
// OVERLAY
// --------------------------

    public boolean canDrawOverlays() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // Below API M the overlay permission is granted at install time.
            return true;
        }
        if (!Settings.canDrawOverlays(getApplicationContext())) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
            // Returns false right away; overlayPermissionLauncher then starts the service itself
            // if the user grants the permission.
            overlayPermissionLauncher.launch(intent);
            return false;
        } else {
            return true;
        }
    }

    public final void startOverlay() {
        if (canDrawOverlays()) {
            startService(overlayServiceIntent);
            // The activity closes so that only the overlay window stays on screen.
            finish();
        } else {
            // Shown while the permission screen opens, since canDrawOverlays has just launched it.
            Toast.makeText(getApplicationContext(), getString(R.string.overlayInfo), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View menuItem) {
        int itemId = menuItem.getId();
        // Each tab logs a menu click event and sets the tracking section, then jumps to its page
        // without a smooth scroll. onPageSelected then does the highlighting and the page view
        // tracking.
        switch (itemId) {
            case R.id.gotoStartTab:
                ScreenTracker.trackEvent(MainActivity.this, "menu", "klik", "jazda", "klik_jazda");
                ScreenTracker.setSection(MainActivity.this, "jazda");
                viewPager.setCurrentItem(0, false);
                break;
            case R.id.gotoHistoryTab:
                ScreenTracker.trackEvent(MainActivity.this, "menu", "klik", "historia", "klik_historia");
                ScreenTracker.setSection(MainActivity.this, "historia");
                viewPager.setCurrentItem(1, false);
                break;
            case R.id.gotoSettingsTab:
                ScreenTracker.trackEvent(MainActivity.this, "menu", "klik", "ustawienia", "klik_ustawienia");
                ScreenTracker.setSection(MainActivity.this, "ustawienia");
                viewPager.setCurrentItem(2, false);
                break;
            case R.id.gotoHUDTab:
                ScreenTracker.trackEvent(MainActivity.this, "menu", "klik", "hud", "klik_hud");
                ScreenTracker.setSection(MainActivity.this, "hud");
                viewPager.setCurrentItem(3, false);
                break;
        }
    }

    @Override
    public void onCommand(SettingsEvent command) {
        // Each case changes the state, the services or the flags, and the code after the switch
        // always pushes the result to the pages, even for unknown codes.
        switch (command.command) {
            case 101:
                LogUtils.logDebug(logTag, "Command START");
                // Saves the previous state first. requestLocationPermission may then set 501,
                // which is pushed below but only reaches the preferences later through onEvent or
                // another command.
                saveStateToPrefs();
                requestLocationPermission();
                break;
            case 102:
                // PAUSE stores 502 and tells subscribers with CommandMessage(102); the location
                // service is not stopped.
                navigationState = 502;
                EventBus.getDefault().post(new CommandMessage(102));
                saveStateToPrefs();
                LogUtils.logDebug(logTag, "Command PAUSE");
                break;
            case 103:
                // STOP stores 503, flags the history page for a refresh, stops both services and
                // posts CommandMessage(103). An interstitial appears only if one has already
                // loaded.
                navigationState = 503;
                saveStateToPrefs();
                stateBundle.putBoolean("pl.zenteno.android.speedometer2.UPDATE_HISTORY", true);
                stopService(locationServiceIntent);
                stopService(overlayServiceIntent);
                LogUtils.logDebug(logTag, "Command STOP");
                RodoAppConnector.getInstance(MainActivity.this).getAdTargeting();
                // The ad is shown 250 ms later, on a Handler, instead of straight away.
                showInterstitialDelayed(250L);
                EventBus.getDefault().post(new CommandMessage(103));
                break;
            case 104:
                // CONTINUE returns to 501 and posts CommandMessage(104) without starting the
                // service again.
                navigationState = 501;
                EventBus.getDefault().post(new CommandMessage(104));
                saveStateToPrefs();
                LogUtils.logDebug(logTag, "Command CONTINUE");
                break;
            case 105:
                // Leaves navigationState unchanged; the current value is still pushed below.
                startOverlay();
                break;
            case 106:
                // Stops the services like STOP, but sets no history flag, shows no ad and posts no
                // CommandMessage.
                navigationState = 503;
                saveStateToPrefs();
                stopService(locationServiceIntent);
                stopService(overlayServiceIntent);
                break;
            case 107:
                // A null value leaves the theme unchanged.
                Integer theme = command.value;
                if (theme != null) {
                    SpeedCalculator.changeTheme(MainActivity.this, theme);
                }
                break;
            case 108:
                LogUtils.logDebug(logTag, "Command UPDATE_SETTINGS");
                // A settings change also asks the history page to refresh. UPDATE_SETTINGS is not
                // removed afterwards, so it stays true in later pushes.
                stateBundle.putBoolean("pl.zenteno.android.speedometer2.UPDATE_SETTINGS", true);
                stateBundle.putBoolean("pl.zenteno.android.speedometer2.UPDATE_HISTORY", true);
                break;
            case 109:
                LogUtils.logDebug(logTag, "Command UPDATE_HISTORY");
                stateBundle.putBoolean("pl.zenteno.android.speedometer2.UPDATE_HISTORY", true);
        }

        // Example: STOP pushes STATE_NAVIGATION 503 with UPDATE_HISTORY true. The removal after
        // the push leaves only STATE_NAVIGATION, so the history refresh is delivered once.
        stateBundle.putInt("pl.zenteno.android.speedometer2.STATE_NAVIGATION", navigationState);
        pagerAdapter.updateState(stateBundle);
        stateBundle.remove("pl.zenteno.android.speedometer2.UPDATE_HISTORY");
    }
     @Override
    public void onBackPressed() {
        // Example: a press at 10000 ms records 10000. A press at 12500 ms finds 10000 not below
        // 8500 and exits. A press at 15000 ms finds 10000 below 11000 and shows the toast again.
        if (lastBackPressTime < System.currentTimeMillis() - 4000) {
            toast = Toast.makeText(this, getResources().getString(R.string.exitInfo), Toast.LENGTH_SHORT);
            toast.show();
            lastBackPressTime = System.currentTimeMillis();
        } else {
            if (toast != null) {
                toast.cancel();
            }
            this.finish();
            // The activity finishes before the superclass handles the back press.
            super.onBackPressed();
        }
    }

    // -----------------------------
    // PREFERENCES & PREFERENCE CHANGER
    // -----------------------------

    public final void saveStateToPrefs() {
        // Uses the same preferences file that checkAndClearThemeChanged reads. apply writes
        // asynchronously, so a read right after may still see the old value.
        SharedPreferences sharedPref = getApplicationContext().getSharedPreferences("pl.zenteno.android.speedometer2", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt("pl.zenteno.android.speedometer2.STATE_NAVIGATION", navigationState);

        LogUtils.logDebug(logTag, "saveStateToPrefs > " + navigationState);
        editor.apply();
    }

    /**
     * Reads and resets the theme-changed flag in one call, so only the first call after a change
     * returns true.
     */
    public final boolean checkAndClearThemeChanged(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("pl.zenteno.android.speedometer2", Context.MODE_PRIVATE);
        boolean changed = prefs.getBoolean("pl.zenteno.android.speedometer2.PREFERENCES_THEME_CHANGED", false);
        if (changed) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("pl.zenteno.android.speedometer2.PREFERENCES_THEME_CHANGED", false);
            editor.apply();
        }
        return changed;
    }

    // ----------------------------
    // UI UTILS
    // ----------------------------

    public final void highlightTab(int selectedTab) {
        // The selected tab is drawn at full opacity and the others at 0.3. An index outside 0 to 3
        // dims all four tabs.
        for (int i = 0; i < tabViews.size(); i++) {
            if (i == selectedTab) {
                tabViews.get(i).setAlpha(1f);
            } else {
                tabViews.get(i).setAlpha(0.3f);
            }
        }
    }
    public final void applyBrightness() {
        applyOrientation();
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        // The stored value becomes the window's screenBrightness, where 0 to 1 sets a level and a
        // negative value keeps the system brightness.
        layoutParams.screenBrightness = SettingsStorage.getBrightness(getApplicationContext());
        getWindow().setAttributes(layoutParams);
    }

    public final void applyOrientation() {
        int currentOrientationPref = SettingsStorage.getOrientation(getApplicationContext());
        // Only sensor landscape and sensor portrait are applied as stored. Any other value,
        // including UNSPECIFIED, lets the system choose.
        switch (currentOrientationPref) {
            case ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                break;
            case ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                break;
            case ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED:
            default:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                break;
        }
    }

    public final void initAds() {
        // Starts analytics and the ads SDK, then loads both ads. Callers run this at most once per
        // process through App.started.
        AnalyticsTracker.getInstance(getApplicationContext()).start(getString(R.string.app_id));
        MobileAds.initialize(getApplicationContext());
        loadInterstitialAd();
        loadBannerAd();
    }

    public final void showInterstitialDelayed(Long delay) {
        try {
            // A Handler is scheduled only if an ad has already loaded when STOP arrives. The
            // no-argument Handler uses the looper of the calling thread.
            if (this.interstitialAd != null) {
                new Handler().postDelayed(() -> showInterstitialAd(), delay);
            }
        } catch (NullPointerException ex) {
            LogUtils.logDebug(logTag, ex.getMessage());
        }
    }

}
