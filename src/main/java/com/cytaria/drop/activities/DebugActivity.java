/*
 * Shows a debug screen that reads tuning values from the "DropSettings" preferences into check
 * boxes and text fields, and wires three buttons to listeners. populateSettingsViews does the
 * reading and filling. onCreate calls it right after the layout is set, because it finds the views
 * by id. onResume calls it again, so values saved while the screen was away appear on return. The
 * run-test and load-settings buttons use listener fields created with codes 0 and 1, and the reset
 * button gets a new listener given the device vibrator.
 */
package com.cytaria.drop.activities;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Vibrator;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import app.listeners.DebugButtonListener;
import app.listeners.DebugResetListener;

import com.cytaria.drop.R;

public class DebugActivity extends Activity {
    /**
     * Built while the fields are initialized, with this activity and a code (0 here, 1 on the next
     * line) passed to the listener; onCreate attaches this same instance to its button.
     */
    public final DebugButtonListener runTestListener = new DebugButtonListener(this, 0);
    public final DebugButtonListener loadSettingsListener = new DebugButtonListener(this, 1);
    /**
     * A mode of 0 is the value of Context.MODE_PRIVATE, so the preferences file is opened private
     * to the app.
     */
    public static final int PRIVATE_MODE = 0;


    public final void populateSettingsViews() {
        // Each getter returns its second argument when the key is absent, so a fresh install shows
        // these defaults; for example, movingAverageCount shows 10 until a different value is
        // stored.
        SharedPreferences dropPrefs = this.getSharedPreferences("DropSettings", PRIVATE_MODE);
        boolean testDropSettings = dropPrefs.getBoolean("testModeDropSettings", false);
        boolean testMainSettings = dropPrefs.getBoolean("testModeMainSettings", false);
        int movingAverageCount = dropPrefs.getInt("movingAverageValue", 10);
        float sensorCutoffX = dropPrefs.getFloat("sensorCutoffX", 5f);
        float inAirBreak = dropPrefs.getFloat("inAirBreak", .5f);
        float inAirMemory = dropPrefs.getFloat("inAirMemory", .08f);
        float tiltAccelFactor = dropPrefs.getFloat("tiltAccelFactor", 1);
        float tiltAccelDiffFactor = dropPrefs.getFloat("tiltAccelDiffFactor", 1);
        float gameSpeed = dropPrefs.getFloat("gameSpeed", 1);
        boolean godMode = dropPrefs.getBoolean("godMode", false);
        // Defaults for scroll speed, accelerations, maximum speeds and platform height come from
        // integer resources, so the fields match those resources until a preference overrides
        // them.
        int scrollSpeed = dropPrefs.getInt("scrollSpeed", this.getResources().getInteger(R.integer.scroll_speed));
        int yAccel = dropPrefs.getInt("yAcceleration", this.getResources().getInteger(R.integer.yAcceleration));
        int yMaxSpeed = dropPrefs.getInt("yMaxSpeed", this.getResources().getInteger(R.integer.yMaxSpeed));
        int xAccel = dropPrefs.getInt("xAcceleration", this.getResources().getInteger(R.integer.xAcceleration));
        int xMaxSpeed = dropPrefs.getInt("xMaxSpeed", this.getResources().getInteger(R.integer.xMaxSpeed));
        int platformHeight = dropPrefs.getInt("platformHeight", this.getResources().getInteger(R.integer.platformHeight));
        float yBounce = dropPrefs.getFloat("yBounce", 0.5f);
        float xBounce = dropPrefs.getFloat("xBounce", 0.5f);
        ((CheckBox)this.findViewById(R.id.testDropSettingsCheckBox)).setChecked(testDropSettings);
        ((CheckBox)this.findViewById(R.id.testMainSettingsCheckBox)).setChecked(testMainSettings);
        ((EditText)this.findViewById(R.id.movingAverageCount)).setText(Integer.toString(movingAverageCount));
        ((EditText)this.findViewById(R.id.sensorCutoffX)).setText(Float.toString(sensorCutoffX));
        ((EditText)this.findViewById(R.id.inAirBreak)).setText(Float.toString(inAirBreak));
        ((EditText)this.findViewById(R.id.inAirMemory)).setText(Float.toString(inAirMemory));
        ((EditText)this.findViewById(R.id.tiltAccelFactor)).setText(Float.toString(tiltAccelFactor));
        ((EditText)this.findViewById(R.id.tiltAccelDiffFactor)).setText(Float.toString(tiltAccelDiffFactor));
        ((EditText)this.findViewById(R.id.gameSpeed)).setText(Float.toString(gameSpeed));
        ((CheckBox)this.findViewById(R.id.godCheckBox)).setChecked(godMode);
        ((EditText)this.findViewById(R.id.scrollSpeed)).setText(Integer.toString(scrollSpeed));
        ((EditText)this.findViewById(R.id.yAccel)).setText(Integer.toString(yAccel));
        ((EditText)this.findViewById(R.id.yMaxSpeed)).setText(Integer.toString(yMaxSpeed));
        ((EditText)this.findViewById(R.id.xAccel)).setText(Integer.toString(xAccel));
        ((EditText)this.findViewById(R.id.xMaxSpeed)).setText(Integer.toString(xMaxSpeed));
        ((EditText)this.findViewById(R.id.platformHeight)).setText(Integer.toString(platformHeight));
        ((EditText)this.findViewById(R.id.yBounce)).setText(Float.toString(yBounce));
        ((EditText)this.findViewById(R.id.xBounce)).setText(Float.toString(xBounce));
    }
    
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.debug_new);
        // Must come after setContentView, because findViewById returns null before the layout is
        // inflated and the casts in populateSettingsViews would then fail.
        this.populateSettingsViews();

        Button runTest = (Button)this.findViewById(R.id.runTest);
        runTest.setOnClickListener(this.runTestListener);

        Button loadSettings = (Button)this.findViewById(R.id.loadSettingsButton);
        loadSettings.setOnClickListener(this.loadSettingsListener);

        // The vibrator service is fetched once here and handed to the reset listener together with
        // this activity.
        Vibrator vibe = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
        Button resetStats = (Button)this.findViewById(R.id.resetStatButton);
        resetStats.setOnClickListener(new DebugResetListener(this, vibe));
    }

    @Override
    public final void onResume() {
        // Refills the views each time the screen returns to the foreground; on the first start
        // they are filled twice, once in onCreate and once here.
        this.populateSettingsViews();
        super.onResume();
    }
}
