/*
 * Handles clicks on the debug and profiling screens, with the action fixed at construction
 * choosing the branch, so one class serves several buttons. Action 0 reads the tuning fields of a
 * DebugActivity into the DropSettings preferences and starts the game; action 1 copies a numbered
 * StageConfig preset into the same keys and refreshes the screen. Any other value reads two
 * extension checkboxes of a ProfilingActivity and starts the game for a result. The activity
 * passed in must match the branch, since each branch casts it to the type that branch needs.
 */
package app.listeners;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import app.drop.StageConfig;
import com.cytaria.drop.R;
import com.cytaria.drop.activities.DebugActivity;
import com.cytaria.drop.activities.OpenGLDropActivity;
import com.cytaria.drop.activities.ProfilingActivity;

/** Three debug screen controls, selected via the shared {@code action}. */
public final class DebugButtonListener implements View.OnClickListener {

	/**
	 * Picks the onClick branch; 0 and 1 are named cases and every other value takes the default
	 * branch.
	 */
	public final int action;
	public final Activity activity;

	public DebugButtonListener(Activity activity, int action) {
		this.action = action;
		this.activity = activity;
	}

	/** Dispatches on {@code action}; each branch handles one button. */
	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View v) {
		Activity activity = this.activity;
		int action = this.action;
		switch (action) {
		default: {
			// Any action other than 0 or 1 lands here; the cast throws ClassCastException unless
			// the listener was built with a ProfilingActivity.
			ProfilingActivity profilingActivity = (ProfilingActivity) activity;
			RadioGroup renderMethod = (RadioGroup) profilingActivity.findViewById(R.id.renderMethod);
			Intent playGameIntent = new Intent(v.getContext(), OpenGLDropActivity.class);
			boolean enableVBOExtension = ((CheckBox) profilingActivity.findViewById(R.id.enableVBOExtension)).isChecked();
			boolean enableDrawTextureExtension = ((CheckBox) profilingActivity.findViewById(R.id.enableDrawTextureExtension)).isChecked();
			SharedPreferences settings = profilingActivity.getSharedPreferences("DropSettings", Context.MODE_PRIVATE);
			SharedPreferences.Editor settingsEditor = settings.edit();
			settingsEditor.putBoolean("canUseVBO", enableVBOExtension);
			settingsEditor.putBoolean("canUseDrawTexture", enableDrawTextureExtension);
			// commit writes synchronously, so both flags are on disk before the game activity is
			// launched.
			settingsEditor.commit();
			// Request code 0, so the result comes back to the profiling activity's
			// onActivityResult.
			profilingActivity.startActivityForResult(playGameIntent, 0);
			break;
		}
		case 0: {
			Intent playGameIntent = new Intent(v.getContext(), OpenGLDropActivity.class);
			// With CLEAR_TOP and SINGLE_TOP, a game activity already in the task has the
			// activities above it cleared and receives this intent instead of being recreated.
			playGameIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			playGameIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			DebugActivity debugActivity = (DebugActivity) activity;
			// These five fields are parsed before the editor is opened; a non-integer entry throws
			// NumberFormatException and nothing from this click is saved.
			int scrollSpeed = Integer.parseInt(((EditText) debugActivity.findViewById(R.id.scrollSpeed)).getText()
					.toString());
			int yAccel = Integer.parseInt(((EditText) debugActivity.findViewById(R.id.yAccel)).getText().toString());
			int yMaxSpeed = Integer.parseInt(((EditText) debugActivity.findViewById(R.id.yMaxSpeed)).getText().toString());
			int xAccel = Integer.parseInt(((EditText) debugActivity.findViewById(R.id.xAccel)).getText().toString());
			int xMaxSpeed = Integer.parseInt(((EditText) debugActivity.findViewById(R.id.xMaxSpeed)).getText().toString());

			SharedPreferences settings = debugActivity.getSharedPreferences("DropSettings", Context.MODE_PRIVATE);
			SharedPreferences.Editor settingsEditor = settings.edit();
			settingsEditor.putBoolean("testModeMainSettings",
					((CheckBox) debugActivity.findViewById(R.id.testMainSettingsCheckBox)).isChecked());

			settingsEditor.putBoolean("testModeDropSettings",
					((CheckBox) debugActivity.findViewById(R.id.testDropSettingsCheckBox)).isChecked());

			settingsEditor.putBoolean("godMode",
					((CheckBox) debugActivity.findViewById(R.id.godCheckBox)).isChecked());

			// The remaining fields are parsed while the editor is being filled; a parse failure
			// here also throws before commit, so the staged values are discarded.
			settingsEditor.putInt("movingAverageValue",
					Integer.parseInt(((EditText) debugActivity.findViewById(R.id.movingAverageCount)).getText()
							.toString()));
			settingsEditor.putFloat("sensorCutoffX",
					Float.parseFloat(((EditText) debugActivity.findViewById(R.id.sensorCutoffX)).getText()
							.toString()));
			settingsEditor.putFloat("inAirBreak",
					Float.parseFloat(((EditText) debugActivity.findViewById(R.id.inAirBreak)).getText()
							.toString()));
			settingsEditor.putFloat("inAirMemory",
					Float.parseFloat(((EditText) debugActivity.findViewById(R.id.inAirMemory)).getText()
							.toString()));
			settingsEditor.putFloat("tiltAccelFactor",
					Float.parseFloat(((EditText) debugActivity.findViewById(R.id.tiltAccelFactor)).getText()
							.toString()));
			settingsEditor.putFloat("tiltAccelDiffFactor",
					Float.parseFloat(((EditText) debugActivity.findViewById(R.id.tiltAccelDiffFactor)).getText()
							.toString()));

			settingsEditor.putFloat(
					"gameSpeed",
					Float.parseFloat(((EditText) debugActivity.findViewById(R.id.gameSpeed)).getText()
							.toString()));
			settingsEditor.putInt("yAcceleration", yAccel);
			settingsEditor.putInt("yMaxSpeed", yMaxSpeed);
			settingsEditor.putInt("xAcceleration", xAccel);
			settingsEditor.putInt("xMaxSpeed", xMaxSpeed);
			settingsEditor.putInt("scrollSpeed", scrollSpeed);

			settingsEditor.putInt(
					"platformHeight",
					Integer.parseInt(((EditText) debugActivity.findViewById(R.id.platformHeight)).getText()
							.toString()));
			settingsEditor.putFloat("xBounce",
					Float.parseFloat(((EditText) debugActivity.findViewById(R.id.xBounce)).getText().toString()));
			settingsEditor.putFloat("yBounce",
					Float.parseFloat(((EditText) debugActivity.findViewById(R.id.yBounce)).getText().toString()));

			// Synchronous write, so every value is stored before the game activity starts.
			settingsEditor.commit();
			debugActivity.startActivity(playGameIntent);
			break;
		}
		case 1: {
			StageConfig[] presets = StageConfig.createStages();
			DebugActivity debugActivity = (DebugActivity) activity;
			// The text of this view is used as an index into the presets; a non-integer or
			// out-of-range value throws before anything is written.
			StageConfig preset = presets[Integer.parseInt(((TextView) debugActivity.findViewById(R.id.loadSettingsTextView))
					.getText().toString())];
			SharedPreferences settings = debugActivity.getSharedPreferences("DropSettings", Context.MODE_PRIVATE);
			SharedPreferences.Editor settingsEditor = settings.edit();
			settingsEditor.putInt("yAcceleration", preset.width);
			settingsEditor.putInt("yMaxSpeed", preset.height);
			settingsEditor.putInt("xAcceleration", preset.duration);
			settingsEditor.putInt("xMaxSpeed", preset.delay);
			// scrollSpeed gets the preset's angle with its sign flipped, e.g. an angle of 5 stores
			// -5.
			settingsEditor.putInt("scrollSpeed", -preset.angle);
			settingsEditor.putInt("platformHeight", preset.radius);
			settingsEditor.putFloat("xBounce", preset.bounce);
			settingsEditor.putFloat("yBounce", preset.friction);
			// apply updates the in-memory preferences at once and writes to disk in the
			// background, so the new values are already visible through this SharedPreferences
			// object when populateSettingsViews is called.
			settingsEditor.apply();

			debugActivity.populateSettingsViews();
			break;
		}
		}
	}
}
