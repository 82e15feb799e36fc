/*
 * Shows the about screen. In onCreate it reads the settings from its launching intent, titles and
 * colors the toolbar, then places the fragment from AboutUsFragments.fragmentFactory into the
 * fragment container. Toolbar setup must come after the extras are read, since it depends on
 * isMultilanguage and colorLine. The fragment swap is posted to a handler instead of run inline,
 * and the home button closes the screen.
 */
package pl.zenteno.android.aboutUs.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.HashMap;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import pl.zenteno.android.aboutUs.AboutUsFragments;
import pl.zenteno.android.aboutUs.R;

import kotlin.jvm.internal.Intrinsics;
import unnamed.LogUtils;

/**
 * The activity that shows info about the app in a fragment, below a toolbar.
 */
public final class AboutUsActivity extends AppCompatActivity {

    private final String tag = "AboutUsActivity->";

    private String appName;
    private int appVersionCode;
    private String appVersionName;
    private String colorLine;
    private boolean logoColorWhite;
    private String contentPart3;
    private String legalIssuesContentPart2;
    /**
     * Starts at true, matching the fallback onCreate uses when the intent lacks this extra.
     */
    private boolean isMultilanguage = true;

    private final void setupToolbar() {

        String strLocalized = getString(R.string.aboutUs_about_app);

        // When the app is not multilanguage, the title comes from the Polish ("pl") resources
        // whatever the device locale is. Below API 17 the default-locale string from above is
        // kept.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && !isMultilanguage) {

            Configuration conf = getResources().getConfiguration();
            // Works on a copy so the activity's own configuration and resources keep the device
            // locale.
            conf = new Configuration(conf);
            conf.setLocale(new Locale("pl")); // API 17+ only.
            Context localizedContext = createConfigurationContext(conf);
            strLocalized = localizedContext.getResources().getString(R.string.aboutUs_about_app);
        }
        setSupportActionBar((Toolbar) findCachedView(R.id.toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(strLocalized);

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            // Null or empty means no custom color. Otherwise Color.parseColor must accept the
            // string, e.g. #b29168, or it throws IllegalArgumentException out of onCreate.
            if (colorLine != null && !colorLine.equals(""))
                findCachedView(R.id.line_toolbar).setBackgroundColor(Color.parseColor(colorLine));
        }
    }

    /**
     * Created lazily on first use by findCachedView, mapping view id to view.
     */
    private HashMap<Integer, View> viewCache;

    public View findCachedView(int keyViewResId) {
        if(this.viewCache == null) {
            this.viewCache = new HashMap<>();
        }

        // A null lookup result is stored, but it reads back as null. A view that is missing is
        // therefore searched for again on every call instead of being cached.
        View view = this.viewCache.get(keyViewResId);
        if(view == null) {
            view = this.findViewById(keyViewResId);
            this.viewCache.put(keyViewResId, view);
        }

        return view;
    }

    public final void replaceFragment(@NotNull final FragmentManager fragmentManager, @NotNull final androidx.fragment.app.Fragment fragment, final int frameId) {
        Intrinsics.checkNotNullParameter(fragmentManager, "fragmentManager");
        Intrinsics.checkNotNullParameter(fragment, "fragment");
        // A no-argument Handler uses the calling thread's looper, here the main thread because
        // onCreate calls this. The posted commit runs after onCreate has returned.
        final Handler handler = new Handler();
        handler.post(new Runnable() {
            public final void run() {
                try {
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.replace(frameId, fragment);
                    // Permits the commit even if instance state was already saved. Any exception
                    // is only logged, and the fragment is then not shown.
                    transaction.commitAllowingStateLoss();
                } catch (Exception e) {
                    LogUtils.logDebug(tag,"replaceFragmentInActivity error: " + e);
                }

            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);

        // All extras are read before setupToolbar and fragment creation, both of which use them.
        // Absent extras give null strings, 0 for the version code, false for the white logo and
        // true for the multilanguage flag.
        isMultilanguage = getIntent().getBooleanExtra("pl.zenteno.android.aboutUs.IS_MULTILANGUAGE", true);
        appName = getIntent().getStringExtra("pl.zenteno.android.aboutUs.APP_NAME");
        appVersionCode = getIntent().getIntExtra("pl.zenteno.android.aboutUs.APP_VERSION_CODE", 0);
        appVersionName = getIntent().getStringExtra("pl.zenteno.android.aboutUs.APP_VERSION_NAME");
        colorLine = getIntent().getStringExtra("pl.zenteno.android.aboutUs.COLOR_LINE");
        contentPart3 = getIntent().getStringExtra("pl.zenteno.android.aboutUs.CONTENT_PART3");
        legalIssuesContentPart2 = getIntent().getStringExtra("pl.zenteno.android.aboutUs.LEGAL_ISSUES_CONTENT2");
        logoColorWhite = getIntent().getBooleanExtra("pl.zenteno.android.aboutUs.LOGO_COLOR_WHITE", false);

        setupToolbar();

        FragmentManager fm = getSupportFragmentManager();

        // colorLine is used only by the toolbar and is not passed to the fragment.
        replaceFragment(fm, AboutUsFragments.fragmentFactory.newInstance(appName,appVersionName,appVersionCode,isMultilanguage,logoColorWhite, contentPart3,legalIssuesContentPart2), R.id.fragment_container);
    }

    @Override
    public boolean onOptionsItemSelected(@Nullable MenuItem item) {
        if(item != null) {
            // The up arrow enabled in setupToolbar arrives as android.R.id.home and finishes this
            // activity. super is still called for every item, including this one.
            if(item.getItemId() == android.R.id.home) {
                this.finish();
            }
        }

        return super.onOptionsItemSelected(item);
    }


}
