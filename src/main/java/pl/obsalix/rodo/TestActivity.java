/*
 * Demo screen for exercising the consent SDK by hand. On creation it registers itself as consent
 * and traffic listener, turns on test mode, and restores the last chosen test state from its own
 * prefs file. It wires buttons that switch the state, open settings or the regulations page, and
 * clear stored consents. A spinner picks the client, and the last step asks the connector to show
 * the consent screen if needed, with the result reported through the launcher as a toast. The
 * listener callbacks only log or do nothing.
 */
package pl.obsalix.rodo;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import java.util.List;

import unnamed.RodoListener;
import unnamed.RodoTrafficListener;

public class TestActivity extends AppCompatActivity implements RodoListener, RodoTrafficListener {
    /**
     * registerForActivityResult must be called before the activity is started, and registering in
     * the constructor meets that requirement.
     */
    public ActivityResultLauncher<Intent> resultLauncher;

    public TestActivity() {
        // The callback runs when the launched screen returns and only shows whether the result
        // code was RESULT_OK.
        resultLauncher = this.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            onLauncherResult(result);
        });
    }

    private void onRegulationsClicked(View view) {
        Toast.makeText(TestActivity.this, "Rodo regulations Clicked", Toast.LENGTH_SHORT).show();
        Log.d("TestActivity", "onClick: " + RodoAppConnector.getInstance(this).getRegulationsUrl());
        // The regulations URL is asked for twice, once for the log and once for the intent; both
        // calls go to the same connector instance.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(RodoAppConnector.getInstance(this).getRegulationsUrl())));
    }

    private void onSettingsClicked(View view) {
        Toast.makeText(TestActivity.this, "Rodo settings Clicked", Toast.LENGTH_SHORT).show();
        RodoAppConnector.showRodoSettings(TestActivity.this, R.color.pl_obsalix_rodosdk_rodo_acceptButtonDefaultColor);
    }

    private void onClearDataClicked(View view) {
        Toast.makeText(TestActivity.this, "Clear Data clicked", Toast.LENGTH_SHORT).show();
        // Only the consent file is cleared. The demo's saved state number lives in a separate file
        // and survives.
        RodoPrefs.getInstance(TestActivity.this).clear();
    }

    private void onState1Clicked(SharedPreferences prefs, View view) {
        Toast.makeText(TestActivity.this, "state1 clicked", Toast.LENGTH_SHORT).show();
        // Saving the number lets onCreate restore the same state on the next launch. The label is
        // updated first, then the connector is switched.
        prefs.edit().putInt("state", 1).apply();
        showState(1);
        RodoAppConnector.getInstance(TestActivity.this).setRodoState(RodoAppConnector.RodoState.PARTNERS_ANALYTICS);
    }

    private void onState2Clicked(SharedPreferences prefs, View view) {
        Toast.makeText(TestActivity.this, "state2 clicked", Toast.LENGTH_SHORT).show();
        prefs.edit().putInt("state", 2).apply();
        showState(2);
        RodoAppConnector.getInstance(TestActivity.this).setRodoState(RodoAppConnector.RodoState.ANALYTICS);
    }

    private void onState4Clicked(SharedPreferences prefs, View view) {
        Toast.makeText(TestActivity.this, "state4 clicked", Toast.LENGTH_SHORT).show();
        prefs.edit().putInt("state", 4).apply();
        showState(4);
        RodoAppConnector.getInstance(TestActivity.this).setRodoState(RodoAppConnector.RodoState.PARTNERS_ANALYTICS_PROFILING);
    }

    private void onState5Clicked(SharedPreferences prefs, View view) {
        Toast.makeText(TestActivity.this, "state5 clicked", Toast.LENGTH_SHORT).show();
        prefs.edit().putInt("state", 5).apply();
        showState(5);
        RodoAppConnector.getInstance(TestActivity.this).setRodoState(RodoAppConnector.RodoState.PARTNERS_ANALYTICS_PROFILING_ASSISTANT);
    }

    private void onState6Clicked(SharedPreferences prefs, View view) {
        Toast.makeText(TestActivity.this, "state6 clicked", Toast.LENGTH_SHORT).show();
        prefs.edit().putInt("state", 6).apply();
        showState(6);
        RodoAppConnector.getInstance(TestActivity.this).setRodoState(RodoAppConnector.RodoState.POCZTA_INT_ASSISTANT);
    }

    private void onState7Clicked(SharedPreferences prefs, View view) {
        Toast.makeText(TestActivity.this, "state7 clicked", Toast.LENGTH_SHORT).show();
        prefs.edit().putInt("state", 7).apply();
        showState(7);
        RodoAppConnector.getInstance(TestActivity.this).setRodoState(RodoAppConnector.RodoState.ANALYTICS_ASSISTANT);
    }

    private void onLauncherResult(ActivityResult result) {
        Toast.makeText(getApplicationContext(), result.getResultCode() == RESULT_OK ? "Result OK" : "Result NOT OK", Toast.LENGTH_SHORT).show();
    }

    /**
     * findViewById only finds the view after setContentView, and onCreate calls this after that
     * point.
     */
    public final void showState(int state) {
        TextView textView = findViewById(R.id.pl_obsalix_rodosdk_stateInfoTextView);
        textView.setText("state = " + state);
    }

    @Override
    public void onTrafficActionWithData(String ec1, String ec2, String ec3, List<Pair<String, String>> eventData) {
        // The event data is logged using its toString output.
        Log.d("RODO", "onTrafficAction: ec1 = " + ec1 + " ec2 = " + ec2 + " ec3 = " + ec3 + " eventData = " + eventData.toString());
    }

    @Override
    public void onTrafficAction(String ec1, String ec2, String ec3) {
        Log.d("RODO", "onTrafficAction: ec1 = " + ec1 + " ec2 = " + ec2 + " ec3 = " + ec3);
    }

    @Override
    public void onRodoOpened() {

    }

    @Override
    public void onStateChanged(int state) {

    }

    @Override
    public void onResultCode(int code) {

    }

    @Override
    public void onRodoClosed() {

    }

    @Override
    public void onProfilingAccepted(boolean accepted) {
        Log.d("RODO", "onProfilingAccepted: accepted = " + accepted);
    }

    @Override
    public void onChange(String agree) {
        Log.d("RODO", "onChange: agree = " + agree);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pl_obsalix_rodosdk_test);

        // The listeners and test mode are set before the state is restored and before
        // showRodoIfNeeded runs, so this activity is already registered when those calls happen.
        RodoAppConnector.getInstance(TestActivity.this).setRodoListener(this);
        RodoAppConnector.getInstance(TestActivity.this).setTrafficListener(this);
        RodoAppConnector.getInstance(TestActivity.this).setTestMode(true);

        // This prefs file is separate from the "rodo_preferences" file, so RodoPrefs.clear leaves
        // the chosen test state in place.
        SharedPreferences prefs = getSharedPreferences("pl_obsalix_rodosdk_testprefs", Context.MODE_PRIVATE);
        Button regulationsButton = findViewById(R.id.pl_obsalix_rodosdk_buttonRodoRegulations);
        regulationsButton.setOnClickListener(this::onRegulationsClicked);

        Button settingsButton = findViewById(R.id.pl_obsalix_rodosdk_buttonRodoSettings);
        settingsButton.setOnClickListener(this::onSettingsClicked);

        Button clearDataButton = findViewById(R.id.pl_obsalix_rodosdk_buttonClearData);
        clearDataButton.setOnClickListener(this::onClearDataClicked);

        Button state1Button = findViewById(R.id.pl_obsalix_rodosdk_state_1);
        // The button lambdas capture this local prefs object, so each click writes to the same
        // file.
        state1Button.setOnClickListener(view -> onState1Clicked(prefs, view));

        Button state2Button = findViewById(R.id.pl_obsalix_rodosdk_state2);
        state2Button.setOnClickListener(view -> onState2Clicked(prefs, view));

        Button state4Button = findViewById(R.id.pl_obsalix_rodosdk_state4);
        state4Button.setOnClickListener(view -> onState4Clicked(prefs, view));

        Button state5Button = findViewById(R.id.pl_obsalix_rodosdk_state5);
        state5Button.setOnClickListener(view -> onState5Clicked(prefs, view));

        Button state6Button = findViewById(R.id.pl_obsalix_rodosdk_state6);
        state6Button.setOnClickListener(view -> onState6Clicked(prefs, view));

        Button state7Button = findViewById(R.id.pl_obsalix_rodosdk_state7);
        state7Button.setOnClickListener(view -> onState7Clicked(prefs, view));

        // Falls back to 1 when nothing has been saved yet, matching the first state button.
        int stateId = prefs.getInt("state", 1);
        showState(stateId);
        RodoAppConnector.RodoState rodoState = RodoAppConnector.RodoState.getRodoState(stateId);

        // When no state matches the saved number, the connector keeps its current state.
        if (rodoState != null)
            RodoAppConnector.getInstance(TestActivity.this).setRodoState(rodoState);

        Spinner clientSpinner = findViewById(R.id.pl_obsalix_rodosdk_clientSpinner);
        ArrayAdapter<RodoAppConnector.RodoClient> spinnerArrayAdapter =
                new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, RodoAppConnector.RodoClient.values());
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        clientSpinner.setAdapter(spinnerArrayAdapter);
        clientSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                // The position indexes the same values() array that backs the adapter, so each row
                // maps to its own client.
                final RodoAppConnector.RodoClient client = RodoAppConnector.RodoClient.values()[position];

                RodoAppConnector.getInstance(getApplicationContext()).setRodoClient(client);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // The ordinal equals the adapter position because the adapter lists values() in order, so
        // the spinner opens on the connector's current client.
        clientSpinner.setSelection(RodoAppConnector.getInstance(getApplicationContext()).getRodoClient().ordinal());
        // This runs last, after the listeners, state and client are all in place, and its result
        // arrives through resultLauncher.
        RodoAppConnector.showRodoIfNeeded(this, resultLauncher, R.color.pl_obsalix_rodosdk_rodo_acceptButtonDefaultColor);

    }
}
