/*
 * Runs the app's settings screen. It fills its controls from values read through SettingsPrefs and
 * a private shared-preferences file, and writes each user change straight back to storage. Changes
 * the host must react to are sent as NavCommand objects through the listener captured in onAttach
 * and cleared in onDetach, so commands raised while detached are dropped. onClick opens the
 * brightness, calibration, language, theme and reset dialogs on demand. The host pushes state back
 * through onStateUpdate, which re-reads calibration values and enables or disables controls.
 */
package pl.zenteno.android.speedometer2.fragments;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.SwitchCompat;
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
import android.widget.SeekBar;

import pl.zenteno.android.aboutUs.AboutUsConnector;
import pl.zenteno.android.speedometer2.R;
import pl.zenteno.android.speedometer2.views.CustomTextView;

import unnamed.ThemeChoiceAdapter;
import unnamed.DataResetter;
import unnamed.AppLog;
import unnamed.FragmentInteractionListener;
import unnamed.SettingsCallbacks;
import unnamed.SpeedConverter;
import unnamed.SettingsPrefs;
import unnamed.NavCommand;

public class SettingsFragment extends Fragment implements View.OnClickListener, SettingsCallbacks
{
	private static final String TAG = AppLog.makeTag(SettingsFragment.class);

	/**
	 * Assigned in onCreateView; initViews, refreshValues and onStateUpdate all look up views
	 * through it, so none of them may run before the view is created.
	 */
	private View rootView;
	private FragmentInteractionListener listener;
	private CustomTextView languageLabel;
	private SwitchCompat toggleSwitch;
	private AppCompatSpinner intervalSpinner;
	/**
	 * Holds the language dialog's pending choice; it is loaded from storage in initViews and
	 * restored from storage when that dialog is cancelled.
	 */
	private int languageIndex;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Inflate the layout for this fragment
		rootView = inflater.inflate(R.layout.fragment_settings, container, false);

		// Must follow the inflate call, because every lookup in initViews goes through rootView.
		initViews();

		return rootView;
	}

	private void initViews()
	{
		rootView.findViewById(R.id.btn_back).setOnClickListener(this);
		rootView.findViewById(R.id.btn_language).setOnClickListener(this);
		rootView.findViewById(R.id.btn_theme_chooser).setOnClickListener(this);
		rootView.findViewById(R.id.btn_calibration).setOnClickListener(this);
		rootView.findViewById(R.id.btn_brightness).setOnClickListener(this);
		rootView.findViewById(R.id.ad_view_container).setOnClickListener(this);
		rootView.findViewById(R.id.btn_about_us).setOnClickListener(this);
		rootView.findViewById(R.id.btn_other_apps).setOnClickListener(this);
		rootView.findViewById(R.id.btn_clear_data).setOnClickListener(this);

		// The stored value is used directly as an index into arrays_languages, so it must lie
		// within that array's bounds or the label lookup throws.
		languageIndex = SettingsPrefs.getLanguage(getContext());
		languageLabel = (CustomTextView) rootView.findViewById(R.id.vValueLanguage);
		languageLabel.setText(getResources().getStringArray(R.array.arrays_languages)[languageIndex]);
		toggleSwitch = (SwitchCompat) rootView.findViewById(R.id.tv_sw_use_slider);
		toggleSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				// setChecked also fires this listener, for example from refreshValues. The
				// isPressed test limits the write and the 108 command to real user taps, so a
				// refresh does not rewrite the preference and notify the host.
				if (buttonView.isPressed())
				{
					SettingsPrefs.setCalibrationEnabled(getContext(), isChecked);
					notifyListener(new NavCommand(108));
				}
			}
		});

		// Has to come after toggleSwitch is assigned, since refreshValues calls setChecked on it.
		refreshValues();

		intervalSpinner = (AppCompatSpinner) rootView.findViewById(R.id.spinner_updates);
		int interval = SettingsPrefs.getUpdateInterval(getContext());
		// The flag is read straight from the preferences file. The spinner is disabled only when
		// the key exists and is true; with the key absent it keeps its default enabled state.
		SharedPreferences prefs = getContext().getSharedPreferences("pl.zenteno.android.speedometer2", Context.MODE_PRIVATE);

		if (prefs.contains("pl.zenteno.android.speedometer2.KEY_UPDATES_ON"))
		{
			boolean gpsOn = prefs.getBoolean("pl.zenteno.android.speedometer2.KEY_UPDATES_ON", false);
			intervalSpinner.setEnabled(!gpsOn);
		}

		// Stored intervals are one-based and spinner positions zero-based: a stored 1 selects
		// position 0, and the listener adds 1 back when it saves.
		intervalSpinner.setSelection(interval - 1);
		intervalSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
				SettingsPrefs.setUpdateInterval(getContext(), position + 1);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{

			}
		});

		final SwitchCompat orientationSwitch = (SwitchCompat) rootView.findViewById(R.id.tv_sw_orientation);
		int orientation = SettingsPrefs.getOrientation(getContext());

		// A stored -1, the value of SCREEN_ORIENTATION_UNSPECIFIED written when the lock is off,
		// leaves the switch off; any other value turns it on. The switch is set before its
		// listener is attached, so restoring it does not call applyOrientation.
		if (orientation != -1)
		{
			orientationSwitch.setChecked(true);
		}

		orientationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				applyOrientation(orientationSwitch);
			}
		});
	}

	/**
	 * When the switch is on, it locks to the sensor variant of the current orientation. A
	 * landscape configuration gives SENSOR_LANDSCAPE, letting the device flip between both
	 * landscapes; portrait or any other configuration gives SENSOR_PORTRAIT. When off, it requests
	 * UNSPECIFIED. The result is applied to the activity at once and then stored.
	 */
	private void applyOrientation(SwitchCompat orientationSwitch)
	{
		int orientation;
		int currentRotation = getResources().getConfiguration().orientation;

		if (orientationSwitch.isChecked())
		{
			switch (currentRotation)
			{
				case Configuration.ORIENTATION_LANDSCAPE:
					orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
					break;
				default:
					orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
					break;
			}
		}
		else
		{
			orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
		}

		getActivity().setRequestedOrientation(orientation);
		SettingsPrefs.setOrientation(getContext(), orientation);
	}

	private void notifyListener(NavCommand com)
	{
		if (listener != null)
		{
			listener.onFragmentInteraction(com);
		}
	}

	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);

		// Attaching to a host that does not implement FragmentInteractionListener fails
		// immediately instead of later on first use.
		if (context instanceof FragmentInteractionListener)
		{
			this.listener = (FragmentInteractionListener) context;
		}
		else
		{
			throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
		}
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
		// Clearing the reference makes notifyListener ignore any dialog callbacks that fire after
		// detachment.
		this.listener = null;
	}

	@Override
	public void onClick(View v)
	{
		// Each case maps to a button registered in initViews; any other id is ignored.
		switch (v.getId())
		{
			case R.id.btn_about_us:
				AboutUsConnector.startAboutUsActivity(getActivity(), getString(R.string.about_zenteno_copyright), "2.0.20", 29, true, true, getString(R.string.e_mail), "");
				break;
			case R.id.btn_brightness:
				showBrightnessDialog();
				break;
			case R.id.btn_calibration:
				showCalibrationDialog();
				break;
			case R.id.btn_theme_chooser:
				showThemeDialog();
				break;
			case R.id.btn_language:
				showLanguageDialog();
				break;
			case R.id.btn_clear_data:
				confirmReset();
				break;
			case R.id.btn_back:
				notifyListener(new NavCommand(105));
				break;
			case R.id.btn_other_apps:
				// Mode 1 opens a publisher search, and mode 0 (the ad container) opens this app's
				// own details page.
				openStore(1);
				break;
			case R.id.ad_view_container:
				openStore(0);
				break;
			default:
				break;
		}
	}

	private void confirmReset()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.Theme_AlertDialog);
		builder.setTitle(getString(R.string.reset_app));
		builder.setMessage(getString(R.string.reset_message));
		builder
				.setCancelable(true)

				.setPositiveButton(getString(android.R.string.yes), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// Stored data is reset first, then 109 is sent so the host can react to
						// the cleared state.
						DataResetter.resetData(getContext());
						notifyListener(new NavCommand(109));
					}
				})

				.setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						dialog.cancel();
					}
				});

		AlertDialog alert = builder.create();
		alert.show();
	}

	private void showBrightnessDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.Theme_AlertDialog);

		builder.setTitle(R.string.brightness);
		View contentView = LayoutInflater.from(getContext()).inflate(R.layout.layout_brightness_dialog, null);
		builder.setView(contentView);

		// This is the activity window's attributes object. Every handler below mutates it and
		// reapplies it with setAttributes, so each change shows on screen at once.
		final WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
		final AppCompatSeekBar seekBar = (AppCompatSeekBar) contentView.findViewById(R.id.seekBar_brightness);
		final CheckBox checkBox = (CheckBox) contentView.findViewById(R.id.cb_brightness);
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				if (fromUser)
				{
					// Progress runs from 0 to 10 and maps to brightness progress/10, so 7 gives
					// 0.7. Only user moves are applied, so the setProgress calls made while the
					// dialog is set up leave the window alone.
					params.screenBrightness = (float) progress / 10;
					getActivity().getWindow().setAttributes(params);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{
				// While dragging, only the window changes; the value is stored once, when the user
				// lets go.
				params.screenBrightness = (float) seekBar.getProgress() / 10;
				getActivity().getWindow().setAttributes(params);
				SettingsPrefs.setBrightness(getContext(), (float) seekBar.getProgress() / 10);
			}
		});

		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				if (isChecked)
				{
					// -1 hands brightness back to the system default, which is also how a stored
					// negative value is read when the dialog opens.
					params.screenBrightness = -1;
					getActivity().getWindow().setAttributes(params);
					seekBar.setEnabled(false);
					SettingsPrefs.setBrightness(getContext(), -1f);
				}
				else
				{
					seekBar.setEnabled(true);
					params.screenBrightness = (float) seekBar.getProgress() / 10;
					getActivity().getWindow().setAttributes(params);
					SettingsPrefs.setBrightness(getContext(), (float) seekBar.getProgress() / 10);
				}
			}
		});

		// The listeners are attached before these initial values are set. A stored negative value
		// therefore fires the checkbox listener, which reapplies -1 to the window and stores -1
		// again, and the following setProgress(5) is ignored because it is not from the user.
		float value = SettingsPrefs.getBrightness(getContext());

		if (value < 0)
		{
			checkBox.setChecked(true);
			seekBar.setEnabled(false);
			seekBar.setProgress(5);
		}
		else
		{
			// The stored value is scaled back to progress steps, so 0.46 rounds to 5; any result
			// from 0 to 10 is applied.
			int sel = Math.round(value * 10);
			if (sel <= 10 && sel >= 0)
			{
				seekBar.setProgress(sel);
			}
			else if (sel == 10)
			{
				seekBar.setProgress(10);
			}
			else if (sel < 0)
			{
				seekBar.setProgress(1);
			}
		}

		// Every change is already applied and stored as the user moves the controls, so OK only
		// closes the dialog.
		builder.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
					}
				});

		AlertDialog alert = builder.create();
		alert.show();
	}

	private void openStore(int mode)
	{
		String appName = getContext().getPackageName();
		if (mode == 0)
		{
			// The market scheme is tried first; if no activity can handle it, the same page is
			// opened through a web address.
			try
			{
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appName)));
			}
			catch (ActivityNotFoundException anfe)
			{
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appName)));
			}
		}
		else
		{
			try
			{
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:ExampleDeveloper")));
			}
			catch (ActivityNotFoundException anfe)
			{
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/search?q=pub:ExampleDeveloper")));
			}
		}
	}

	private void showCalibrationDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.Theme_AlertDialog);
		// The stored language index is shown in the title and is also passed to SpeedConverter as
		// the unit argument, both here and in getCalibratedValue.
		builder.setTitle(getString(R.string.calibration) + "(" + getResources().getStringArray(R.array.arrays_languages)[SettingsPrefs.getLanguage(getContext())] + ")");

		View contentView = LayoutInflater.from(getContext()).inflate(R.layout.layout_calibration_dialog, null);
		builder.setView(contentView);
		final EditText et = (EditText) contentView.findViewById(R.id.editText_setvalue);
		final TextInputLayout til = (TextInputLayout) contentView.findViewById(R.id.tilEditInput);
		til.setHint(getString(R.string.km_message));

		// Prefills the field with the stored calibration, converted for display and rounded with 2
		// as the round argument.
		et.setText(String.valueOf(getCalibratedValue(2)));

		builder
				.setCancelable(true)
				.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// The entered number is converted back with fromUnit before it is stored.
						// Saving also enables calibration and sends 108, so the host can pick up
						// the new value.
						float lang = Float.parseFloat(et.getText().toString().trim());
						double currentV = SpeedConverter.fromUnit(lang, SettingsPrefs.getLanguage(getContext()));
						SettingsPrefs.setCalibrationEnabled(getContext(), true);
						SettingsPrefs.setCalibration(getContext(), (float) currentV);
						notifyListener(new NavCommand(108));
					}
				})
				.setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						dialog.cancel();
					}
				});

		final AlertDialog dialog = builder.create();
		dialog.show();
		// The button can only be fetched after show(), because the dialog creates its buttons
		// then. It starts disabled, so nothing can be submitted until the text has been edited and
		// passed the check below.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);

		et.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
			{

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
			{
			}

			@Override
			public void afterTextChanged(Editable editable)
			{
				// Empty text or text rejected by isValidNumber(3, 2, ...) disables OK and shows
				// the error; accepted text enables OK and clears the error.
				if (TextUtils.isEmpty(editable))
				{
					dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
					til.setError(getString(R.string.invalid_value));
				}
				else if (SpeedConverter.isValidNumber(3, 2, editable.toString()))
				{
					dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
					til.setError(null);
				}
				else
				{
					dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
					til.setError(getString(R.string.invalid_value));
				}
			}
		});
	}

	/**
	 * Converts the stored calibration with the stored language index and rounds with the given
	 * argument. If either step throws, it stores 16.67 as the calibration and repeats both steps;
	 * a second failure is not caught.
	 */
	private double getCalibratedValue(int unit)
	{
		double val;
		try
		{
			val = SpeedConverter.toUnit(SettingsPrefs.getCalibration(getContext()), SettingsPrefs.getLanguage(getContext()));
			val = SpeedConverter.round(val, unit);
		}
		catch (Exception e)
		{
			SettingsPrefs.setCalibration(getContext(), 16.67f);
			val = SpeedConverter.toUnit(SettingsPrefs.getCalibration(getContext()), SettingsPrefs.getLanguage(getContext()));
			val = SpeedConverter.round(val, unit);
		}

		return val;
	}

	private void showLanguageDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.Theme_AlertDialog);
		builder.setTitle(R.string.language);

		// The list opens on languageIndex, and a tap only updates that field. OK stores it,
		// relabels the row and sends 108; the Cancel button, back or an outside touch all cancel,
		// and the cancel listener restores the stored index.
		builder.setSingleChoiceItems(R.array.arrays_languages, languageIndex,
				new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						languageIndex = which;
					}
				});

		builder.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						SettingsPrefs.setLanguage(getContext(), languageIndex);
						languageLabel.setText(getResources().getStringArray(R.array.arrays_languages)[languageIndex]);
						notifyListener(new NavCommand(108));
					}
				});
		builder.setNegativeButton(android.R.string.cancel,
				new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						dialog.cancel();
					}
				});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface dialog)
			{
				languageIndex = SettingsPrefs.getLanguage(getContext());
			}
		});

		AlertDialog alert = builder.create();
		alert.show();
	}

	private void showThemeDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.Theme_AlertDialog);

		ThemeChoiceAdapter adapter = new ThemeChoiceAdapter(getContext(),
				getContext().getResources().getStringArray(R.array.choices_array_themes),
				new int[]{R.drawable.thumb_default, R.drawable.thumb_retro, R.drawable.thumb_color, R.drawable.thumb_carbon, R.drawable.thumb_ios7});

		// The list always opens with item 0 checked. Picking an item sends 107 with the chosen
		// position and closes the dialog.
		builder.setSingleChoiceItems(adapter, 0,
				new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						notifyListener(new NavCommand(107, which));
						dialog.cancel();
					}
				});
		builder.setCancelable(true);
		AlertDialog alert = builder.create();
		alert.show();
	}

	@Override
	public void onStateUpdate(Bundle bundle)
	{
		// The update is dropped when the bundle is null or the fragment is not added, since the
		// work below needs a context and resources.
		if (bundle != null && isAdded())
		{
			if (bundle.containsKey("pl.zenteno.android.speedometer2.UPDATE_SETTINGS") && bundle.getBoolean("pl.zenteno.android.speedometer2.UPDATE_SETTINGS"))
			{
				refreshValues();
			}
			if (bundle.containsKey("pl.zenteno.android.speedometer2.STATE_NAVIGATION"))
			{
				// 501 or 502 disables the interval spinner and the clear-data button; any other
				// value re-enables them, and so does 503, the value used when the key holds no
				// int.
				int navState = bundle.getInt("pl.zenteno.android.speedometer2.STATE_NAVIGATION", 503);
				if (navState == 501 || navState == 502)
				{
					intervalSpinner.setEnabled(false);
					rootView.findViewById(R.id.btn_clear_data).setEnabled(false);
				}
				else
				{
					intervalSpinner.setEnabled(true);
					rootView.findViewById(R.id.btn_clear_data).setEnabled(true);
				}
			}
		}
	}

	private void refreshValues()
	{
		CustomTextView calibrationLabel = (CustomTextView) rootView.findViewById(R.id.vValue);
		// The label rounds with 1 as the argument, while the calibration dialog uses 2.
		calibrationLabel.setText(String.valueOf(getCalibratedValue(1)));

		// This setChecked fires toggleSwitch's listener, which ignores it because the switch is
		// not pressed.
		toggleSwitch.setChecked(SettingsPrefs.isCalibrationEnabled(getContext()));
	}

}
