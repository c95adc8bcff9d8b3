package com.cytaria.drop.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import app.listeners.ActionBarHelper;
import app.listeners.ActivityTransitions;
import app.listeners.MenuDismissListener;
import app.listeners.OptionsCheckListener;
import app.listeners.OptionsClickListener;
import app.listeners.OptionsItemSelectedListener;
import app.listeners.OptionsSeekBarListener;

import com.cytaria.drop.R;

/**
 * Shows and stores the game options.
 */
public class OptionsActivity extends Activity {

	public final OptionsItemSelectedListener itemSelectedListener = new OptionsItemSelectedListener(this);

	public static final int DEFAULT_MODE = 0;

	/**
	 * Stores the values shown in the option views.
	 */
	public static void saveSettings(final OptionsActivity o) {

		// Get the current settings.
		final SharedPreferences prefs = o.getSharedPreferences("DropSettings", Context.MODE_PRIVATE);

		// Create a settings editor and store the information.
		final SharedPreferences.Editor e = prefs.edit();
		final boolean useVibrate = ((CheckBox) o.findViewById(R.id.vibrateCheckbox)).isChecked();
		final int selectedPosition = ((Spinner) o.findViewById(R.id.controlModeSpinner)).getSelectedItemPosition();
		// Spinner position 0 stores mode 2, position 1 stores mode 0, and any other position
		// stores 2. loadSettings applies the reverse mapping, so both must change together.
		final int controlMethod = selectedPosition == 0 ? 2 : (selectedPosition == 1 ? 0 : 2);
		// Progress is scaled down by 100, e.g. progress 30 stores 0.3, the same value loadSettings
		// uses as its default.
		final float tiltSensitivity = ((SeekBar) o.findViewById(R.id.senitivitySeekBar)).getProgress() / 100.0f;
		e.putBoolean("useVibration", useVibrate);
		e.putInt("controlMode", controlMethod);
		e.putFloat("tiltSensitivity", tiltSensitivity);

		// Commit the write.
		e.apply();
	}

	/**
	 * Shows the stored settings in the option views.
	 */
	public final void loadSettings() {

		// Get the current settings.
		final SharedPreferences prefs = getSharedPreferences("DropSettings", Context.MODE_PRIVATE);

		// Get the desired preferences.
		final boolean useVibrate = prefs.getBoolean("useVibration", true);
		// With nothing stored, vibration is on, mode 2 shows as spinner position 0, and
		// sensitivity 0.3 shows as progress 30.
		final int controlMode = prefs.getInt("controlMode", 2);
		final float tiltSensitivity = prefs.getFloat("tiltSensitivity", 0.3f);

		// Apply the desired preferences.
		((CheckBox) findViewById(R.id.vibrateCheckbox)).setChecked(useVibrate);

		// Set the initial value for the spinner.
		Spinner s = (Spinner) findViewById(R.id.controlModeSpinner);
		// This reverses the mapping in saveSettings. Any mode other than 0 or 2 falls back to
		// position 0.
		if (controlMode == 2) {
			s.setSelection(0);
		}
		else if (controlMode == 0) {
			s.setSelection(1);
		}
		else {
			s.setSelection(0);
		}
		((SeekBar) findViewById(R.id.senitivitySeekBar)).setProgress((int) (tiltSensitivity * 100));

		// Set the version number.
		((TextView) findViewById(R.id.versionLabel)).setText("Version: 1.9.3");
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public final void onCreate(final Bundle savedInstanceState) {

		// Let the base class do its setup.
		super.onCreate(savedInstanceState);
		// The layout must be set before loadSettings and every findViewById below. Settings are
		// loaded before the listeners are attached, so the initial values do not reach them.
		setContentView(R.layout.options);

		// The action bar is only configured from API 18 on, and getActionBar can return null when
		// the theme has none.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
			ActionBar ab = getActionBar();
			if (ab != null) {
				ActionBarHelper.setCloseIcon(ab);
				ab.setDisplayHomeAsUpEnabled(true);
			}
		}

		// Load settings from the prefs store.
		loadSettings();

		// Initialize custom event listeners.
		((CheckBox) findViewById(R.id.vibrateCheckbox)).setOnCheckedChangeListener(new OptionsCheckListener(this));
		((Spinner) findViewById(R.id.controlModeSpinner)).setOnItemSelectedListener(itemSelectedListener);

		final SeekBar sb = (SeekBar) findViewById(R.id.senitivitySeekBar);
		sb.setOnSeekBarChangeListener(new OptionsSeekBarListener(this));

		// Register UI event handlers.
		findViewById(R.id.howToPlayButton).setOnClickListener(new OptionsClickListener(this, 0));
		((Button) findViewById(R.id.clearHighScoreButton)).setOnClickListener(new OptionsClickListener(this, 1));
		// Only this button is null-checked, so the layout may leave it out.
		final View resetTiltButton = (Button) findViewById(R.id.resetSensorTiltButton);
		if (resetTiltButton != null) {
			resetTiltButton.setOnClickListener(new OptionsClickListener(this, 2));
		}

		// Privacy button.
		findViewById(R.id.privacyButton).setOnClickListener(new MenuDismissListener(this, 1));
	}

	@Override
	public final boolean onCreateOptionsMenu(final Menu menu) {
		// The two items onOptionsItemSelected opens.
		menu.add(Menu.NONE, 1, Menu.NONE, R.string.menu_profiling);
		menu.add(Menu.NONE, 2, Menu.NONE, R.string.menu_debug);
		return true;
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
	 */
	@Override
	public final boolean onOptionsItemSelected(final MenuItem item) {

		// Examine the item that has been selected.
		switch (item.getItemId()) {
		// Ids 1 and 2 open other screens and any other id closes this one. True is returned for
		// every item, so none is passed on to the base class.
		case 1:

			// Open the ProfilingActivity.
			final Intent newIntent = new Intent(this, ProfilingActivity.class);
			startActivity(newIntent);
			break;

		case 2:

			// Open the DebugActivity.
			final Intent debugIntent = new Intent(this, DebugActivity.class);
			startActivity(debugIntent);
			break;

		default:

			// Any other item closes the options.
			onBackPressed();
			break;
		}

		// Return success.
		return true;
	}

	@Override
	public final void onPause() {

		// The exit animation is set only when finishing, and before super.onPause. API 34 and
		// later go through ActivityTransitions instead of overridePendingTransition.
		if (isFinishing()) {
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
				ActivityTransitions.applyTransitionOptions(this);
			} else {
				overridePendingTransition(R.anim.appear_behind, R.anim.pop_down);
			}
		}
		super.onPause();
	}

	@Override
	public final void onResume() {

		// Reload the settings, then let the base class resume.
		loadSettings();
		// Settings are read again on every resume, so the views show stored values after returning
		// from another screen. Listeners are attached by then, so setting the views here can
		// notify them.
		super.onResume();
	}
}
