/*
 * Drives the tilt-controlled game screen under Robolectric. It feeds fake accelerometer readings
 * through the shadow sensor manager and steps the event handler by hand. Each test writes
 * DropSettings before opening the activity, so the game uses the values it reads at startup. open
 * and close build and tear down the controller kept in game, so close needs an earlier open. The
 * tests cover sensor registration and release, steering, the tilt record, stage lists per control
 * mode, debug and tuning overrides, god mode and vibration.
 */
package com.cytaria.drop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.Vibrator;
import android.view.Surface;

import app.drop.GravityAffector;
import app.drop.LevelScreen;
import app.drop.ObstacleField;
import app.drop.StageConfig;
import app.drop.TiltListener;
import app.render.Actor;

import com.cytaria.drop.activities.OpenGLDropActivity;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

/** The game screen played by tilt, and its tuning modes, from OpenGLDropActivity. */
@RunWith(RobolectricTestRunner.class)
public class GameTiltTest {

	private final Context app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = app.getSharedPreferences("DropSettings", 0);
	private final SensorManager manager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
	private final ShadowSensorManager sensors = shadowOf(manager);
	private final Sensor accel = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
	private ActivityController<OpenGLDropActivity> game;

	@Before
	public void device() {
		// Added before every test so the activity finds an accelerometer; every reading sent by
		// tilt is addressed to this sensor.
		sensors.addSensor(accel);
	}

	private OpenGLDropActivity open() {
		game = Robolectric.buildActivity(OpenGLDropActivity.class).setup();
		return game.get();
	}

	/**
	 * Tears down the controller kept by the latest open(); calling it without an open fails on a
	 * null game.
	 */
	private void close() {
		game.pause().stop().destroy();
	}

	/** Frames at 60 fps, each after one accelerometer reading (device x and y, lying flat). */
	private void tilt(OpenGLDropActivity a, float x, float y, int frames) {
		// The reading is sent again every frame, so a held tilt stays constant, and 60 frames
		// advance exactly one second of game time.
		for (int i = 0; i < frames; i++) {
			sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accel).setValues(new float[] { x, y, 9.8f }).build());
			a.eventHandler.update(1 / 60f);
		}
	}

	@Test
	public void tiltStartsAndSteersTheGameAndRecordsTheTiltHighScore() {
		prefs.edit().putFloat("tiltSensitivity", 0.5f).commit();
		// After a quarter turn the screen axes no longer match the device axes, which the steering
		// below depends on.
		shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_90);
		// A second accelerometer lets the test check that the listener registers only the first
		// one in the list.
		sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		final OpenGLDropActivity a = open();
		final TiltListener listener = a.tiltListener;
		final List<Sensor> found = manager.getSensorList(Sensor.TYPE_ACCELEROMETER);
		assertTrue(sensors.hasListener(listener, found.get(0)));
		assertFalse(sensors.hasListener(listener, found.get(1)));
		// maxTilt comes from the stored sensitivity: with 0.5 it is 8.3 + 0.5 × 4.5 = 10.55.
		assertEquals(8.3f + 0.5f * 4.5f, TiltListener.maxTilt, 1e-5f);
		final LevelScreen level = a.levels;
		final Actor ball = level.ball;
		assertFalse(level.started);
		// Turned a quarter, the screen's right is the device's -y: its +y side up tilts right.
		tilt(a, 0, 3, 1);
		assertTrue(level.started);
		float x = ball.x;
		tilt(a, 0, 3, 10);
		assertTrue(ball.x > x);
		x = ball.x;
		tilt(a, 0, -3, 30);
		assertTrue(ball.x < x);
		// Steer into the gap of the row below for ten seconds, then let the view leave the ball.
		for (int f = 0; !a.gameLoop.finished; f++) {
			final ObstacleField rows = level.platform;
			int k = 0;
			while (k < rows.count - 1 && rows.points[k].y > ball.y - 1) k++;
			// off is the distance from the ball's centre to the centre of that row's span; a
			// positive value means the ball is to its right.
			final float off = ball.x + ball.width / 2 - rows.points[k].x - rows.spanWidth / 2;
			// Steering is proportional with damping, clamped to ±9: a ball 30 to the right and at
			// rest gives −3, which tilts it left. From frame 600 (ten seconds) the reading is 0.
			tilt(a, 0, f < 600 ? Math.max(-9, Math.min(9, -off / 10 - ball.velocityX / 60)) : 0, 1);
			// Fails instead of looping forever if the game hasn't ended within 3000 frames (50 s).
			assertTrue(f < 3000);
		}
		final int score = (int) a.obstacleAvoidance.scoreCounter.displayValue + a.obstacleAvoidance.getScore();
		// The record is checked only after the main looper has run the work posted at game over.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(score > 20);
		assertEquals(score, prefs.getInt("tiltHighScore", 0));
		assertFalse(prefs.contains("touchHighScore"));
		// Pausing alone must release the listener; destroy then clears the field and leaves no
		// listeners at all.
		game.pause();
		assertFalse(sensors.hasListener(listener));
		game.stop().destroy();
		assertEquals(null, a.tiltListener);
		assertTrue(sensors.getListeners().isEmpty());
	}

	@Test
	public void touchModesPlayTheFixedThirteenStagesAndTiltTheStageList() {
		// Each mode opens its own activity so the freshly stored controlMode is read; modes 0 and
		// 1 get 13 stages and mode 2 gets 15.
		for (int mode = 0; mode < 3; mode++) {
			prefs.edit().putInt("controlMode", mode).commit();
			final LevelScreen level = open().levels;
			assertEquals(mode == 2 ? 15 : 13, level.obstacles.length);
			assertEquals(mode == 2 ? -120 : -140, level.obstacles[3].angle);
			// Loaded with the first stage: the view scrolls at 90 (times 1.5 on a 480 screen), but
			// not in the lead-in stage of the stage list.
			assertEquals(mode == 2 ? 0 : 135, level.physicsBody.controlOffset, 0);
			if (mode == 2) {
				// After 60 frames of neutral readings the tilt level has moved past its lead-in,
				// and the offset matches the touch modes' 135.
				tilt(game.get(), 0, 0, 60);
				assertEquals(135, level.physicsBody.controlOffset, 0);
			}
			close();
		}
	}

	@Test
	public void debugLevelIsBuiltFromTheSavedValues() {
		// testModeDropSettings swaps the stage list for one stage built from the saved values:
		// scrollSpeed 120 becomes angle −120 and xMaxSpeed 400 becomes delay.
		prefs.edit().putBoolean("testModeDropSettings", true).putInt("scrollSpeed", 120).putInt("xMaxSpeed", 400).putFloat("xBounce", 0.8f).commit();
		final LevelScreen level = open().levels;
		assertEquals(1, level.obstacles.length);
		final StageConfig s = level.obstacles[0];
		assertEquals(-120, s.angle);
		assertEquals(400, s.delay);
		assertEquals(0.8f, s.bounce, 0);
		// The rest are the resource integers.
		assertEquals(200, s.radius);
		assertEquals(1700, s.width);
		assertEquals(600, s.height);
		assertEquals(2000, s.duration);
		// 180 is scroll speed 120 × 1.5 on a 480 screen; maxVelocityX 600 is likewise 400 × 1.5.
		assertEquals(180, level.physicsBody.controlOffset, 0);
		assertEquals(600, level.paddle.maxVelocityX, 0);
		assertEquals(0.8f, level.feedback.wallRestitution, 0);
		close();
	}

	@Test
	public void mainSettingsTestModeReplacesTheConstantsAndScalesTime() {
		prefs.edit().putBoolean("testModeMainSettings", true).putInt("movingAverageValue", 4).putFloat("sensorCutoffX", 6)
				.putFloat("inAirBreak", 0.4f).putFloat("inAirMemory", 0.2f).putFloat("gameSpeed", 0.5f)
				.putFloat("tiltAccelFactor", 1.2f).putFloat("tiltAccelDiffFactor", 0.3f).commit();
		final OpenGLDropActivity a = open();
		// GravityAffector keeps these values as statics, so they are checked on the class.
		assertEquals(0.6f, GravityAffector.maxSpeed, 1e-6f);
		assertEquals(0.2f, GravityAffector.airDrag, 1e-6f);
		// Tilt 0.5 (3 of 6), smoothed by 1/4 and scaled by 1.2, plus 0.3 of the half-way change.
		tilt(a, -3, 0, 1);
		// Worked out: 0.5 × 0.25 × 1.2 = 0.15, plus 0.3 × 0.25 = 0.075, gives a thrust of 0.225.
		assertEquals(0.5f * 0.25f * 1.2f + 0.3f * 0.25f, a.beamSteering.thrust, 1e-6f);
		tilt(a, 0, 0, 19);
		// Twenty frames of 1/60 s at gameSpeed 0.5 give 20/60 × 0.5 ≈ 0.167 s of level time.
		assertEquals(20 / 60f * 0.5f, a.levels.elapsed, 1e-5f);
		close();
	}

	@Test
	public void godModeNeverEnds() {
		prefs.edit().putBoolean("godMode", true).commit();
		final OpenGLDropActivity a = open();
		// Unsteered, a game ends within about five seconds.
		tilt(a, 0, 0, 1200);
		assertTrue(a.levels.started);
		assertFalse(a.gameLoop.finished);
		close();
	}

	@Test
	public void vibrationOffHandsNoVibratorAndNothingVibrates() {
		for (boolean on : new boolean[] { false, true }) {
			prefs.edit().putBoolean("useVibration", on).commit();
			final OpenGLDropActivity a = open();
			// The vibrator reference is null exactly when vibration is off; the shadow then shows
			// whether any vibration was started.
			assertEquals(on, a.levels.feedback.vibrator != null);
			// The ball lands hard on the first row.
			tilt(a, 0, 0, 60);
			assertEquals(on, shadowOf((Vibrator) a.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
			close();
		}
	}
}
