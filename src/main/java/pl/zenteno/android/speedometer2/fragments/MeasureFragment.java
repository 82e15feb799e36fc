/*
 * A fragment that shows the current speed, average speed, distance and elapsed time of a
 * navigation session, with start, pause/resume and stop buttons. applyNavState reads the
 * navigation state from shared preferences and switches between an idle layout and an active
 * dashboard, and updateState runs it again when a settings bundle arrives. Location and trace data
 * come in as LocationUpdateEvent on the event bus while the fragment is started. They are kept in
 * fields, saved into the instance state and restored when the view is rebuilt. Commands go to the
 * host activity through the listener set in onAttach, and a progress dialog tracks status events,
 * with a flag that carries it across view recreation.
 */
package pl.zenteno.android.speedometer2.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

import pl.zenteno.android.speedometer2.R;
import pl.zenteno.android.speedometer2.models.Trace;
import pl.zenteno.android.speedometer2.views.GradientTextView;

import unnamed.AppLog;
import unnamed.EventBus;
import unnamed.FragmentInteractionListener;
import unnamed.LocationUpdateEvent;
import unnamed.NavCommand;
import unnamed.NavStatusEvent;
import unnamed.SettingsCallbacks;
import unnamed.SettingsPrefs;
import unnamed.SpeedConverter;
import unnamed.Subscribe;

/**
 * updateState is the SettingsCallbacks entry point; the event handlers are called by the event
 * bus, not by this class.
 */
public class MeasureFragment extends Fragment implements SettingsCallbacks {
    private static final String logTag = AppLog.makeTag(MeasureFragment.class);

    /**
     * Set in onAttach and cleared in onDetach; while it is null, sendAction drops every command.
     */
    private FragmentInteractionListener listener;

    private View rootView;
    private ImageView navButton;

    private View activeView;
    private View idleView;

    private View speedView;
    private View avgSpeedView;
    private View distanceView;
    private View timeView;

    /**
     * Holds 501 (started), 502 (paused) or 503 (stopped), the default when nothing is stored; the
     * pause button and location updates both branch on it.
     */
    private int navState;
    private AlertDialog progressDialog;
    /**
     * Mirrors whether the progress dialog should be visible, so onCreateView can show it again
     * after the view is recreated.
     */
    private boolean progressShown = false;

    /**
     * Index into R.array.speed_units, also passed to SpeedConverter for distance and average
     * speed.
     */
    private int speedUnit;

    /**
     * Latest values from LocationUpdateEvent; they stay set while paused so that
     * onSaveInstanceState keeps them.
     */
    private Location location;
    private Trace trace;

    @Override
    public void onStart() {
        // Registration happens only if it is not already done, so repeated starts never subscribe
        // twice; events arrive only between onStart and onStop.
        super.onStart();

        // Watch current location
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        AppLog.log(logTag, "onStop");

        // stop watching current location
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);

        super.onStop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        AppLog.log(logTag, "onCreateView");

        // Order matters below: bindViews fills the view fields that applyNavState uses,
        // applyNavState loads the navState that restoreState checks, and the dialog must exist
        // before it can be shown again.
        rootView = inflater.inflate(R.layout.fragment_measure, container, false);

        //binds controls to fields
        bindViews();

        // set speed unit label
        loadSpeedUnit();

        // apply navigation status
        applyNavState();

        // restore current location
        restoreState(savedInstanceState);

        // init progress dialog
        createProgressDialog();

        // recreate progress dialog if was shown
        if (progressShown) progressDialog.show();

        return rootView;
    }

    /**
     * The dialog cannot be dismissed by back or outside taps, so its cancel button is the only
     * user exit; the builder runs again on every onCreateView.
     */
    private void createProgressDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),
                R.style.DefaultAlertDialog);
        LayoutInflater inflater = LayoutInflater.from(getContext());

        View view = inflater.inflate(R.layout.progress_dialog, null);
        builder.setView(view);

        builder.setCancelable(false).setNegativeButton(android.R.string.cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // cancel navigation
                        sendAction(new NavCommand(106));
                        // The flag is cleared before cancelling so a later save does not bring the
                        // dialog back.
                        progressShown = false;
                        progressDialog.cancel();
                    }
                }
        );

        progressDialog = builder.create();
    }

    /**
     * The dialog flag is restored in any state, but location and trace only when navigation is not
     * stopped, so a stopped session keeps the blank digits that applyNavState's default branch
     * set.
     */
    private void restoreState(Bundle savedInstanceState) {

        if(savedInstanceState != null) {

            progressShown = savedInstanceState.getBoolean(
                    "pl.zenteno.android.speedometer2.KEY_SHOW_PROGRESS_DIALOG", false);

            // 503: navigation stopped
            if(navState != 503) {
                location = savedInstanceState.getParcelable("pl.zenteno.android.speedometer2.CURRENT_LOCATION");

                trace = savedInstanceState.getParcelable("pl.zenteno.android.speedometer2.CURRENT_TRACE");

                showStats(location, trace);
            }
        }
    }

    /**
     * Each of the four stat views is a layout holding digit1 to digit3 and a label_digital; the
     * speed view's label is left as inflated.
     */
    private void bindViews() {

        idleView = rootView.findViewById(R.id.layout_measure_idle);
        activeView = rootView.findViewById(R.id.layout_measure_active);

        speedView = rootView.findViewById(R.id.current_speed_digital);
        avgSpeedView = rootView.findViewById(R.id.rate);
        distanceView = rootView.findViewById(R.id.distance);
        timeView = rootView.findViewById(R.id.time);

        ((GradientTextView) avgSpeedView.findViewById(R.id.label_digital))
                .setText(R.string.msg_aver);

        ((GradientTextView) distanceView.findViewById(R.id.label_digital))
                .setText(R.string.msg_dist);

        ((GradientTextView) timeView.findViewById(R.id.label_digital))
                .setText(R.string.msg_time);

        ImageView startNavButton = rootView.findViewById(R.id.start_nav_button);
        ImageView stopNavBtn = rootView.findViewById(R.id.stop_nav_button);

        navButton = rootView.findViewById(R.id.pause_nav_button);

        // button listeners for start, stop and pause/resume actions
        startNavButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                sendAction(new NavCommand(101));
            }
        });

        stopNavBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ask for confirmation before stopping
                confirmStop();
            }
        });

        // The action is decided from navState at click time: when paused it sends resume, in any
        // other state it sends pause.
        navButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // 502: navigation paused, so resume (104); otherwise pause (102)
                if (navState == 502)
                    sendAction(new NavCommand(104));
                else sendAction(new NavCommand(102));
            }
        });
    }

    /**
     * Either argument may be null; a null location leaves the speed digits unchanged and a null
     * trace leaves the other three unchanged.
     */
    private void showStats(Location location, Trace trace) {

        if(location != null) {
            // This reads the unit from preferences, not the cached speedUnit field.
            int currentSpeed = (int) Math.round(SpeedConverter.convert(location.getSpeed(),
                    SettingsPrefs.getSpeedUnit(getContext())));

            // The threshold is compared with the raw location speed, before any unit conversion.
            boolean warn = SettingsPrefs.isWarningEnabled(getContext()) &&
                    SettingsPrefs.getWarningThreshold(getContext()) <= location.getSpeed();

            showDigits(currentSpeed, speedView, warn);
        }

        if (trace != null) {
            int avgSpeed;

            // Distance goes through the same SpeedConverter call with the speedUnit index as speed
            // does.
            int distance = (int) Math.round(SpeedConverter.convert(trace.getDistance(), speedUnit));

            showDigits(distance, distanceView, false);

            // With five or fewer points the average digits are not touched and keep whatever was
            // last drawn.
            if (trace.getPointCount() > 5) {

                // average speed, distance over time in seconds, falling back to the value above
                // when not lower
                double speed = trace.getDistance() / (trace.getDuration() / 1000.0);

                // For a positive distance the quotient is below the distance only when the
                // duration exceeds one second; otherwise, including a zero duration (infinite or
                // NaN quotient), the converted distance is shown instead.
                avgSpeed = speed < trace.getDistance() ?
                        (int) Math.round(SpeedConverter.convert(speed, speedUnit)) : distance;

                showDigits(avgSpeed, avgSpeedView, false);
            }

            // Milliseconds are rounded to whole seconds, for example 61499 becomes 61, and
            // showDigits caps the display at 999.
            int duration = (int) Math.round(trace.getDuration() / 1000.0);

            showDigits(duration, timeView, false);
        }
    }

    private void clearStats() {

        showDigits(null, speedView, false);
        showDigits(null, avgSpeedView, false);
        showDigits(null, distanceView, false);
        showDigits(null, timeView, false);
    }

    /**
     * The state is read again from preferences on every call, so the stored value decides which
     * layout appears.
     */
    private void applyNavState() {
        // load from shared prefs
        navState = loadNavState();

        // apply navigation status
        switch (navState) {

            // navigation started: show stats and pause icon
            case 501:

                rootView.findViewById(R.id.layout_dash).setAlpha(1);

                activeView.setVisibility(View.VISIBLE);

                navButton.setImageResource(R.drawable.ic_pause_24dp);

                idleView.setVisibility(View.GONE);

                break;

            // navigation paused: change alpha and show resume icon
            case 502:

                // A paused dashboard stays visible but dimmed to 30 percent opacity, and the
                // button shows the resume icon.
                rootView.findViewById(R.id.layout_dash).setAlpha((float) 0.3);

                activeView.setVisibility(View.VISIBLE);

                navButton.setImageResource(R.drawable.ic_play_arrow_24dp);

                idleView.setVisibility(View.GONE);
                break;

            // Any value other than 501 or 502, including the 503 default, counts as idle and
            // blanks all four stats.
            default:

                rootView.findViewById(R.id.layout_dash).setAlpha(1);

                activeView.setVisibility(View.GONE);

                idleView.setVisibility(View.VISIBLE);

                clearStats();

                break;
        }
    }

    /**
     * Delegate to parent activity
     */
    public void sendAction(NavCommand action) {
        if (listener != null) listener.sendAction(action);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the listener interface fails fast here rather than
        // dropping commands later.
        if (context instanceof FragmentInteractionListener)
            listener = (FragmentInteractionListener) context;
        else
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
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
        // After detach, button presses and dialog actions no longer reach the activity.
        listener = null;
    }

    @Subscribe
    public void onEvent(NavStatusEvent event) {

        AppLog.log(logTag, "OnNavStatusChange");

        // show/hide progress dialog
        if (event.getStatus() == 101) {
            progressDialog.show();
            progressShown = true;
        } else if (event.getStatus() == 103 &&
                progressDialog.isShowing()) {
            progressDialog.cancel();
            progressShown = false;
        }
    }

    // Update actual navigation status (if it changed) and apply changes
    @Override
    public void updateState(Bundle bundle) {

        // A null bundle changes nothing, not even the layout.
        if(bundle != null) {

            // update navigation state
            if (bundle.containsKey("pl.zenteno.android.speedometer2.STATE_NAVIGATION")) {
                navState = bundle.getInt("pl.zenteno.android.speedometer2.STATE_NAVIGATION");
                AppLog.log(logTag, "update state = " + navState);
            }

            // update speed unit info if changed
            if (bundle.containsKey("pl.zenteno.android.speedometer2.UPDATE_SETTINGS")
                    && bundle.getBoolean("pl.zenteno.android.speedometer2.UPDATE_SETTINGS"))
                loadSpeedUnit();

            // update UI
            applyNavState();
        }
    }

    private void loadSpeedUnit() {

        // The stored index must be within the bounds of R.array.speed_units, or the label lookup
        // throws.
        speedUnit = SettingsPrefs.getSpeedUnit(getContext());
        ((GradientTextView) rootView.findViewById(R.id.unit))
                .setText(getResources().getStringArray(R.array.speed_units)[speedUnit]);
    }

    /**
     * Draws a value right-aligned in three digit views, for example 42 gives a blank, 4 and 2;
     * null blanks all three, and flash sets the warning look on each digit.
     */
    private void showDigits(Integer value, View layout, boolean flash) {
        ArrayList<GradientTextView> digitalTextViews = new ArrayList<>();

        GradientTextView d1 = layout.findViewById(R.id.digit1);
        GradientTextView d2 = layout.findViewById(R.id.digit2);
        GradientTextView d3 = layout.findViewById(R.id.digit3);

        // All digits are cleared first so a shorter number, such as 7 after 123, leaves no stale
        // leading digits.
        d1.setText(null);
        d2.setText(null);
        d3.setText(null);

        d1.setWarn(flash);
        d2.setWarn(flash);
        d3.setWarn(flash);

        digitalTextViews.add(d1);
        digitalTextViews.add(d2);
        digitalTextViews.add(d3);

        if (value != null) {
            String digits = String.valueOf(value);
            // Values of 999 or more are clamped to 999 so they fit the three views.
            if (value >= 999) digits = "999";

            char[] chars = digits.toCharArray();

            // Filling runs from the last character into digit3 leftward; it assumes a non-negative
            // value of at most three characters.
            int pos = 2;
            for (int i = chars.length - 1; i >= 0; i--) {
                digitalTextViews.get(pos).setText(String.valueOf(chars[i]));
                pos -= 1;
            }
        } else {

            for (GradientTextView t : digitalTextViews) t.setText(null);
        }
    }

    private int loadNavState() {
        // A private preferences file; when the key has never been stored, both reads give 503.
        SharedPreferences prefs = getContext().getSharedPreferences(
                "pl.zenteno.android.speedometer2", Context.MODE_PRIVATE);

        AppLog.log(logTag, "getStateFromPrefs > " + prefs.getInt("pl.zenteno.android.speedometer2.STATE_NAVIGATION",
                503));

        return prefs.getInt("pl.zenteno.android.speedometer2.STATE_NAVIGATION", 503);
    }

    /**
     * A fresh confirmation dialog is built on each press; only Yes sends the stop command, and
     * cancel just closes it.
     */
    private void confirmStop() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),
                R.style.DefaultAlertDialog);

        builder.setTitle(getString(R.string.msg_nav_stop));
        builder.setMessage(getString(R.string.msg_nav_stop_conf));
        builder.setCancelable(true).setPositiveButton(getString(android.R.string.yes),
                new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int id) {
                        // stop navigation
                        sendAction(new NavCommand(103));
                    }
                }).setNegativeButton(getString(android.R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alert = builder.create();

        alert.show();
    }

    @Subscribe
    public void onEvent(LocationUpdateEvent event) {

        AppLog.log(logTag, "OnLocationUpdateEvent");

        // The fields are updated even while paused, so a save and restore during a pause still has
        // the latest data.
        location = event.getLocation();
        trace = event.getTrace();

        // check if progress dialog if is showing
        if (progressDialog.isShowing()) {
            progressDialog.cancel();
            progressShown = false;
        }

        // update current location view if navigation not paused
        if (navState != 502) showStats(location, trace);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        // save current location and active trace
        outState.putParcelable("pl.zenteno.android.speedometer2.CURRENT_LOCATION", location);
        // Both values may be null when no update has arrived; restoreState reads them back under
        // the same keys.
        outState.putParcelable("pl.zenteno.android.speedometer2.CURRENT_TRACE", trace);
        outState.putBoolean("pl.zenteno.android.speedometer2.KEY_SHOW_PROGRESS_DIALOG", progressShown);

        super.onSaveInstanceState(outState);
    }
}
