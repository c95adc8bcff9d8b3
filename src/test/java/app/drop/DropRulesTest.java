package app.drop;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.RectF;
import android.hardware.Sensor;

import app.render.Actor;
import app.render.Glyph;
import app.render.SpriteRenderer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/** The rules under tilt play: TiltListener's mapping, the stage values, GravityAffector's carry. */
@RunWith(RobolectricTestRunner.class)
public class DropRulesTest {

	private final LevelScreen level = new LevelScreen(new RectF(0, 640, 480, -1), StageConfig.createStages());
	private final Sensor accel = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);

	@Before
	public void load() {
		final Context context = RuntimeEnvironment.getApplication();
		final SpriteRenderer renderer = new SpriteRenderer(context, 1);
		renderer.spriteBuffer = new Glyph[1];
		level.load(renderer, context, 0, 2, null);
		TiltListener.maxTilt = 10;
		TiltListener.smoothing = 1;
		TiltListener.gain = 1;
		TiltListener.damping = 0;
	}

	private TiltListener listener(int rotation) {
		return new TiltListener(level, new GameOverController(new RectF(), level, null, null, null, null), rotation);
	}

	private float thrust(TiltListener t, float... values) {
		t.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(accel).setValues(values).build());
		return level.gravity.thrust;
	}

	@Test
	public void tiltReadsTheScreensSidewaysAxisPerRotationAndClamps() {
		// The screen's x is v[0], -v[1], -v[0], v[1] at rotations 0 to 3; tilting it to +x
		// steers left.
		final float[] screenX = { 1, -2, -1, 2 };
		for (int r = 0; r < 4; r++) {
			assertEquals(-screenX[r] / 10, thrust(listener(r), 1, 2, 3), 1e-6f);
		}
		for (int sign = -1; sign <= 1; sign += 2) {
			// Beyond maxTilt the tilt stays at 1, and the thrust at 1.5.
			TiltListener.gain = 1;
			assertEquals(-sign, thrust(listener(0), sign * 50, 0, 0), 0);
			TiltListener.gain = 2;
			assertEquals(-sign * 1.5f, thrust(listener(0), sign * 50, 0, 0), 0);
		}
	}

	@Test
	public void tiltIsSmoothedAndDampedOneEventAStep() {
		TiltListener.smoothing = 0.5f;
		TiltListener.damping = 2;
		final TiltListener t = listener(0);
		// Tilt 0.2: smoothed 0.1, plus 2 times the half-way change of 0.1.
		assertEquals(0.3f, thrust(t, -2, 0, 9.8f), 1e-6f);
		// No simulation step yet: the next reading is skipped.
		assertEquals(0.3f, thrust(t, -6, 0, 9.8f), 1e-6f);
		level.gravity.advance(0, level.ball);
		// Tilt 0.6: smoothed 0.35, average 0.35.
		assertEquals(0.35f + 2 * 0.25f, thrust(t, -6, 0, 9.8f), 1e-6f);
	}

	@Test
	public void applyObstacleHandsEachStageValueToThePhysicsAndMovingStagesShiftTheBands() {
		final StageConfig s = new StageConfig();
		s.angle = -100;
		s.radius = 190;
		s.width = 1600;
		s.height = 620;
		s.friction = 0.6f;
		s.duration = 2300;
		s.delay = 380;
		s.bounce = 0.4f;
		s.gravityScale = 13;
		level.applyObstacle(s);
		// At scale 2: view scroll, row spacing, fall acceleration and speed, sideways acceleration
		// and speed, the two restitutions, and the stage's length.
		assertEquals(200, level.physicsBody.controlOffset, 0);
		assertEquals(200, level.physicsBody.controller.maxSpeed, 0);
		assertEquals(380, level.platform.scrollSpeed, 0);
		assertEquals(-3200, level.paddle.drag, 0);
		assertEquals(1240, level.paddle.maxVelocityY, 0);
		assertEquals(4600, GravityAffector.gravity, 0);
		assertEquals(760, level.paddle.maxVelocityX, 0);
		assertEquals(0.6f, level.feedback.restitution, 0);
		assertEquals(0.4f, level.feedback.wallRestitution, 0);
		assertEquals(13, level.threshold, 0);
		// A moving stage 2000 down starts the next two tiles three rows below the view. 3000
		// down, rows -7 to -4 of the background show.
		level.physicsBody.y = -2000;
		level.background.update(0);
		s.moving = true;
		level.applyObstacle(s);
		level.physicsBody.y = -3000;
		level.background.update(0);
		assertArrayEquals(new int[] { 4, 3, 2, 2 }, level.background.columnValues);
	}

	@Test
	public void gravityCarriesAirborneThrustIntoTheLanding() {
		final GravityAffector g = new GravityAffector(new Mover());
		final Actor ball = new Actor(null);
		GravityAffector.gravity = 1000;
		GravityAffector.airDrag = 0.1f;
		GravityAffector.maxSpeed = 0.5f;
		BounceCollider.attached = true;
		TiltListener.ready = false;
		g.thrust = -1;
		g.advance(0.1f, ball);
		assertTrue(TiltListener.ready);
		// Airborne: half the thrust moves the ball, a tenth of it is carried.
		assertEquals(-50, ball.velocityX, 1e-4f);
		assertEquals(-10, g.carry, 1e-4f);
		for (int i = 0; i < 30; i++) {
			g.advance(0.1f, ball);
		}
		// The carry stays within a tenth of the sideways speed cap (2000).
		assertEquals(-200, g.carry, 1e-4f);
		BounceCollider.attached = false;
		g.thrust = 0;
		ball.velocityX = -10;
		g.advance(0, ball);
		// Landing adds it, to no more than a third of the cap.
		assertEquals(-200 / 3f, ball.velocityX, 1e-4f);
		assertEquals(0, g.carry, 0);
		ball.velocityX = 20;
		BounceCollider.attached = true;
		g.thrust = 1;
		g.advance(0.1f, ball);
		BounceCollider.attached = false;
		g.thrust = 0;
		ball.velocityX = 20;
		g.advance(0, ball);
		assertEquals(30, ball.velocityX, 1e-4f);
		// Landing while moving against the carry adds it as well.
		BounceCollider.attached = true;
		g.thrust = 1;
		g.advance(0.1f, ball);
		BounceCollider.attached = false;
		g.thrust = 0;
		ball.velocityX = -10;
		g.advance(0, ball);
		assertEquals(0, ball.velocityX, 1e-4f);
	}
}
