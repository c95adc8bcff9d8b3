/*
 * Tests the secondary screens: options, how-to-play, debug and profiling. Each test works through
 * findViewById and performClick. It then reads DropSettings to see what was stored, or the shadow
 * activity to see what was started. click() idles the main looper after each click so posted
 * handlers have run. closesWithTransition is shared by the screens that close from the home
 * button. The profiling test also runs the game's real render thread on a fake surface and checks
 * the shown dialog text against PerformanceStats.
 */
package com.cytaria.drop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Looper;
import android.os.Vibrator;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toolbar;

import app.render.PerformanceStats;
import com.cytaria.drop.activities.DebugActivity;
import com.cytaria.drop.activities.HowToPlayActivity;
import com.cytaria.drop.activities.OpenGLDropActivity;
import com.cytaria.drop.activities.OptionsActivity;
import com.cytaria.drop.activities.ProfilingActivity;

import java.util.ArrayList;

import oop.game.GLSurfaceView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	static {
		// A device's spinner reports a new selection on its next layout; Robolectric's own
		// stand-in would report every setSelection at once, even of the same item.
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
	}

	/**
	 * Views the options screen shows only in tilt mode.
	 */
	static final int[] TILT_VIEWS = { R.id.sensitivityTitle, R.id.senitivitySeekBar, R.id.resetSensorTiltButton };

	/**
	 * The fifteen debug inputs, in the order the tests type 11, 12 and so on into them.
	 */
	static final int[] DEBUG_FIELDS = { R.id.movingAverageCount, R.id.sensorCutoffX, R.id.inAirBreak, R.id.inAirMemory,
			R.id.tiltAccelFactor, R.id.tiltAccelDiffFactor, R.id.gameSpeed, R.id.scrollSpeed, R.id.yAccel, R.id.yMaxSpeed,
			R.id.xAccel, R.id.xMaxSpeed, R.id.platformHeight, R.id.yBounce, R.id.xBounce };

	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("DropSettings", 0);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void type(Activity a, int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String started(Activity a) {
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void optionsShowStoredSettingsAndEachChangeSavesAll() {
		// A sensitivity of 0.55 shows as seek progress 55, so progress is sensitivity × 100.
		prefs().edit().putBoolean("useVibration", false).putInt("controlMode", 0).putFloat("tiltSensitivity", 0.55f).commit();
		final OptionsActivity o = Robolectric.buildActivity(OptionsActivity.class).setup().get();
		final Spinner mode = o.findViewById(R.id.controlModeSpinner);
		final SeekBar seek = o.findViewById(R.id.senitivitySeekBar);
		assertFalse(((CheckBox) o.findViewById(R.id.vibrateCheckbox)).isChecked());
		assertEquals("Touch", mode.getSelectedItem());
		assertEquals(55, seek.getProgress());
		assertEquals("Version: 1.9.3", text(o, R.id.versionLabel));
		assertEquals(o.getString(R.string.instructionsTouch), text(o, R.id.keyBindingsTextView));
		for (int id : TILT_VIEWS) {
			assertEquals(View.GONE, o.findViewById(id).getVisibility());
		}

		// Releasing the seek bar stores all three values as shown.
		prefs().edit().clear().commit();
		seek.setProgress(80);
		shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
		assertEquals(0.8f, prefs().getFloat("tiltSensitivity", 0), 0);
		assertEquals(0, prefs().getInt("controlMode", -1));
		assertFalse(prefs().getBoolean("useVibration", true));

		click(o, R.id.vibrateCheckbox);
		assertTrue(prefs().getBoolean("useVibration", false));

		// Position 0 is tilt, stored as mode 2; with real spinner selection the change is reported
		// on the next layout, which idling the looper runs.
		mode.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, prefs().getInt("controlMode", -1));
		assertEquals(o.getString(R.string.instructionsTilt), text(o, R.id.keyBindingsTextView));
		for (int id : TILT_VIEWS) {
			assertEquals(View.VISIBLE, o.findViewById(id).getVisibility());
		}
	}

	@Test
	public void optionsShowDefaultsAndTiltForAnUnknownMode() {
		// Mode 1 isn't offered, so the spinner falls back to position 0 (tilt); vibration defaults
		// to on and sensitivity to 30, that is 0.3.
		prefs().edit().putInt("controlMode", 1).commit();
		final OptionsActivity o = Robolectric.buildActivity(OptionsActivity.class).setup().get();
		assertTrue(((CheckBox) o.findViewById(R.id.vibrateCheckbox)).isChecked());
		assertEquals(0, ((Spinner) o.findViewById(R.id.controlModeSpinner)).getSelectedItemPosition());
		assertEquals(30, ((SeekBar) o.findViewById(R.id.senitivitySeekBar)).getProgress());
	}

	@Test
	public void optionsButtonsAndClose() {
		prefs().edit().putInt("highScore", 9).putInt("tiltHighScore", 9).putInt("touchHighScore", 9)
				.putFloat("tiltSensitivity", 0.9f).commit();
		final ActivityController<OptionsActivity> c = Robolectric.buildActivity(OptionsActivity.class).setup();
		final OptionsActivity o = c.get();
		// The keys are set to 0, not removed, since the default of −1 is never returned.
		click(o, R.id.clearHighScoreButton);
		for (String key : new String[] { "highScore", "tiltHighScore", "touchHighScore" }) {
			assertEquals(0, prefs().getInt(key, -1));
		}
		// Reset restores a sensitivity of 0.3 and moves the bar to 30.
		click(o, R.id.resetSensorTiltButton);
		assertEquals(0.3f, prefs().getFloat("tiltSensitivity", 0), 0);
		assertEquals(30, ((SeekBar) o.findViewById(R.id.senitivitySeekBar)).getProgress());
		click(o, R.id.howToPlayButton);
		assertEquals(HowToPlayActivity.class.getName(), started(o));
		click(o, R.id.privacyButton);
		final Intent web = shadowOf(o).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals(o.getString(R.string.privacy_policy_url), web.getDataString());
		closesWithTransition(c);
	}

	static void closesWithTransition(ActivityController<? extends Activity> c) {
		final ShadowActivity s = shadowOf(c.get());
		// Home in the action bar finishes the screen; the close transition is read after pause.
		s.clickMenuItem(android.R.id.home);
		assertTrue(c.get().isFinishing());
		c.pause();
		assertEquals(R.anim.pop_down, s.getOverriddenActivityTransition(Activity.OVERRIDE_TRANSITION_CLOSE).exitAnim);
	}

	@Test
	public void optionsMenuOpensProfilingAndDebug() {
		final OptionsActivity o = Robolectric.buildActivity(OptionsActivity.class).setup().get();
		// The menu lives on the framework's action_bar Toolbar, looked up by its system id.
		final Menu menu = ((Toolbar) o.getWindow().getDecorView()
				.findViewById(Resources.getSystem().getIdentifier("action_bar", "id", "android"))).getMenu();
		assertEquals("Profiling", menu.findItem(1).getTitle());
		assertEquals("Debug", menu.findItem(2).getTitle());
		menu.performIdentifierAction(1, 0);
		assertEquals(ProfilingActivity.class.getName(), started(o));
		menu.performIdentifierAction(2, 0);
		assertEquals(DebugActivity.class.getName(), started(o));
	}

	@Test
	public void howToPlayShowsTextAndCloses() {
		final ActivityController<HowToPlayActivity> c = Robolectric.buildActivity(HowToPlayActivity.class).setup();
		final HowToPlayActivity h = c.get();
		assertEquals("How to Play", h.getTitle());
		final ArrayList<View> found = new ArrayList<>();
		for (int id : new int[] { R.string.instructionsTilt, R.string.instructionsTouch }) {
			// The two instruction texts must be found in two views in total.
			h.getWindow().getDecorView().findViewsWithText(found, h.getString(id), View.FIND_VIEWS_WITH_TEXT);
		}
		assertEquals(2, found.size());
		closesWithTransition(c);
	}

	@Test
	public void debugRunTestSavesAllFieldsAndStartsTheGame() {
		final DebugActivity d = Robolectric.buildActivity(DebugActivity.class).setup().get();
		// Defaults shown before any preference is stored.
		assertEquals("90", text(d, R.id.scrollSpeed));
		assertEquals("200", text(d, R.id.platformHeight));
		assertEquals("1700", text(d, R.id.yAccel));
		assertEquals("600", text(d, R.id.yMaxSpeed));
		assertEquals("2000", text(d, R.id.xAccel));
		assertEquals("350", text(d, R.id.xMaxSpeed));
		for (int i = 0; i < DEBUG_FIELDS.length; i++) {
			// Each field gets its own value from 11 to 25, so a value saved under another field's
			// key would show up on reload.
			type(d, DEBUG_FIELDS[i], Integer.toString(11 + i));
		}
		click(d, R.id.testDropSettingsCheckBox);
		click(d, R.id.testMainSettingsCheckBox);
		click(d, R.id.godCheckBox);
		click(d, R.id.runTest);
		final Intent game = shadowOf(d).getNextStartedActivity();
		assertEquals(OpenGLDropActivity.class.getName(), game.getComponent().getClassName());
		assertEquals(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP, game.getFlags());

		// Each value is read back under the key and type it was saved with.
		final DebugActivity again = Robolectric.buildActivity(DebugActivity.class).setup().get();
		for (int i = 0; i < DEBUG_FIELDS.length; i++) {
			// Parsed as a float, so int and float fields both compare against 11 + i.
			assertEquals(11 + i, Float.parseFloat(text(again, DEBUG_FIELDS[i])), 0);
		}
		for (int id : new int[] { R.id.testDropSettingsCheckBox, R.id.testMainSettingsCheckBox, R.id.godCheckBox }) {
			assertTrue(((CheckBox) again.findViewById(id)).isChecked());
		}
	}

	@Test
	public void debugFieldThatDoesNotParseSavesNothing() {
		final DebugActivity d = Robolectric.buildActivity(DebugActivity.class).setup().get();
		type(d, R.id.gameSpeed, "fast");
		// The parse error escapes the click handler before anything is written: no preferences,
		// and no game started.
		assertThrows(NumberFormatException.class, () -> d.findViewById(R.id.runTest).performClick());
		assertTrue(prefs().getAll().isEmpty());
		assertNull(shadowOf(d).getNextStartedActivity());
	}

	@Test
	public void debugLoadSettingsCopiesTheTypedStage() {
		// Stored values that loading stage 5 must overwrite, such as xBounce 0.1 replaced by 0.5.
		prefs().edit().putInt("yAcceleration", 1).putFloat("xBounce", 0.1f).commit();
		final DebugActivity d = Robolectric.buildActivity(DebugActivity.class).setup().get();
		type(d, R.id.loadSettingsTextView, "5");
		click(d, R.id.loadSettingsButton);
		final int[] ids = { R.id.scrollSpeed, R.id.platformHeight, R.id.yAccel, R.id.yMaxSpeed, R.id.xAccel, R.id.xMaxSpeed,
				R.id.xBounce, R.id.yBounce };
		final String[] stage5 = { "150", "180", "1700", "620", "2300", "400", "0.5", "0.7" };
		for (int i = 0; i < ids.length; i++) {
			assertEquals(stage5[i], text(d, ids[i]));
		}
	}

	@Test
	public void debugResetStatsClearsHighScoreAndVibrates() {
		prefs().edit().putInt("highScore", 77).commit();
		final DebugActivity d = Robolectric.buildActivity(DebugActivity.class).setup().get();
		type(d, R.id.scrollSpeed, "250");
		// Reset sets highScore to 0 and vibrates for as many milliseconds as the scroll speed
		// field holds, here 250.
		click(d, R.id.resetStatButton);
		assertEquals(0, prefs().getInt("highScore", -1));
		assertEquals(250, shadowOf(d.getSystemService(Vibrator.class)).getMilliseconds());
	}

	@Test
	public void profilingRunsTheGameAndShowsItsFrameTimes() throws Exception {
		// canUseVBO false starts the VBO box unchecked; the draw-texture box defaults to checked.
		prefs().edit().putBoolean("canUseVBO", false).commit();
		final ProfilingActivity p = Robolectric.buildActivity(ProfilingActivity.class).setup().get();
		assertFalse(((CheckBox) p.findViewById(R.id.enableVBOExtension)).isChecked());
		assertTrue(((CheckBox) p.findViewById(R.id.enableDrawTextureExtension)).isChecked());
		click(p, R.id.enableVBOExtension);
		click(p, R.id.enableDrawTextureExtension);
		// Both toggled states are saved, and the game is started for a result with request code 0.
		click(p, R.id.runTest);
		assertTrue(prefs().getBoolean("canUseVBO", false));
		assertFalse(prefs().getBoolean("canUseDrawTexture", true));
		final ShadowActivity.IntentForResult run = shadowOf(p).getNextStartedActivityForResult();
		assertEquals(0, run.requestCode);

		// The game's own render thread runs a few frames, then the game returns.
		final ActivityController<OpenGLDropActivity> g = Robolectric.buildActivity(OpenGLDropActivity.class, run.intent)
				.setup();
		final GLSurfaceView view = g.get().glView;
		view.surfaceCreated(view.holder);
		view.surfaceChanged(view.holder, 0, 480, 800);
		view.onWindowFocusChanged(true);
		final PerformanceStats stats = PerformanceStats.instance;
		// Waits up to 20 s for ten recorded frames.
		for (int i = 0; i < 400 && stats.index < 10; i++) {
			Thread.sleep(50);
		}
		g.pause().stop().destroy();
		assertTrue(stats.index >= 10);
		// Entry 1, labelled Page Flip in the dialog, must have a minimum of at least 15 ms.
		assertTrue(stats.getMin(1) >= 15);
		// Returning RESULT_CANCELED to the profiling screen makes it show the stats dialog.
		shadowOf(p).receiveResult(run.intent, Activity.RESULT_CANCELED, null);
		final String shown = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		// The dialog shows Frame from entry 3, Draw from 0, Page Flip from 1 and Sim from 2, with
		// minimums for Draw and Sim and Sim's maximum last.
		assertTrue(shown, shown.startsWith("Frame: " + stats.getValue(3) + "ms ("));
		assertTrue(shown, shown.contains("\nDraw: " + stats.getValue(0) + "ms\n\t\tMin: " + stats.getMin(0) + "ms"));
		assertTrue(shown, shown.contains("\nPage Flip: " + stats.getValue(1) + "ms"));
		assertTrue(shown, shown.endsWith("\nSim: " + stats.getValue(2) + "ms\n\t\tMin: " + stats.getMin(2) + "ms\t\tMax: "
				+ stats.getMax(2)));
	}
}
