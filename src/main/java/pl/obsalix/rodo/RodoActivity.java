/*
 * Builds the consent screen from the connector's current RodoState and the choices stored in
 * RodoPrefs, then waits for Accept or Later. Both buttons go through close, which writes every
 * checkbox back to RodoPrefs, records accept or remind-later, and reports the click to the
 * traffic, analytics and consent listeners before finishing. Each listener on the connector is
 * optional and skipped when null.
 */
package pl.obsalix.rodo;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

/**
 * The consent screen. It shows the consents of the connector's state, stores the choices and
 * answers RESULT_OK on Accept or Later; back leaves it with RESULT_CANCELED.
 */
public class RodoActivity extends AppCompatActivity {
    private RodoAppConnector connector;
    private RodoPrefs prefs;
    private CheckBox first;
    private CheckBox second;
    private CheckBox third;
    private CheckBox profiling;
    private CheckBox voiceAssistant;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rodo);
        connector = RodoAppConnector.getInstance(this);
        prefs = RodoPrefs.getInstance(this);
        RodoAppConnector.RodoState state = connector.getRodoState();

        // The first two consents are hidden in states that ask only for analytics, e.g. ANALYTICS
        // or POCZTA_INT.
        first = bind(R.id.rodo_first, prefs.isFirstChecked(), !state.withOnlyAnalyticsToAccept());
        second = bind(R.id.rodo_second, prefs.isSecondChecked(), !state.withOnlyAnalyticsToAccept());
        // The third consent is shown in every state.
        third = bind(R.id.rodo_third, prefs.isThirdChecked(), true);
        profiling = bind(R.id.rodo_profiling, prefs.isProfilingChecked(), state.withProfiling());
        voiceAssistant = bind(R.id.rodo_voice_assistant, prefs.isVoiceAssistantChecked(), state.withAssistant());

        // The extra holds a colour resource id, not a colour; it is resolved to ARGB here, with
        // the SDK's default resource used when the extra is absent.
        int acceptColor = ContextCompat.getColor(this, getIntent().getIntExtra(RodoAppConnector.EXTRA_ACCEPT_COLOR,
                R.color.pl_obsalix_rodosdk_rodo_acceptButtonDefaultColor));
        View accept = findViewById(R.id.rodo_accept);
        ViewCompat.setBackgroundTintList(accept, ColorStateList.valueOf(acceptColor));
        accept.setOnClickListener(v -> close(true));
        findViewById(R.id.rodo_later).setOnClickListener(v -> close(false));

        RodoUrlBuilder urlBuilder = new RodoUrlBuilder(this);
        // The resolved colour goes into the privacy URL as eight hex digits, alpha first, e.g.
        // 0xFF2196F3 becomes FF2196F3.
        urlBuilder.setColor(String.format("%08X", acceptColor));
        // State and client are read again at click time, so changes made while the screen is open
        // reach the URL.
        findViewById(R.id.rodo_privacy_policy).setOnClickListener(v -> startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse(urlBuilder.buildPrivacyUrl(prefs, connector.getRodoState(), connector.getRodoClient())))));

        prefs.markFirstTimeDisplayed();
        if (connector.rodoListener != null) {
            connector.rodoListener.onRodoOpened();
        }
    }

    /**
     * Sets the stored value before attaching the listener, so this initial setChecked is not
     * counted as a user change. Every later toggle marks the prefs as changed and passes "true" or
     * "false" to onChange.
     */
    private CheckBox bind(int id, boolean checked, boolean shown) {
        CheckBox box = findViewById(id);
        box.setChecked(checked);
        box.setVisibility(shown ? View.VISIBLE : View.GONE);
        box.setOnCheckedChangeListener((button, isChecked) -> {
            prefs.markCheckboxChanged();
            if (connector.rodoListener != null) {
                connector.rodoListener.onChange(String.valueOf(isChecked));
            }
        });
        return box;
    }

    /** Stores the choices, tells the listeners and returns RESULT_OK. */
    private void close(boolean accepted) {
        // All five boxes are saved, hidden ones included, so a hidden consent keeps the value it
        // was bound with.
        prefs.setFirstChecked(first.isChecked());
        prefs.setSecondChecked(second.isChecked());
        prefs.setThirdChecked(third.isChecked());
        prefs.setProfilingChecked(profiling.isChecked());
        prefs.setVoiceAssistantChecked(voiceAssistant.isChecked());
        if (accepted) {
            prefs.markAccepted();
        } else {
            prefs.markRemindLater();
        }
        String action = accepted ? "akceptuj" : "pozniej";
        if (connector.trafficListener != null) {
            connector.trafficListener.onTrafficActionWithData("rodo", "klik", action, prefs.getTrackingParams());
        }
        if (connector.analyticsListener != null) {
            connector.analyticsListener.trackEventWithParams("rodo", "klik", action, prefs.getTrackingParams());
            connector.analyticsListener.onRodoConsent();
        }
        if (connector.rodoListener != null) {
            connector.rodoListener.onProfilingAccepted(profiling.isChecked());
            // The consent listener gets RESULT_OK for Later as well as for Accept.
            connector.rodoListener.onResultCode(RESULT_OK);
            connector.rodoListener.onRodoClosed();
        }
        setResult(RESULT_OK);
        finish();
    }
}
