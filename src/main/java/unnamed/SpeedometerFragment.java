/*
 * Shows a trip's current, average and maximum speed and its distance as rows of single-digit
 * views, with start, pause/resume and stop controls. Clicks become SettingsEvent codes handed to
 * the host activity, which must implement SettingsListener, while CommandMessage and
 * LocationUpdateEvent arrive over the default EventBus only between onStart and onStop. The
 * navigation state kept in shared preferences decides which control panel is shown. Location,
 * trace and the progress-dialog flag are saved in onSaveInstanceState and read back during
 * onCreateView.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;

import pl.zenteno.android.speedometer2.R;
import pl.zenteno.android.speedometer2.models.Trace;
import pl.zenteno.android.speedometer2.views.GradientTextView;

public class SpeedometerFragment extends Fragment implements SettingsUpdateListener {

  public static final String TAG = LogUtils.makeLogTag(SpeedometerFragment.class);
  /**
   * Navigation code set by updateButtons from preferences; 502 freezes the measurement display and
   * makes the toggle button send 104 instead of 102.
   */
  public int navState;
  /**
   * Whether progressDialog should be up; saved across recreation so onCreateView can show the new
   * dialog again.
   */
  public boolean showProgressDialog = false;
  public Trace currentTrace;
  public Location currentLocation;
  /**
   * Together with tripStarted, limits the "jazda" screen tracking to once per visible period;
   * setMenuVisibility clears both when the fragment is hidden.
   */
  public boolean fragmentVisible = false;
  public View pausePanel;
  public View startPanel;
  public LinearLayout controlsLayout;
  public View speedView;
  public View avgSpeedView;
  public View maxSpeedView;
  public View distanceView;
  /**
   * Host activity, set in onAttach and cleared in onDetach; while it is null, dispatchCommand
   * drops commands.
   */
  public SettingsListener listener;
  /**
   * Index into R.array.units_speed, refreshed by updateUnitLabel and used to convert the trace's
   * maximum and average speeds.
   */
  public int speedUnit;
  public View rootView;
  public AlertDialog progressDialog;
  public boolean tripStarted = false;
  public ImageView toggleButton;

  /**
   * Cancel button of the progress dialog: sends code 106 and clears the flag so the dialog is not
   * reshown after recreation.
   */
  private void onFinishCancelled(DialogInterface dialogInterface, int which) {
    dispatchCommand(new SettingsEvent(106));
    showProgressDialog = false;
    progressDialog.cancel();
  }

  /**
   * Sends 101; the matching CommandMessage 101 is what opens the progress dialog in onEvent.
   */
  private void onStartClick(View view) {
    ScreenTracker.trackEvent(requireContext(), "mierzenie_predkosci", "klik", "rozpocznij_jazde",
        "klik_rozpocznij_jazde");
    dispatchCommand(new SettingsEvent(101));
  }

  /**
   * Only opens the confirmation dialog; code 103 is sent later from onFinishConfirmed.
   */
  private void onStopClick(View view) {
    ScreenTracker.trackEvent(requireContext(), "mierzenie_predkosci", "klik", "stop", "klik_stop");
    showFinishDialog();
  }

  private void onPauseClick(View view) {
    // In state 502 the toggle sends 104 without tracking; in any other state it tracks a pause
    // click and sends 102.
    if (navState == 502) {
      dispatchCommand(new SettingsEvent(104));
    } else {
      ScreenTracker.trackEvent(requireContext(), "mierzenie_predkosci", "klik", "pauza",
          "klik_pauza");
      dispatchCommand(new SettingsEvent(102));
    }
  }

  private void startTripIfVisible() {
    // Runs on every global layout pass, but tracks only while visible and not already tracked
    // since the last hide.
    if (!(tripStarted || !fragmentVisible)) {
      ScreenTracker.trackScreen(requireActivity(), "jazda");
      tripStarted = true;
    }
  }

  private void onFinishConfirmed(DialogInterface dialogInterface, int which) {
    ScreenTracker.trackEvent(requireContext(), "mierzenie_predkosci", "klik", "ok",
        "konczenie_pomiaru_ok");
    dispatchCommand(new SettingsEvent(103));
  }

  private void onFinishDeclined(DialogInterface dialogInterface, int which) {
    ScreenTracker.trackEvent(requireContext(), "mierzenie_predkosci", "klik", "anuluj",
        "konczenie_pomiaru_anuluj");
    dialogInterface.cancel();
  }

  /**
   * Current speed is converted with the unit read fresh from settings, while trace speeds use the
   * cached speedUnit; a null argument skips its part.
   */
  public final void showMeasurement(Location loc, Trace trace) {
    if (loc != null) {
      double res = SpeedCalculator.convertSpeed(loc.getSpeed(),
          SettingsStorage.getUnit(requireContext()));
      // The alert compares the stored limit with the unconverted Location speed, not with the
      // displayed value.
      boolean warn = SettingsStorage.isSpeedAlertEnabled(requireContext())
          && SettingsStorage.getSpeedAlertLimit(requireContext())
          <= loc.getSpeed();
      showSpeedDigits((int) Math.round(res), speedView, warn);
    }
    if (trace != null) {
      int maxSpeed = (int) Math.round(SpeedCalculator.convertSpeed(trace.getMaxSpeed(), speedUnit));
      showSpeedDigits(maxSpeed, maxSpeedView, false);
      // The average is shown only after more than 5 seconds of trace; before that the average
      // panel keeps whatever it last showed.
      if (trace.getDurationSeconds() > 5) {
        double averageSpeed = trace.getDistance() / trace.getDurationSeconds();
        // When the average is not below the maximum, maxSpeed still holds the converted maximum,
        // so the average panel shows that: a maximum of 20 with a raw average of 25 shows the
        // maximum's converted value.
        if (averageSpeed < trace.getMaxSpeed()) {
          maxSpeed = (int) Math.round(SpeedCalculator.convertSpeed(averageSpeed, speedUnit));
        }
        showSpeedDigits(maxSpeed, avgSpeedView, false);
      }
      // The same variable is reused for distance, which is divided by 1000 before rounding.
      maxSpeed = (int) Math.round(trace.getDistance() / 1000);
      showDistanceDigits(maxSpeed, distanceView, false);
    }
  }

  public final void restoreMeasurement(Bundle savedInstanceState) {
    if (savedInstanceState != null) {

      showProgressDialog = savedInstanceState.getBoolean(
          "pl.zenteno.android.speedometer2.KEY_SHOW_PROGRESS_DIALOG", false);

      // navState was already set by updateButtons earlier in onCreateView; in state 503 nothing is
      // restored, so the digits cleared there stay blank.
      if (navState != 503) {
        currentLocation =
            savedInstanceState.getParcelable("pl.zenteno.android.speedometer2.CURRENT_LOCATION");
        currentTrace = savedInstanceState.getParcelable("pl.zenteno.android.speedometer2.CURRENT_TRACE");
        showMeasurement(currentLocation, currentTrace);
      }
    }
  }

  @Override
  public void onStateChanged(Bundle savedInstanceState) {
    // Bundle pushed by the host; updateButtons at the end rereads navState from preferences,
    // replacing the bundle value that was just logged.
    if (savedInstanceState != null) {
      if (savedInstanceState.containsKey("pl.zenteno.android.speedometer2.STATE_NAVIGATION")) {
        navState = savedInstanceState.getInt("pl.zenteno.android.speedometer2.STATE_NAVIGATION");
        LogUtils.logDebug(TAG, "update state = " + navState);
      }
      if (savedInstanceState.containsKey("pl.zenteno.android.speedometer2.UPDATE_SETTINGS")) {
        if (savedInstanceState.getBoolean("pl.zenteno.android.speedometer2.UPDATE_SETTINGS")) {
          updateUnitLabel();
        }
      }
      updateButtons();
    }
  }

  /**
   * Rebuilt with each view and not cancelable by back or outside touch, so it closes only through
   * its cancel button or the cancel calls in the event handlers.
   */
  public final void setupDialog() {
    AlertDialog.Builder builder =
        new AlertDialog.Builder(requireActivity(), R.style.AppTheme_Dialog);
    LayoutInflater inflater = LayoutInflater.from(getContext());
    View progressView = inflater.inflate(R.layout.immersion_progress, null);
    builder.setView(progressView).setCancelable(false)
        .setNegativeButton(android.R.string.cancel,
            (dialogInterface, which) -> onFinishCancelled(dialogInterface, which));
    progressDialog = builder.create();
  }

  /**
   * Fills three digit views right-aligned after blanking them all, so shorter numbers leave
   * leading views empty: 57 sets view 2 to "5" and view 3 to "7". Values of 999 or more show
   * "999"; null leaves all three blank.
   */
  public final void showSpeedDigits(Integer speed, View parent, boolean warn) {
    ArrayList<GradientTextView> currentTextViews =
        new ArrayList<>();

    GradientTextView speedDigit1 = parent.findViewById(R.id.speed_digit_1);
    GradientTextView speedDigit2 = parent.findViewById(R.id.speed_digit_2);
    GradientTextView speedDigit3 = parent.findViewById(R.id.speed_digit_3);
    speedDigit1.setText(null);
    speedDigit2.setText(null);
    speedDigit3.setText(null);

    speedDigit1.setWarn(warn);
    speedDigit2.setWarn(warn);
    speedDigit3.setWarn(warn);

    currentTextViews.add(speedDigit1);
    currentTextViews.add(speedDigit2);
    currentTextViews.add(speedDigit3);

    if (speed != null) {
      String text = String.valueOf(speed);
      if (speed >= 999) {
        text = "999";
      }
      char[] digits = text.toCharArray();
      // fill the digit views from the right
      for (int i = digits.length - 1, k = 2; i >= 0; i--, k--) {
        currentTextViews.get(k).setText(String.valueOf(digits[i]));
      }
    } else {
      for (GradientTextView distanceTextView : currentTextViews) {
        distanceTextView.setText(null);
      }
    }
  }

  /**
   * Same right-aligned fill over four views with a 9999 ceiling; 123 fills views 2, 3 and 4 and
   * leaves view 1 blank.
   */
  public final void showDistanceDigits(Integer distance, View parent, boolean warn) {
    ArrayList<GradientTextView> currentTextViews =
        new ArrayList<>();

    GradientTextView speedDigit1 = parent.findViewById(R.id.speed_digit_1);
    GradientTextView speedDigit2 = parent.findViewById(R.id.speed_digit_2);
    GradientTextView speedDigit3 = parent.findViewById(R.id.speed_digit_3);
    GradientTextView speedDigit4 = parent.findViewById(R.id.speed_digit_4);
    speedDigit1.setText(null);
    speedDigit2.setText(null);
    speedDigit3.setText(null);
    speedDigit4.setText(null);
    speedDigit1.setWarn(warn);
    speedDigit2.setWarn(warn);
    speedDigit3.setWarn(warn);
    speedDigit4.setWarn(warn);
    currentTextViews.add(speedDigit1);
    currentTextViews.add(speedDigit2);
    currentTextViews.add(speedDigit3);
    currentTextViews.add(speedDigit4);
    if (distance != null) {
      String text = String.valueOf(distance);
      if (distance >= 9999) {
        text = "9999";
      }
      char[] digits = text.toCharArray();
      // fill the digit views from the right
      for (int i = digits.length - 1, k = 3; i >= 0; i--, k--) {
        currentTextViews.get(k).setText(String.valueOf(digits[i]));
      }
    } else {
      for (GradientTextView distanceTextView : currentTextViews) {
        distanceTextView.setText(null);
      }
    }
  }

  /**
   * Defaults to 503 when nothing is stored, which falls to the default branch of updateButtons.
   */
  public final int readStateFromPrefs() {
    SharedPreferences sp = this.requireContext()
        .getSharedPreferences("pl.zenteno.android.speedometer2",
            Context.MODE_PRIVATE);
    LogUtils.logDebug(TAG, "getStateFromPrefs > " + sp
        .getInt("pl.zenteno.android.speedometer2.STATE_NAVIGATION", 503));
    return sp.getInt("pl.zenteno.android.speedometer2.STATE_NAVIGATION", 503);
  }

  /**
   * Must run right after rootView is inflated, because updateButtons, updateUnitLabel, resetValues
   * and addLayoutListener read the fields set here. The average, maximum and distance panels share
   * one layout, so only their hint label differs.
   */
  public final void bindViews() {
    startPanel = rootView.findViewById(R.id.start_buttons_panel);
    pausePanel = rootView.findViewById(R.id.pause_panel);
    speedView = rootView.findViewById(R.id.speed_panel);
    avgSpeedView = rootView.findViewById(R.id.avg_speed_panel);
    maxSpeedView = rootView.findViewById(R.id.max_speed_panel);
    distanceView = rootView.findViewById(R.id.distance_panel);

    ((GradientTextView) avgSpeedView.findViewById(R.id.speed_hint))
        .setText(R.string.avg_speed);
    ((GradientTextView) maxSpeedView.findViewById(R.id.speed_hint))
        .setText(R.string.speed_max);
    ((GradientTextView) distanceView.findViewById(R.id.speed_hint))
        .setText(R.string.distance_hint);

    controlsLayout = rootView.findViewById(R.id.inner_panel);

    ImageView startButton = rootView.findViewById(R.id.start_measure);
    ImageView stopButton = rootView.findViewById(R.id.stop_measure);
    toggleButton = rootView.findViewById(R.id.toggle_measure_button);

    startButton.setOnClickListener(this::onStartClick);
    stopButton.setOnClickListener(this::onStopClick);
    toggleButton.setOnClickListener(this::onPauseClick);
  }

  public final void updateUnitLabel() {
    // The stored unit must be a valid index into R.array.units_speed.
    speedUnit = SettingsStorage.getUnit(getContext());
    ((GradientTextView) rootView.findViewById(R.id.speed_unit_label))
        .setText(getResources().getStringArray(R.array.units_speed)[speedUnit]);
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // Fails at attach time when the host cannot receive commands.
    if (context instanceof SettingsListener) {
      listener = (SettingsListener) context;
    } else {
      throw new RuntimeException(
          context.toString() + " must implement SettingsListener");
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    LogUtils.logDebug(TAG, "onCreateView");
    // Order matters: views are bound first, updateButtons sets navState before restoreMeasurement
    // checks it, and the dialog is built before it may be shown.
    rootView = inflater.inflate(R.layout.fragment_speedometer, container, false);
    bindViews();
    updateUnitLabel();
    updateButtons();
    restoreMeasurement(savedInstanceState);
    setupDialog();
    if (showProgressDialog) {
      progressDialog.show();
    }
    return rootView;
  }

  @Override
  public void onDestroyView() {
    // The dialog belongs to this view's window; onCreateView shows a new one if it was shown.
    progressDialog.dismiss();
    super.onDestroyView();
  }

  @Override
  public void onDetach() {
    super.onDetach();
    // From here on dispatchCommand silently drops commands.
    listener = null;
  }

  @Subscribe
  public void onEvent(CommandMessage cm) {
    LogUtils.logDebug(TAG, "OnNavStatusChange");
    // 101 opens the progress dialog; 103 closes it only if it is currently showing.
    if (cm.getCode() == 101) {
      progressDialog.show();
      showProgressDialog = true;
    } else if (cm.getCode() == 103 && progressDialog.isShowing()) {
      progressDialog.cancel();
      showProgressDialog = false;
    }
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    // Read back by restoreMeasurement on the next onCreateView.
    outState.putParcelable("pl.zenteno.android.speedometer2.CURRENT_LOCATION", currentLocation);
    outState.putParcelable("pl.zenteno.android.speedometer2.CURRENT_TRACE", currentTrace);
    outState.putBoolean("pl.zenteno.android.speedometer2.KEY_SHOW_PROGRESS_DIALOG", showProgressDialog);
    super.onSaveInstanceState(outState);
  }

  @Override
  public void onStart() {
    super.onStart();
    // Registration follows onStart and onStop; the isRegistered checks avoid registering or
    // unregistering twice.
    if (!EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().register(this);
    }
  }

  @Override
  public void onStop() {
    LogUtils.logDebug(TAG, "onStop");
    if (EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().unregister(this);
    }
    super.onStop();
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Needs controlsLayout, which bindViews set in onCreateView.
    addLayoutListener();
  }

  @Override
  public void setMenuVisibility(final boolean visible) {
    super.setMenuVisibility(visible);
    // Acts only on a visible-to-hidden change: ends the page view and clears both flags so the
    // next visible layout tracks the screen again.
    if (fragmentVisible && !visible) {
      ScreenTracker.endPageView(requireContext());
      fragmentVisible = tripStarted = false;
    } else {
      fragmentVisible = visible;
    }
  }

  public void dispatchCommand(SettingsEvent event) {
    if (listener != null) {
      listener.onCommand(event);
    }
  }

  public final void resetValues() {
    // Passing null blanks every digit of each panel.
    showSpeedDigits(null, speedView, false);
    showSpeedDigits(null, avgSpeedView, false);
    showSpeedDigits(null, maxSpeedView, false);
    showDistanceDigits(null, distanceView, false);
  }

  public final void addLayoutListener() {
    // The listener stays attached and fires on every layout; startTripIfVisible does the
    // filtering.
    this.controlsLayout.getViewTreeObserver().addOnGlobalLayoutListener(
        this::startTripIfVisible
    );
  }

  /**
   * Builds a new dialog per stop click; OK sends 103 through onFinishConfirmed, while cancel only
   * closes it.
   */
  public final void showFinishDialog() {
    AlertDialog.Builder builder =
        new AlertDialog.Builder(requireActivity(), R.style.AppTheme_Dialog);
    builder.setTitle(getString(R.string.string_finish_title));
    builder.setMessage(getString(R.string.string_finish_message));
    builder.setCancelable(true).setPositiveButton(getString(R.string.to_ok),
        (dialogInterface, which) -> onFinishConfirmed(dialogInterface, which))
        .setNegativeButton(getString(R.string.cancel),
            (dialogInterface, which) -> onFinishDeclined(dialogInterface, which));
    AlertDialog ad = builder.create();
    ad.show();
  }

  public final void updateButtons() {
    // State 501 shows the pause panel with a pause icon at full opacity, 502 shows the same panel
    // dimmed to 0.3 with a play icon, and any other value shows the start panel and blanks all
    // readings.
    navState = readStateFromPrefs();
    switch (navState) {
      case 501:
        rootView.findViewById(R.id.layout_dash).setAlpha(1F);
        startPanel.setVisibility(View.GONE);
        pausePanel.setVisibility(View.VISIBLE);
        toggleButton.setImageResource(R.drawable.ic_pause_ripple);
        break;
      case 502:
        rootView.findViewById(R.id.layout_dash).setAlpha(0.3F);
        startPanel.setVisibility(View.GONE);
        pausePanel.setVisibility(View.VISIBLE);
        toggleButton.setImageResource(R.drawable.ic_play_ripple);
        break;
      default:
        rootView.findViewById(R.id.layout_dash).setAlpha(1F);
        startPanel.setVisibility(View.VISIBLE);
        pausePanel.setVisibility(View.GONE);
        resetValues();
        break;
    }
  }

  @Subscribe
  public void onEvent(LocationUpdateEvent event) {
    LogUtils.logDebug(TAG, "OnLocationUpdateEvent");
    // Values are stored even in state 502, so saved state stays current while the display is
    // frozen; any update closes a showing progress dialog.
    currentLocation = event.getLocation();
    currentTrace = event.getTrace();
    if (progressDialog.isShowing()) {
      progressDialog.cancel();
      showProgressDialog = false;
    }
    if (navState != 502) {
      showMeasurement(currentLocation, currentTrace);
    }
  }
}
