/*
 * Shows the current speed as up to three large digits with a unit label, turning on warning
 * styling past a set limit. Location updates arrive on the default EventBus, which the fragment
 * joins only between onStart and onStop; each update is stored in location and redrawn through
 * updateSpeedDisplay and showDigits. The last location is saved with the instance state and
 * redrawn when the view is recreated. onStateChanged dims the display for navigation state 502 and
 * refreshes the unit label on UPDATE_SETTINGS.
 */
package pl.zenteno.android.speedometer2.fragments;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

import pl.zenteno.android.speedometer2.R;
import pl.zenteno.android.speedometer2.views.CustomTextView;
import pl.zenteno.android.speedometer2.views.GradientTextView;

import unnamed.LocationUpdateEvent;
import unnamed.LogUtils;
import unnamed.SettingsListener;
import unnamed.SettingsStorage;
import unnamed.SettingsUpdateListener;
import unnamed.SpeedCalculator;

public class HudFragment extends Fragment implements SettingsUpdateListener {

    private static final String logTag = LogUtils.makeLogTag(HudFragment.class);
    private int navState;


    private View speedContainer;

    private View rootView;
    private SettingsListener listener;


    /**
     * Mirrors the unit setting read in updateUnitLabel; the speed itself is converted with a fresh
     * settings read each time.
     */
    private int unitIndex;

    private Location location;


    @Override
    public void onCreate(Bundle savedState){
        super.onCreate(savedState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {

        rootView = inflater.inflate(R.layout.fragment_hud, container, false);

        findViews();
        updateUnitLabel();

        // Runs after findViews, because drawing a restored speed needs speedContainer.
        restoreLocation(savedState);

        return rootView;
    }

    private void restoreLocation(Bundle savedState){
        if (savedState != null) {
            // May be null when no location was saved; updateSpeedDisplay then does nothing.
            location = savedState.getParcelable("pl.zenteno.android.speedometer2.CURRENT_LOCATION");
            updateSpeedDisplay(location);
        }
    }

    private void updateSpeedDisplay(Location location){
        if(location != null){
            // Location speed is converted to the chosen unit and rounded to an int before display.
            int speedValue = (int) Math.round(SpeedCalculator.convertSpeed(location.getSpeed(), SettingsStorage.getUnit(getContext())));
            boolean warn = false;
            if(SettingsStorage.isSpeedAlertEnabled(getContext())){
                // The limit is compared with the raw Location speed, which Android gives in metres
                // per second, not with the converted value.
                if(SettingsStorage.getSpeedAlertLimit(getContext()) <= location.getSpeed()){
                    warn = true;
                }
            }
            showDigits(speedValue, speedContainer, warn);
        }
    }


    private void findViews() {
        speedContainer = rootView.findViewById(R.id.speedNumbers);
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof SettingsListener) {
            listener = (SettingsListener) context;
        }
        else {
            throw new RuntimeException(context.toString()
                    + " must implement SettingsListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }


    private void showDigits(int valueToShow, View container, boolean warn){

        List<GradientTextView> textViews = new ArrayList<>();

        //digit views, most significant first; digits are filled in from the right
        GradientTextView one = container.findViewById(R.id.t1);
        GradientTextView two = container.findViewById(R.id.t2);
        GradientTextView three = container.findViewById(R.id.t3);

        // All three views are cleared first, so a shorter number leaves the leading views blank.
        one.setText(null);
        two.setText(null);
        three.setText(null);


        one.setWarn(warn);
        two.setWarn(warn);
        three.setWarn(warn);

        textViews.add(one);
        textViews.add(two);
        textViews.add(three);

        String valueString = String.valueOf(valueToShow);
        // Values of 999 or more are shown as 999, since only three digit views exist.
        if(valueToShow >= 999){
            valueString = "999";
        }

        char[] digits = valueString.toCharArray();


        // Digits are written right to left from the last view: 42 puts 2 in t3 and 4 in t2,
        // leaving t1 empty.
        int k = 2;
        for(int i = digits.length - 1; i >= 0; i--){
            textViews.get(k).setText(String.valueOf(digits[i]));
            k--;
        }

    }

    @Override
    public void onStateChanged(Bundle state){

        if(state != null) {

            if(state.containsKey("pl.zenteno.android.speedometer2.STATE_NAVIGATION")){
                navState = state.getInt("pl.zenteno.android.speedometer2.STATE_NAVIGATION");

                LogUtils.logDebug(logTag, "update state = " + navState);

                // The view may not exist when the fragment is not added, so alpha changes are
                // skipped then.
                if(isAdded()) {

                    // State 502 fades the speed display to 30% opacity; any other state restores
                    // full opacity.
                    if (navState == 502) {
                        rootView.findViewById(R.id.speed_container).setAlpha(0.3F);
                    }
                    else rootView.findViewById(R.id.speed_container).setAlpha(1.0F);
                }


            }

            if(state.containsKey("pl.zenteno.android.speedometer2.UPDATE_SETTINGS")){
                // The unit label is refreshed only when the flag is true; later updates are
                // converted with the new unit.
                if(state.getBoolean("pl.zenteno.android.speedometer2.UPDATE_SETTINGS")){
                    updateUnitLabel();
                }
            }
        }
    }


    private void updateUnitLabel(){
        unitIndex = SettingsStorage.getUnit(getContext());
        CustomTextView unit = rootView.findViewById(R.id.unit);
        // The stored unit index selects the label from the speed_units array, so it must lie
        // within that array.
        unit.setText(getResources().getStringArray(R.array.speed_units)[unitIndex]);
    }



    //event bus

    @Subscribe
    public void onEvent(LocationUpdateEvent event){
        LogUtils.logDebug(logTag, "OnLocationUpdateEvent");
        // The latest location is kept so it can be saved with the instance state.
        location = event.getLocation();
        updateSpeedDisplay(location);

    }

    @Override
    public void onStart() {
        super.onStart();
        // EventBus rejects a second registration of the same subscriber, hence the check.
        if(!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        LogUtils.logDebug(logTag, "onStop");
        // Unregistering here stops updates while the fragment is not started.
        if(EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onStop();
    }

    //save state

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // restoreLocation reads this key back to redraw the last speed.
        outState.putParcelable("pl.zenteno.android.speedometer2.CURRENT_LOCATION", location);
        super.onSaveInstanceState(outState);

    }
}
