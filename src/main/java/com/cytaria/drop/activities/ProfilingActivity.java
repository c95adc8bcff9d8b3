/*
 * Shows the profiling screen, where two checkboxes reflect the stored extension flags and a button
 * runs a test through a listener. The checkbox states are read from the shared settings on
 * creation and again on every resume. When any started activity returns a result, dialog 0 is
 * shown. The dialog is built once with a placeholder message, and its text is rebuilt from the
 * global performance counters each time it is shown.
 */
package com.cytaria.drop.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Button;
import android.widget.CheckBox;

import app.listeners.DebugButtonListener;
import app.render.PerformanceStats;

import com.cytaria.drop.R;

/**
 * An activity designed to run performance tests and disable extensions.
 */
public class ProfilingActivity extends Activity {

	/**
	 * One listener instance, built with this activity and the value 2, handles the run-test button
	 * wired in onCreate.
	 */
	public final DebugButtonListener runTestListener = new DebugButtonListener(this, 2);

	/**
	 * Restores previous VBO and DrawTexture states.
	 * */
	public final void restoreExtensionStates() {
		final SharedPreferences prefs = getSharedPreferences("DropSettings", Context.MODE_PRIVATE);
		// Both flags default to true, so the boxes start checked when nothing is stored yet.
		final boolean vboEnabled = prefs.getBoolean("canUseVBO", true);
		final boolean drawTextureEnabled = prefs.getBoolean("canUseDrawTexture", true);
		final CheckBox vboBox = (CheckBox) findViewById(R.id.enableVBOExtension);
		final CheckBox drawTextureBox = (CheckBox) findViewById(R.id.enableDrawTextureExtension);
		vboBox.setChecked(vboEnabled);
		drawTextureBox.setChecked(drawTextureEnabled);
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	public final void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

		// Handle base class stuff.
		super.onActivityResult(requestCode, resultCode, data);

		// Display the results at this point.
		showDialog(0);
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public final void onCreate(final Bundle savedInstanceState) {

		// Let the base class do its setup.
		super.onCreate(savedInstanceState);

		// A debug activity will have a custom content view.
		setContentView(R.layout.profile);

		// Restore the original values.
		restoreExtensionStates();

		// Set the click listeners.
		final Button test = (Button) findViewById(R.id.runTest);
		test.setOnClickListener(runTestListener);
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreateDialog(int)
	 */
	@Override
	public final Dialog onCreateDialog(final int id) {

		// Only id 0 builds a dialog; any other id returns null.
		Dialog dialog = null;
		switch (id) {
		case 0:
			final StringBuilder b = new StringBuilder("No results yet.");
			final StringBuilder title = new StringBuilder("Test Results");
			// The message here is only a placeholder; onPrepareDialog replaces it before each
			// showing.
			dialog = new AlertDialog.Builder(this).setTitle(title.subSequence(0, title.length())).setPositiveButton(R.string.dialog_ok, null)
					.setMessage(b.subSequence(0, b.length() - 1)).create();
			break;
		}
		return dialog;
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onPrepareDialog(int, android.app.Dialog)
	 */
	@Override
	public final void onPrepareDialog(final int id, final Dialog d) {

		// Create a string of the appropriate size.
		switch (id) {
		case 0:
			final PerformanceStats stats = PerformanceStats.instance;

			// Counter slots follow the labels in the message below: 3 is the whole frame, 0 draw,
			// 1 page flip and 2 simulation.
			final long presTime = stats.getValue(3);
			final long presMin = stats.getMin(3);
			final long presMax = stats.getMax(3);

			final long drawTime = stats.getValue(0);
			final long drawMin = stats.getMin(0);
			final long drawMax = stats.getMax(0);

			final long flipTime = stats.getValue(1);
			final long flipMin = stats.getMin(1);
			final long flipMax = stats.getMax(1);

			final long simTime = stats.getValue(2);
			final long simMin = stats.getMin(2);
			final long simMax = stats.getMax(2);

			// Converts milliseconds per frame to frames per second, for example 16 ms gives 62.5
			// fps; a time of zero or less shows 0 and avoids dividing by zero.
			final float fps = presTime > 0 ? (1000.0f / presTime) : 0;

			String message = "Frame: " + presTime + "ms (" + fps + " fps)"
					+ "\n\t\tMin: " + presMin + "ms"
					+ "\t\tMax: " + presMax
					+ "\nDraw: " + drawTime + "ms"
					+ "\n\t\tMin: " + drawMin + "ms"
					+ "\t\tMax: " + drawMax
					+ "\nPage Flip: " + flipTime + "ms"
					+ "\n\t\tMin: " + flipMin + "ms"
					+ "\t\tMax: " + flipMax
					+ "\nSim: " + simTime + "ms"
					+ "\n\t\tMin: " + simMin + "ms"
					+ "\t\tMax: " + simMax + "\n";

			// Drops the final newline that the message always ends with.
			final CharSequence trimmed = message.subSequence(0, message.length() - 1);

			((AlertDialog) d).setMessage(trimmed);
			break;
		}
	}

	/**
	 * Reloading here makes the boxes show the stored values again after returning from another
	 * activity.
	 */
	@Override
	public final void onResume() {

		// Restore the original values.
		restoreExtensionStates();
		super.onResume();
	}
}
