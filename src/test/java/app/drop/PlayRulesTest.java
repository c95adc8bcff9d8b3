/*
 * Tests the game screen's rules under Robolectric on objects wired by hand rather than through a
 * running level. A shared renderer collects the sprites that updates queue, so tests count and
 * inspect them and reset spriteCount between checks. field builds the obstacle rows and a collider
 * over a fixed play area. move then places the ball for one collision step. Other tests cover
 * camera braking, tile sprites past an image's edge, row generation, the digit roller, background
 * bands on moving stages, and the chain of phases that ends a level.
 */
package app.drop;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.RectF;
import android.os.Vibrator;

import app.render.*;

import com.cytaria.drop.R;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the game screen rests on. */
@RunWith(RobolectricTestRunner.class)
public class PlayRulesTest {

	final Context context = RuntimeEnvironment.getApplication();
	final SpriteRenderer renderer = new SpriteRenderer(context, 1f);
	{
		// Runs after the renderer's field initializer because initializers run in textual order.
		// It leaves room for up to 40 queued sprites.
		renderer.spriteBuffer = new Glyph[40];
	}

	final Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
	final ObstacleField rows = new ObstacleField(renderer, 16, 16);
	final PlayerBody body = new PlayerBody(null);
	final DropController hud = new DropController();
	final Actor ball = new Actor(null);
	BounceCollider collider;

	/**
	 * Each height becomes a row at that y, with gapX as its x, and the number of heights sets the
	 * row count. This must run before move, which uses the collider created here.
	 */
	void field(float gapX, float... heights) {
		rows.spanWidth = 100;
		rows.scrollSpeed = 200;
		rows.segmentHeight = 16;
		rows.count = heights.length;
		for (int i = 0; i < heights.length; i++) rows.points[i].set(gapX, heights[i]);
		body.controller = new MotionDamper();
		// The play area spans x 0 to 480 and y 0 to 640.
		collider = new BounceCollider(rows, new RectF(0, 640, 480, 0), body, vibrator);
		hud.segments = new Segment[15];
		for (int i = 0; i < 15; i++) hud.segments[i] = new Segment();
		hud.sparkEmitter = new ParticleEmitter();
		// The collider reports earned stars to the hud through its tracker.
		collider.tracker = hud;
		ball.width = ball.height = 32;
	}

	/** One step of the ball from (x0, y0) to (x, y). */
	void move(float x0, float y0, float x, float y, float vx, float vy) {
		ball.prevX = x0;
		ball.prevY = y0;
		ball.setPosition(x, y);
		ball.velocityX = vx;
		ball.velocityY = vy;
		collider.advance(1 / 60f, ball);
	}

	@Test
	public void ballBouncesOnRowsAndWallsAndEarnsStarsForLowerRows() {
		field(300, 500, 300, 100);
		move(50, 520, 50, 505, 0, -400);
		// Lands on the top of row 500 and bounces back with 0.45 of its speed.
		assertEquals(516, ball.y, 0);
		// 400 times 0.45 gives 180, now upward.
		assertEquals(180, ball.velocityY, 0.01);
		// The landing also vibrated for 20 ms.
		assertEquals(20, shadowOf(vibrator).getMilliseconds());
		assertEquals(0, hud.segmentCount);
		// The next lower row earns a star, due 0.9 after now.
		move(50, 320, 50, 305, 0, -400);
		assertEquals(1, hud.segmentCount);
		assertEquals(1, hud.segments[0].length);
		assertEquals(0.9f, hud.segments[0].position, 0);
		// A single star does not start the spark emitter.
		assertFalse(hud.sparkEmitter.started);
		// Each further lower row earns one more, landing on the same row again none.
		move(50, 120, 50, 105, 0, -400);
		// The repeated landing on row 100 earns nothing, so two segments remain and the second has
		// length 2.
		move(50, 120, 50, 105, 0, -400);
		assertEquals(2, hud.segments[1].length);
		assertEquals(2, hud.segmentCount);
		// Slow landings rest on the row.
		move(50, 120, 50, 110, 0, -50);
		assertEquals(116, ball.y, 0);
		assertEquals(0, ball.velocityY, 0);
		// The right wall reflects and holds the ball.
		move(440, 200, 460, 200, 500, 0);
		assertEquals(448, ball.x, 0);
		// 500 times 0.45, reversed.
		assertEquals(-225, ball.velocityX, 0.01);
		// Still 20, the duration of the last vibration.
		assertEquals(20, shadowOf(vibrator).getMilliseconds());
	}

	@Test
	public void ballFallsThroughGapsAndChainedGapsEarnStars() {
		field(100, 500, 300, 100);
		// At x 120 the ball is inside the gap, so its step is left as it was.
		move(120, 520, 120, 505, 0, -400);
		assertEquals(505, ball.y, 0);
		assertEquals(-400, ball.velocityY, 0);
		assertEquals(0, hud.segmentCount);
		// Sweeping across the whole gap passes too; a second gap in a row earns a star.
		move(0, 320, 250, 305, 0, -400);
		assertEquals(305, ball.y, 0);
		assertEquals(1, hud.segmentCount);
		// Crossing a row beside its gap is a hit.
		move(180, 120, 180, 105, 0, -400);
		assertEquals(116, ball.y, 0);
	}

	@Test
	public void cameraRisingFasterThanItsMaximumIsBrakedToIt() {
		final MotionDamper damper = new MotionDamper();
		damper.acceleration = -900;
		damper.maxSpeed = 90;
		body.velocityY = 200;
		// 110 after the acceleration, braked by no more than the 20 above the maximum
		damper.advance(0.1f, body);
		// 200 minus 90 gives 110. Of the 20 above the maximum, the brake removes all, leaving 90.
		assertEquals(90, body.velocityY, 1e-3f);
	}

	@Test
	public void spritesBeyondTheOnlyTileOfAnImageDrawIt() {
		// The image is 128 wide and the tiles 100, so only the first tile fits; the second sprite
		// lies beyond it.
		final TileSprite[] labels = TileSprite.createTiles(R.drawable.drop, 100, 32, 100, 32, 128, 32, 2);
		// A GL10 whose every call does nothing and returns null, so draw runs without a context.
		labels[1].draw((GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class }, (gl, call, args) -> null));
		assertSame(labels[0].currentTile, labels[1].currentTile);
	}

	@Test
	public void obstacleRowsFollowTheCameraWithOneGapEach() {
		final RectF area = new RectF(0, 600, 400, 0);
		rows.body = body;
		rows.playArea = area;
		rows.topOffset = rows.gap = 600;
		rows.bottomArea = new RectF(area);
		rows.spanWidth = 80;
		rows.scrollSpeed = 150;
		rows.segmentHeight = 16;
		// A 600-high area with a gap of 600 yields two rows, the first at (300, 200).
		rows.reset();
		assertEquals(2, rows.count);
		assertEquals(300, rows.points[0].x, 0);
		assertEquals(200, rows.points[0].y, 0);
		rows.update(0);
		// Each row is drawn as a bar up to its gap and one after it, with two end pieces.
		assertEquals(8, renderer.spriteCount);
		// The bar before the gap reaches the gap's x.
		assertEquals(300, rows.sprites[0].width, 0);
		// The bar after the gap starts spanWidth past it: 300 plus 80.
		assertEquals(380, rows.sprites[3].x, 0);
		body.y = -600;
		rows.update(0);
		// Row 200 left the view; rows are added down to the bottom edge.
		assertEquals(50, rows.points[0].y, 0);
		assertEquals(5, rows.count);
		for (int i = 1; i < rows.count; i++) {
			assertEquals(rows.points[i - 1].y - 150, rows.points[i].y, 0);
			// x stays below 400 minus 80, so each gap of width 80 fits in the area.
			assertTrue(rows.points[i].x >= 0 && rows.points[i].x < 320);
		}
	}

	@Test
	public void digitRollerRollsToItsTargetAndDrawsTheDigits() {
		final TileSprite[] tiles = TileSprite.createTiles(R.drawable.numbers_h32, 28, 32, 28, 32, 512, 32, 4);
		final DigitRoller digits = new DigitRoller(renderer, new TileSprite[] { tiles[0], tiles[1], tiles[2], tiles[3] }, 4);
		digits.x = 10;
		digits.setTarget(407);
		digits.update(0.5f);
		// Halfway in value terms is not asserted; only 175 after half a second.
		assertEquals(175, digits.displayValue, 0);
		renderer.spriteCount = 0;
		digits.update(1);
		assertEquals(407, digits.displayValue, 0);
		// The leading zero is hidden but keeps its place.
		assertEquals(3, renderer.spriteCount);
		assertEquals(4, ((TileSprite) renderer.spriteBuffer[0]).tileIndex);
		// The hidden zero keeps the first 28-wide slot, so the digit 4 sits at 10 plus 28.
		assertEquals(38, renderer.spriteBuffer[0].x, 0);
		assertEquals(0, ((TileSprite) renderer.spriteBuffer[1]).tileIndex);
		assertEquals(7, ((TileSprite) renderer.spriteBuffer[2]).tileIndex);
		digits.reversed = true;
		digits.setTarget(50000);
		digits.update(100);
		// Four digits cap the roller at 9999 although the target is 50000.
		assertEquals(9999, digits.displayValue, 0);
		digits.setTarget(-3);
		digits.update(0.01f);
		assertEquals(9995.5f, digits.displayValue, 0.01);
		renderer.spriteCount = 0;
		digits.jumpTo(12);
		digits.update(0);
		// With reversed set and the value jumped to 12, the first queued sprite sits at the
		// roller's own x.
		assertEquals(10, renderer.spriteBuffer[0].x, 0);
	}

	@Test
	public void backgroundRowsChangeBelowTheCameraOnMovingStages() {
		final StageConfig stage = new StageConfig();
		stage.radius = 200;
		final LevelScreen level = new LevelScreen(new RectF(0, 640, 480, -1), new StageConfig[] { stage });
		level.load(renderer, context, 0, 1, null);
		final ColumnGrid grid = level.background;
		grid.update(0);
		// At rest, every column shows band 2 except the last.
		assertArrayEquals(new int[] { 2, 2, 2, 1 }, grid.columnValues);
		assertEquals(1, grid.cells[3].tileIndex);
		level.physicsBody.y = -3000;
		grid.update(0);
		assertArrayEquals(new int[] { 2, 2, 2, 2 }, grid.columnValues);
		stage.moving = true;
		level.applyObstacle(stage);
		level.physicsBody.y = -4000;
		grid.update(0);
		// On a moving stage, the rows 4000 down shift to higher bands.
		assertArrayEquals(new int[] { 4, 4, 3, 2 }, grid.columnValues);
		grid.bands.buildBands(grid.rows);
		grid.update(0);
		// Rebuilding the bands from the grid's rows returns every column to 2.
		assertArrayEquals(new int[] { 2, 2, 2, 2 }, grid.columnValues);
	}

	@Test
	public void actionRunnerFadesInShowsTheResultAndFadesOutOnTouch() {
		final TileSprite tile = TileSprite.createTiles(R.drawable.bar, 16, 16, 16, 16, 16, 16, 1)[0];
		final DigitRoller[] panels = new DigitRoller[3];
		for (int i = 0; i < 3; i++) panels[i] = new DigitRoller(renderer, new TileSprite[] { tile, tile }, 2);
		final Actor notice = new Actor(new Animator[] { new PeriodicTrigger(renderer, tile) });
		final Actor restart = new Actor(new Animator[] { new PeriodicTrigger(renderer, tile) });
		final Actor banner = new Actor(new Animator[] { new BezierAnimator() });
		final Controller scene = new Controller();
		final ActionRunner run = new ActionRunner();
		// The overlay has two empty component slots; start fills slot 1 with the fade-in.
		run.overlay = new Actor(new Animator[2]);
		run.fadeIn = new FrameAnimation(tile, new int[] { 0 }, 0.1f, false);
		run.fadeOut = new FrameAnimation(tile, new int[] { 0 }, 0.1f, false);
		run.firstPhase = new PhaseAction(run.overlay, run.fadeIn, banner, scene, 0);
		run.launch = new ReleaseStep(panels[0], panels[1], panels[2], notice, restart);
		run.secondPhase = new PhaseAction(run.overlay, run.fadeOut, banner, scene, 1);
		// The phases run in order: first phase, then launch, then second phase; the last has no
		// successor, so current ends null.
		run.firstPhase.next = run.launch;
		run.launch.next = run.secondPhase;
		run.launch.pointsLeft = 12;
		run.launch.pointsRight = 3;
		run.launch.armed = true;
		run.launch.triggerTime = 5;
		run.current = run.firstPhase;
		run.firstPhase.reset();
		run.start();
		assertSame(run.fadeIn, run.overlay.animators[1]);
		// Touches during the fade-in are dropped.
		run.pending = true;
		// Still in the first phase after 0.3, despite the pending touch.
		run.update(0.3f);
		assertSame(run.firstPhase, run.current);
		run.update(0.2f);
		assertSame(run.launch, run.current);
		// An early touch skips the count-up, a later one ends the result screen.
		run.pending = true;
		for (int i = 0; i < 3; i++) run.update(0.1f);
		// The early touch set the total panel straight to 12 plus 3.
		assertEquals(15, panels[2].targetValue, 0);
		assertEquals(1.7f, ((PeriodicTrigger) notice.animators[0]).period, 0);
		assertSame(run.launch, run.current);
		run.update(0.5f);
		run.pending = true;
		run.update(0.1f);
		assertSame(run.secondPhase, run.current);
		assertSame(run.fadeOut, run.overlay.animators[1]);
		assertTrue(((BezierAnimator) banner.animators[0]).isReset);
		run.update(0.5f);
		// Once the fade-out ends, the scene is disabled and the runner stops.
		assertFalse(scene.enabled);
		assertNull(run.current);
		assertFalse(run.running);
	}
}
