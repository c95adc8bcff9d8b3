/*
 * Plays the touch-controlled game screen under Robolectric. Most tests call the event handler's
 * update directly and send MotionEvents to the activity; two start the real render thread on a
 * fake surface. start() forces touch mode and seeds the row generator with 7, so every run gets
 * the same layout. frames() mimics one render-thread pass by emptying the sprite queue before each
 * update, which lets drawn() tell what the latest frame queued. playToGameOver() and
 * startSurface() are shared by the game-over, restart and crash tests.
 */
package com.cytaria.drop;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.Vibrator;
import android.view.MotionEvent;

import app.drop.DropController;
import app.drop.ObstacleField;
import app.drop.ParticleEmitter;
import app.drop.PhaseAction;
import app.drop.Segment;
import app.render.*;

import com.cytaria.drop.activities.MainMenuActivity;
import com.cytaria.drop.activities.OpenGLDropActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The game screen played by touch, through OpenGLDropActivity. */
@RunWith(RobolectricTestRunner.class)
public class GameTouchTest {

	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("DropSettings", 0);
	}

	static ActivityController<OpenGLDropActivity> start() {
		prefs().edit().putInt("controlMode", 0).commit();
		final ActivityController<OpenGLDropActivity> c = Robolectric.buildActivity(OpenGLDropActivity.class).setup();
		// The fixed seed makes the rows, and so the steering paths in the tests, repeatable.
		c.get().levels.platform.random.setSeed(7);
		return c;
	}

	static void touch(OpenGLDropActivity a, int action, float x) {
		// onTouchEvent must report the event as consumed; y is fixed at 300, and only x steers.
		assertTrue(a.onTouchEvent(MotionEvent.obtain(0, 0, action, x, 300, 0)));
	}

	/** One frame as the render thread runs it, the draw queue emptied first. */
	static void frames(OpenGLDropActivity a, int n) {
		for (int i = 0; i < n; i++) {
			// Without this reset, sprites from earlier frames would stay counted and drawn() would
			// find them.
			a.glView.renderThread.renderState.spriteCount = 0;
			a.eventHandler.update(1 / 60f);
		}
	}

	static boolean drawn(OpenGLDropActivity a, Glyph g) {
		final SpriteRenderer r = a.glView.renderThread.renderState;
		// Only the first spriteCount entries belong to the latest frame; entries past it are left
		// over.
		for (int i = 0; i < r.spriteCount; i++) {
			if (r.spriteBuffer[i] == g) return true;
		}
		return false;
	}

	/** Frames (at most 60 s) in which the blinking "new high score" is drawn. */
	static int playToGameOver(OpenGLDropActivity a) {
		touch(a, MotionEvent.ACTION_DOWN, 400);
		// At most 3600 frames (60 s); the loop stops as soon as gameLoop reports finished.
		for (int i = 0; i < 3600 && !a.gameLoop.finished; i++) frames(a, 1);
		assertTrue(a.gameLoop.finished);
		// Runs the game-over work posted to the main thread before the result screen is sampled.
		shadowOf(Looper.getMainLooper()).idle();
		// The notice is the sprite driven by the first animator of the launch group's left
		// sprites, a PeriodicTrigger.
		final Glyph notice = ((PeriodicTrigger) a.levelTransition.launch.leftSprites.animators[0]).sprite;
		int shown = 0;
		// Samples two seconds: a blinking sprite is drawn in some frames, a hidden one in none.
		for (int i = 0; i < 120; i++) {
			frames(a, 1);
			if (drawn(a, notice)) shown++;
		}
		return shown;
	}

	static void startSurface(OpenGLDropActivity a) {
		// Gives the view its holder, a 480×640 size and window focus; the tests then wait on
		// PerformanceStats for frames.
		a.glView.surfaceCreated(a.glView.holder);
		a.glView.surfaceChanged(a.glView.holder, 0, 480, 640);
		a.glView.onWindowFocusChanged(true);
	}

	static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
		// Polls every 50 ms for up to 10 s and fails if the condition still doesn't hold.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) Thread.sleep(50);
		assertTrue(done.getAsBoolean());
	}

	@Test
	public void renderThreadUploadsUpdatesDrawsPausesAndEnds() throws Exception {
		final ActivityController<OpenGLDropActivity> c = start();
		final OpenGLDropActivity a = c.get();
		final RenderThread t = a.glView.renderThread;
		final PerformanceStats stats = PerformanceStats.instance;
		final float ballY = a.levels.ball.y;
		startSurface(a);
		// Ten recorded frames mean the render thread has uploaded textures and run updates.
		waitFor(() -> stats.index >= 10);
		for (Glyph g : t.renderState.children) {
			// Every TileSprite must have a texture id by now, so textures were uploaded before
			// drawing.
			if (g instanceof TileSprite) assertNotEquals(0, ((TileSprite) g).textureId);
		}
		assertTrue(a.levels.ball.y < ballY);
		// Each of the first four stat entries gathered at least ten samples.
		for (int i = 0; i < 4; i++) assertTrue(stats.entries[i].samples >= 10);
		c.pause();
		// Pausing parks the render thread in WAITING, and the frame index must not move for 300
		// ms.
		waitFor(() -> t.getState() == Thread.State.WAITING);
		final int paused = stats.index;
		Thread.sleep(300);
		assertEquals(paused, stats.index);
		c.resume();
		waitFor(() -> stats.index > paused + 5);
		c.pause().stop().destroy();
		// Destroy must end the thread, not just park it.
		assertFalse(t.isAlive());
	}

	@Test
	public void touchStartsTheLevelAndSteersTheBall() {
		final OpenGLDropActivity a = start().get();
		// With no touch for 30 frames, the level stays unstarted and the camera body stays at y 0.
		frames(a, 30);
		assertFalse(a.levels.started);
		assertEquals(0, a.levels.physicsBody.y, 0);
		float x = a.levels.ball.x;
		// The first DOWN both starts the level and hands it control; a press at 300 steers right,
		// and the move to 200 steers left.
		touch(a, MotionEvent.ACTION_DOWN, 300);
		assertTrue(a.levels.started && a.levels.physicsBody.controlled);
		frames(a, 15);
		assertTrue(a.levels.ball.x > x + 20);
		assertTrue(a.levels.physicsBody.y < 0);
		x = a.levels.ball.x;
		touch(a, MotionEvent.ACTION_MOVE, 200);
		frames(a, 60);
		assertTrue(a.levels.ball.x < x - 20);
		touch(a, MotionEvent.ACTION_UP, 200);
		// Lifting the finger zeroes the thrust at once, without waiting for a frame.
		assertEquals(0, a.beamSteering.thrust, 0);
	}

	@Test
	public void playScoresWithDepthAndStarsFlyToTheCounter() {
		final OpenGLDropActivity a = start().get();
		final Vibrator vibrator = (Vibrator) a.getSystemService(Context.VIBRATOR_SERVICE);
		final ObstacleField rows = a.levels.platform;
		touch(a, MotionEvent.ACTION_DOWN, 400);
		final ParticleEmitter stars = a.obstacleAvoidance.sparkEmitter;
		float lowest = a.levels.ball.y;
		int segments = 0;
		Actor flying = null;
		// Runs at least 300 frames and then until the height counter shows 3, capped at 3600
		// frames; if the game ends early, the assert below fails.
		for (int f = 0; f < 3600 && (f < 300 || a.obstacleAvoidance.heightCounter.displayValue < 3) && !a.gameLoop.finished; f++) {
			// Steer towards the gap of the next row below the ball.
			for (int k = 0; k < rows.count; k++) {
				if (rows.points[k].y < a.levels.ball.y) {
					// Presses at 400 while the row point plus 40 lies right of the ball, else at
					// 80.
					touch(a, MotionEvent.ACTION_MOVE, rows.points[k].x + 40 > a.levels.ball.x ? 400 : 80);
					break;
				}
			}
			frames(a, 1);
			lowest = Math.min(lowest, a.levels.ball.y);
			segments = Math.max(segments, a.obstacleAvoidance.segmentCount);
			// Keeps the first star particle seen so its flight can be followed to the end.
			if (flying == null && stars.activeCount > 0) flying = (Actor) stars.active[0];
		}
		assertFalse(a.gameLoop.finished);
		assertTrue(segments > 0);
		// 0.02 a unit below 160, at a width of 480 (scale 1.5)
		assertEquals((int) ((160 - lowest) * 0.02f) / 1.5f, a.obstacleAvoidance.scoreCounter.targetValue, 1);
		assertTrue(a.obstacleAvoidance.scoreCounter.displayValue > 5);
		// The camera has reached the second stage (speed 100 at scale 1.5).
		assertTrue(a.levels.nextObstacle >= 2);
		assertEquals(150, a.levels.physicsBody.controlOffset, 0.01);
		assertTrue(shadowOf(vibrator).getMilliseconds() > 0);
		// A star particle ends its flight at the star icon.
		final BezierAnimator path = (BezierAnimator) flying.animators[0];
		// Allows up to one second for the Bézier flight to finish.
		for (int i = 0; i < 60 && path.isRunning; i++) frames(a, 1);
		assertFalse(path.isRunning);
		assertEquals(stars.origin.x, flying.x, 0);
		assertEquals(stars.origin.y, flying.y, 0);
	}

	@Test
	public void starsDueInEverySlotAllReachTheCounter() {
		final DropController hud = start().get().obstacleAvoidance;
		for (Segment s : hud.segments) {
			// Every slot is due at position 0 with length 1, so all of them pay out in the same
			// update.
			s.position = 0;
			s.length = 1;
		}
		hud.segmentCount = hud.segments.length;
		// One 0.1 s update must credit one star per slot and empty the list; a skipped or doubled
		// slot would change the target or leave segmentCount above 0.
		hud.update(0.1f);
		assertEquals(hud.segments.length, hud.heightCounter.targetValue, 0);
		assertEquals(0, hud.segmentCount);
	}

	@Test
	public void gameOverShowsTheResultAndStoresTheRecord() {
		// A stored record of 1 makes any real score a new best; playCount 4 becomes 5 after one
		// game.
		prefs().edit().putInt("touchHighScore", 1).putInt("playCount", 4).commit();
		final OpenGLDropActivity a = start().get();
		final int blinking = playToGameOver(a);
		assertFalse(a.levels.started);
		assertEquals(7, a.levelTransition.fadeIn.target.tileIndex);
		final PhaseAction fadeIn = a.levelTransition.firstPhase;
		assertEquals(641 * 0.8f, fadeIn.group.y, 0.01);
		final int score = (int) a.obstacleAvoidance.scoreCounter.displayValue;
		assertTrue(score > 1);
		assertEquals(score, a.levelTransition.panelA.displayValue, 0);
		assertEquals(0, a.levelTransition.panelB.displayValue, 0);
		assertEquals(score, a.levelTransition.panelC.displayValue, 0);
		// Blinking means the notice is drawn in some, but not all, of the 120 sampled frames.
		assertTrue(blinking > 10 && blinking < 110);
		assertEquals(score, prefs().getInt("touchHighScore", 0));
		assertEquals(5, prefs().getInt("playCount", 0));
	}

	@Test
	public void touchAfterTheResultRestartsAndTheNextTouchPlaysAgain() {
		// A record of 1000 is out of reach, so the second game must not beat it.
		prefs().edit().putInt("touchHighScore", 1000).commit();
		final OpenGLDropActivity a = start().get();
		playToGameOver(a);
		// A touch on the result screen restarts; 30 frames later the level is back in its first
		// state, unstarted and waiting for the next touch.
		touch(a, MotionEvent.ACTION_DOWN, 400);
		frames(a, 30);
		assertFalse(a.levelTransition.running);
		assertFalse(a.levels.started || a.levels.physicsBody.controlled);
		assertEquals(0, a.levels.physicsBody.y, 0);
		assertEquals(0, a.levels.nextObstacle);
		assertEquals(0, a.obstacleAvoidance.scoreCounter.displayValue, 0);
		assertEquals(0, a.obstacleAvoidance.heightCounter.displayValue, 0);
		assertTrue(a.levels.ball.y > 213);
		// The first row is back at its starting height of 213, with the ball above it.
		assertEquals(213, a.levels.platform.points[0].y, 0);
		// The best is not beaten: no blinking notice, the record stays.
		assertEquals(0, playToGameOver(a));
		assertTrue(a.obstacleAvoidance.scoreCounter.displayValue > 1);
		assertEquals(1000, prefs().getInt("touchHighScore", 0));
		// playCount starts empty here, so 2 counts exactly the two games played.
		assertEquals(2, prefs().getInt("playCount", 0));
	}

	@Test
	public void renderingFailureReturnsToTheMenuWithTheCrashDialog() throws Exception {
		final ActivityController<OpenGLDropActivity> c = start();
		final OpenGLDropActivity a = c.get();
		// An animator that throws on update makes the render thread fail on its first frame.
		a.eventHandler.add(new Animator() {
			@Override
			public void update(float dt) {
				throw new IllegalStateException("lost context");
			}
		});
		startSurface(a);
		// Waits up to 10 s for the render thread to die from that exception.
		a.glView.renderThread.join(10000);
		// getLastError holds the exception's toString().
		assertEquals("java.lang.IllegalStateException: lost context", a.glView.getLastError());
		shadowOf(Looper.getMainLooper()).idle();
		// On the main thread the activity starts the menu with justCrashed set and finishes
		// itself.
		final Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(MainMenuActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("justCrashed", false));
		assertTrue(a.isFinishing());
		// Opening the menu with that intent shows the crash dialog.
		Robolectric.buildActivity(MainMenuActivity.class, next).setup();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		c.pause().stop().destroy();
	}
}
