/*
 * Settings screen that wires each row of its inflated layout to a dialog, a store link or a
 * command. Commands go to the hosting activity as a SettingsEvent through SettingsListener, and
 * stored values are read and written through SettingsStorage. Views are bound in onCreateView. A
 * layout listener on the scroll view reports one screen view per visible period, using the visible
 * and settingsReported flags that setMenuVisibility updates. The host pushes state back through
 * onStateChanged, which refreshes displayed values and enables or disables the update-interval
 * spinner and the reset row.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputLayout;

import pl.zenteno.android.speedometer2.R;
import pl.zenteno.android.aboutUs.AboutUsConnector;
import pl.zenteno.android.speedometer2.views.CustomTextView;

public class SettingsFragment extends Fragment implements View.OnClickListener, SettingsUpdateListener {
    public static final String TAG = LogUtils.makeLogTag(SettingsFragment.class);
    /**
     * Host activity, set in onAttach and cleared in onDetach. postEvent drops commands while it is
     * null.
     */
    public SettingsListener listener;
    public View rootView;
    /**
     * Whether the fragment is the page being shown, as last reported through setMenuVisibility.
     */
    public boolean visible = false;
    /**
     * Set once the current visible period has been sent to ScreenTracker, so repeated layout
     * passes do not report it again.
     */
    public boolean settingsReported = false;
    /**
     * Label of the units row, rewritten when a unit is confirmed in the unit dialog.
     */
    public CustomTextView valueText;
    /**
     * Index into the unit_array resource. The unit dialog changes it live and only saves it on OK.
     * A cancel reloads it from storage.
     */
    public int selectedIndex;
    public ScrollView scrollView;
    public SwitchCompat speedAlertSwitch;
    public AppCompatSpinner updateIntervalSpinner;


    /**
     * Ends the tracked page view only on a visible-to-hidden transition. It then clears
     * settingsReported so that the next time the page is shown is reported again. Any other call
     * just records the new visibility.
     */
    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        if (visible && !menuVisible) {
            ScreenTracker.endPageView(requireContext());
            visible = false;
            settingsReported = false;
        } else {
            visible = menuVisible;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_settings, container, false);
        // bindViews reads rootView, so it must run after the inflate. It also uses requireContext,
        // which works here because onAttach precedes onCreateView.
        bindViews();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registered here rather than in bindViews' callers because scrollView is only assigned
        // inside bindViews.
        addLayoutListener();
    }

    public final void addLayoutListener() {
        // A global layout callback fires on every layout pass and the listener is never removed,
        // so the flag check in trackScreenIfVisible is what limits reporting to once per visible
        // period.
        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(this::trackScreenIfVisible);
    }

    private void trackScreenIfVisible() {
        // Reports only when the page is shown and not yet reported. settingsReported is cleared
        // again by setMenuVisibility when the page is hidden.
        if (!settingsReported && visible) {
            ScreenTracker.trackScreen(requireActivity(), "ustawienia");
            settingsReported = true;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement SettingsListener. Any other context fails fast here
        // with a RuntimeException.
        if (context instanceof SettingsListener) {
            listener = (SettingsListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement SettingsListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that postEvent stops calling into a detached activity.
        listener = null;
    }

    /**
     * Makes this fragment the click handler for every listed row. It then loads stored values into
     * the unit label, speed alert switch, update-interval spinner and orientation switch, and
     * attaches their change listeners.
     */
    public final void bindViews() {
        rootView.findViewById(R.id.settings_gps).setOnClickListener(this);
        rootView.findViewById(R.id.settings_units).setOnClickListener(this);
        rootView.findViewById(R.id.settings_theme).setOnClickListener(this);
        rootView.findViewById(R.id.settings_custom).setOnClickListener(this);
        rootView.findViewById(R.id.settings_brightness).setOnClickListener(this);
        rootView.findViewById(R.id.settings_rate).setOnClickListener(this);
        rootView.findViewById(R.id.settings_about).setOnClickListener(this);
        rootView.findViewById(R.id.settings_more_apps).setOnClickListener(this);
        rootView.findViewById(R.id.settings_reset).setOnClickListener(this);
        // The stored unit index picks the label from unit_array, so it has to lie within that
        // array's bounds.
        selectedIndex = SettingsStorage.getUnit(requireContext());
        valueText = rootView.findViewById(R.id.settings_units_value);
        valueText.setText(getResources().getStringArray(R.array.unit_array)[selectedIndex]);
        scrollView = rootView.findViewById(R.id.settings_scroll);
        speedAlertSwitch = rootView.findViewById(R.id.settings_switch_night_mode);
        // The listener is attached before refreshValues sets the stored state. onSpeedAlertToggled
        // ignores that programmatic change because the switch is not pressed at that moment.
        speedAlertSwitch.setOnCheckedChangeListener(this::onSpeedAlertToggled);
        refreshValues();
        updateIntervalSpinner = rootView.findViewById(R.id.settings_update_interval);
        int updateInterval = SettingsStorage.getUpdateInterval(requireContext());
        SharedPreferences sharedPreferences = requireContext().getSharedPreferences("pl.zenteno.android.speedometer2", Context.MODE_PRIVATE);
        // The spinner is disabled when the updates flag is stored as true. It stays enabled when
        // the key is absent or false.
        if (sharedPreferences.contains("pl.zenteno.android.speedometer2.KEY_UPDATES_ON"))
            updateIntervalSpinner.setEnabled(!sharedPreferences.getBoolean("pl.zenteno.android.speedometer2.KEY_UPDATES_ON", false));
        // Spinner positions start at 0 while stored intervals start at 1. A stored 1 selects
        // position 0, and picking position 2 stores 3.
        updateIntervalSpinner.setSelection(updateInterval - 1);
        updateIntervalSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                SettingsStorage.setUpdateInterval(requireContext(), position + 1);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        SwitchCompat orientationSwitch = rootView.findViewById(R.id.settings_switch_landscape);
        // Any stored orientation other than -1 (SCREEN_ORIENTATION_UNSPECIFIED) counts as locked,
        // matching what applyOrientationLock stores when the switch is off.
        if (SettingsStorage.getOrientation(requireContext()) != -1) {
            orientationSwitch.setChecked(true);
        }
        // The listener is attached after the stored state is restored, so setChecked above does
        // not re-run applyOrientationLock.
        orientationSwitch.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            applyOrientationLock(orientationSwitch);
        });
    }

    private void onSpeedAlertToggled(CompoundButton button, boolean checked) {
        // isPressed separates a user tap from setChecked calls made by refreshValues. Only a tap
        // stores the new state and notifies the host.
        if (button.isPressed()) {
            SettingsStorage.setSpeedAlertEnabled(requireContext(), checked);
            postEvent(new SettingsEvent(108));
        }
    }


    /**
     * Locks to the sensor-driven variant of the current orientation. Landscape gives
     * SENSOR_LANDSCAPE, and portrait or undefined gives SENSOR_PORTRAIT. Unchecking restores
     * UNSPECIFIED. The same value is applied to the activity and stored, so bindViews can read it
     * back later.
     */
    public final void applyOrientationLock(SwitchCompat sw) {
        final boolean isChecked = sw.isChecked();
        int orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        final Resources res = getResources();
        final int currentOrientation = res.getConfiguration().orientation;
        if (isChecked) {
            switch (currentOrientation) {
                case Configuration.ORIENTATION_LANDSCAPE:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
                    break;
                default:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
                    break;
            }
        }
        requireActivity().setRequestedOrientation(orientation);
        SettingsStorage.setOrientation(requireContext(), orientation);
    }

    /**
     * Shows the alert limit in the current unit rounded to one decimal and syncs the switch with
     * the stored flag. It runs at bind time and whenever onStateChanged asks for an update.
     */
    public final void refreshValues() {
        ((CustomTextView) rootView.findViewById(R.id.settings_custom_value)).setText(String.valueOf(speedAlertLimitInUnit(1)));
        speedAlertSwitch.setChecked(SettingsStorage.isSpeedAlertEnabled(requireContext()));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.settings_about:
                openAbout();
                break;
            case R.id.settings_brightness:
                showBrightnessDialog();
                break;
            case R.id.settings_custom:
                showCustomValueDialog();
                break;
            case R.id.settings_gps:
                // Only the GPS row records a tracker event before posting its command to the host.
                ScreenTracker.trackEvent(requireContext(), "ustawienia", "", "zezwolenie", "");
                postEvent(new SettingsEvent(105));
                break;
            case R.id.settings_more_apps:
                openStore(1);
                break;
            case R.id.settings_rate:
                openStore(0);
                break;
            case R.id.settings_reset:
                showResetDialog();
                break;
            case R.id.settings_theme:
                showThemeDialog();
                break;
            case R.id.settings_units:
                showUnitDialog();
                break;
            default:
                // do nothing
        }
    }

    /**
     * Drops the event silently when no host is attached, for example after onDetach.
     */
    public final void postEvent(SettingsEvent event) {
        if (listener != null) {
            listener.onCommand(event);
        }
    }

    /**
     * Lists the app_theme entries with position 0 preselected, whatever theme is stored. Picking
     * an entry sends its position to the host and closes the dialog.
     */
    public final void showThemeDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity(), R.style.Dialog);
        builder.setSingleChoiceItems(
                new OptionsAdapter(requireContext(), getResources().getStringArray(R.array.app_theme),
                        new int[]{}),
                0, this::onThemeSelected);
        builder.setCancelable(true);
        builder.create().show();
    }

    private void onThemeSelected(DialogInterface dialogInterface, int position) {
        postEvent(new SettingsEvent(107, position));
        dialogInterface.cancel();
    }

    /**
     * Only the positive button clears traces and notifies the host. Cancel or back leaves
     * everything unchanged.
     */
    public final void showResetDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity(), R.style.Dialog);
        builder.setTitle(getString(R.string.dialog_reset));
        builder.setMessage(getString(R.string.dialog_reset_message));
        builder.setCancelable(true)
                .setPositiveButton(getString(android.R.string.yes), this::onResetConfirmed)
                .setNegativeButton(getString(android.R.string.cancel), SettingsFragment::cancelDialog);
        builder.create().show();
    }

    private void onResetConfirmed(DialogInterface dialog, int which) {
        AnalyticsTracker.deleteAllTraces(getContext());
        postEvent(new SettingsEvent(109));
    }

    public static void cancelDialog(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    /**
     * Edits the speed alert limit in the current unit. The field starts with the stored limit
     * rounded to two decimals. OK stays disabled until the text passes SpeedCalculator.isValid,
     * and onCustomValueEntered then converts and stores the value.
     */
    public final void showCustomValueDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity(), R.style.Dialog);
        builder.setTitle(getString(R.string.dialog_custom_value) + "(" + getResources().getStringArray(R.array.unit_array)[SettingsStorage.getUnit(getContext())] + ")");

        View v = LayoutInflater.from(getContext()).inflate(R.layout.dialog_custom, null);
        builder.setView(v);
        final EditText customValueEdit = v.findViewById(R.id.dialog_custom_value_edit);
        TextInputLayout til = v.findViewById(R.id.dialog_custom_value_layout);
        til.setHint(getString(R.string.customValueHint));
        customValueEdit.setText(String.valueOf(speedAlertLimitInUnit(2)));
        builder.setCancelable(true)
                .setPositiveButton(getString(android.R.string.ok), (dialog, which) -> onCustomValueEntered(customValueEdit, dialog, which))
                .setNegativeButton(getString(android.R.string.cancel), SettingsFragment::cancelCustomDialog);
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
        // getButton only returns the button once the dialog has been shown, so OK is disabled
        // after show(). The prefilled value leaves OK off until the user edits the text.
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
        customValueEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // do nothing
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // do nothing
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty and invalid text both disable OK and show the same error. Only valid text
                // enables OK and clears the error.
                if (TextUtils.isEmpty(s)) {
                    alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                    til.setError(getString(R.string.dialog_custom_error));
                } else {
                    if (SpeedCalculator.isValid(3, 2, s.toString())) {
                        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
                        til.setError(null);
                    } else {
                        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                        til.setError(getString(R.string.dialog_custom_error));
                    }
                }
            }
        });
    }

    /**
     * Converts the stored limit from its base unit into the selected unit and rounds it to the
     * given number of decimals. If reading or converting throws, the stored limit is reset to a
     * fixed default and the same computation runs again, so a bad stored value is replaced rather
     * than shown.
     */
    public final double speedAlertLimitInUnit(int precision) {
        try {
            return SpeedCalculator.round(SpeedCalculator.convertSpeed(SettingsStorage.getSpeedAlertLimit(requireContext()), SettingsStorage.getUnit(getContext())), precision);
        } catch (Exception ignored) {
            SettingsStorage.setSpeedAlertLimit(requireContext(), 16.67f);
            // A second failure here is not caught and propagates to the caller.
            return SpeedCalculator.round(SpeedCalculator.convertSpeed(SettingsStorage.getSpeedAlertLimit(requireContext()), SettingsStorage.getUnit(getContext())), precision);
        }
    }

    /**
     * Parses the trimmed text as a float, which the dialog's validator has already accepted. It
     * converts the value from the displayed unit to the base unit, stores it, and also switches
     * the alert on so the new limit takes effect at once.
     */
    private void onCustomValueEntered(EditText customValueEdit, DialogInterface dialogInterface, int which) {
        double customValue = Float.parseFloat(customValueEdit.getText().toString().trim());
        customValue = SpeedCalculator.toBase(customValue, SettingsStorage.getUnit(getContext()));
        SettingsStorage.setSpeedAlertEnabled(requireContext(), true);
        SettingsStorage.setSpeedAlertLimit(requireContext(), (float) customValue);
        postEvent(new SettingsEvent(108));
    }


    public static void cancelCustomDialog(DialogInterface dialogInterface, int which) {
        dialogInterface.cancel();
    }

    /**
     * The radio list updates selectedIndex immediately, but only OK saves it. Cancel and back both
     * go through the cancel listener, which reloads the stored index so the next opening shows the
     * saved unit.
     */
    public final void showUnitDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity(), R.style.Dialog);
        builder.setTitle(R.string.dialog_units);
        final int checkedItem = selectedIndex;
        // The list starts on the current selectedIndex, which bindViews or the last confirm or
        // cancel left in sync with storage.
        builder.setSingleChoiceItems(R.array.unit_array, checkedItem, this::onUnitSelected);
        builder.setPositiveButton(android.R.string.ok, this::onUnitConfirmed)
                .setNegativeButton(android.R.string.cancel, SettingsFragment::cancelUnitDialog);
        builder.setOnCancelListener(this::loadSelectedUnit);
        builder.create().show();
    }

    private void onUnitSelected(DialogInterface dialogInterface, int which) {
        selectedIndex = which;
    }

    public static void cancelUnitDialog(DialogInterface dialogInterface, int which) {
        dialogInterface.cancel();
    }

    /**
     * Saves the chosen index, updates the row label from unit_array, and notifies the host.
     */
    private void onUnitConfirmed(DialogInterface dialogInterface, int which) {
        SettingsStorage.setUnit(requireContext(), selectedIndex);
        valueText.setText(getResources().getStringArray(R.array.unit_array)[selectedIndex]);
        postEvent(new SettingsEvent(108));
    }

    private void loadSelectedUnit(DialogInterface dialogInterface) {
        selectedIndex = SettingsStorage.getUnit(getContext());
    }

    /**
     * Seek bar progress maps to window brightness as progress/10, so 7 gives 0.7. A stored
     * negative value means automatic and shows as a checked box with the bar disabled at 5.
     * Dragging previews the brightness on the activity window, and releasing also stores it.
     */
    public final void showBrightnessDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity(), R.style.Dialog);
        builder.setTitle(R.string.settings_display_brightness);
        View v = LayoutInflater.from(getContext()).inflate(R.layout.dialog_brightness, null);
        builder.setView(v);
        AppCompatSeekBar brightnessSeekBar = v.findViewById(R.id.brightnessSeekBar);
        CheckBox autoBrightnessCheckBox = v.findViewById(R.id.brightnessAutoCheckBox);
        // Every listener changes and reapplies this same LayoutParams object, so each
        // setAttributes call carries the latest brightness.
        WindowManager.LayoutParams params = requireActivity().getWindow().getAttributes();
        brightnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    params.screenBrightness = progress / 10f;
                    requireActivity().getWindow().setAttributes(params);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // do nothing;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                params.screenBrightness = seekBar.getProgress() / 10f;
                requireActivity().getWindow().setAttributes(params);
                SettingsStorage.setBrightness(requireContext(), seekBar.getProgress() / 10f);
            }
        });
        autoBrightnessCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            applyAutoBrightness(params, brightnessSeekBar, buttonView, isChecked);
        });
        final float brightnessValue = SettingsStorage.getBrightness(requireContext());
        // Checking the box here fires applyAutoBrightness, because its listener is already
        // attached. That call reapplies and stores -1 before the bar is disabled and set to 5.
        if (brightnessValue < 0) {
            autoBrightnessCheckBox.setChecked(true);
            brightnessSeekBar.setEnabled(false);
            brightnessSeekBar.setProgress(5);
        } else {
            // A stored 0.73 rounds to progress 7. A stored 1.5 gives 15, which is shown as 10.
            int brightness = Math.round(brightnessValue * 10);
            if (brightness > 10 || brightness < 0) {
                if (brightness > 10) {
                    brightness = 10;
                } else {
                    brightness = 1;
                }
            }
            brightnessSeekBar.setProgress(brightness);
        }
        // OK only closes the dialog, since the listeners have already applied and stored every
        // change.
        builder.setPositiveButton(android.R.string.ok, SettingsFragment::ignoreClick);
        builder.create().show();
    }

    /**
     * When checked, hands brightness back to the system with -1 and stores -1 as the automatic
     * marker. When unchecked, re-enables the bar and applies and stores its current progress, so
     * progress 5 gives 0.5.
     */
    private void applyAutoBrightness(WindowManager.LayoutParams params, AppCompatSeekBar brightnessSeekBar, CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            params.screenBrightness = -1;
            requireActivity().getWindow().setAttributes(params);
            brightnessSeekBar.setEnabled(false);
            SettingsStorage.setBrightness(requireContext(), -1);
        } else {
            brightnessSeekBar.setEnabled(true);
            params.screenBrightness = brightnessSeekBar.getProgress() / 10f;
            requireActivity().getWindow().setAttributes(params);
            SettingsStorage.setBrightness(requireContext(), brightnessSeekBar.getProgress() / 10f);
        }
    }

    public static void ignoreClick(DialogInterface dialogInterface, int which) {
        // do nothing
    }

    @Override
    public void onStateChanged(Bundle data) {
        // Ignores a null bundle and any call made while the fragment is not added, because both
        // branches touch views or resources.
        if (data != null && isAdded()) {
            if (data.containsKey("pl.zenteno.android.speedometer2.UPDATE_SETTINGS")
                    && data.getBoolean("pl.zenteno.android.speedometer2.UPDATE_SETTINGS")) {
                refreshValues();
            }
            if (data.containsKey("pl.zenteno.android.speedometer2.STATE_NAVIGATION")) {
                int state = data.getInt("pl.zenteno.android.speedometer2.STATE_NAVIGATION", 503);
                // States 501 and 502 disable the update-interval spinner and the reset row. Any
                // other state, including the default 503 used when the value is missing, enables
                // both. This can override the disable that bindViews applied from the stored
                // updates flag.
                switch (state) {
                    case 501:
                    case 502:
                        updateIntervalSpinner.setEnabled(false);
                        rootView.findViewById(R.id.settings_reset).setEnabled(false);
                        break;
                    default:
                        updateIntervalSpinner.setEnabled(true);
                        rootView.findViewById(R.id.settings_reset).setEnabled(true);
                }
            }
        }
    }


    /**
     * Opens the about screen, passing the app name and version name taken from string resources.
     */
    public final void openAbout() {
        AboutUsConnector.startAboutUsActivity(requireActivity(), getString(R.string.app_name),
                getString(R.string.app_version_name), 1, false, false);
    }

    // 0 opens this app's store page, anything else the publisher's app list
    public final void openStore(int open) {
        String packageName = requireContext().getPackageName();
        if (open == 0) {
            // The store-app URI scheme is tried first. ActivityNotFoundException means no
            // installed app handles it, so the same page is requested again as a web URL.
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
            } catch (android.content.ActivityNotFoundException anfe) {
                // If nothing can open the web URL either, this second startActivity's exception is
                // not caught.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
            }
        } else {
            // Uses the same fallback order as above for the publisher search.
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:ExampleDev")));
            } catch (android.content.ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/search?q=pub:ExampleDev")));
            }
        }
    }

}
