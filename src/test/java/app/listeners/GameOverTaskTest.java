/*
 * Checks that a finished game always adds one to playCount, and writes a per-mode record only when
 * the score beats both the shared best and that mode's own best. One GameOverTask runs three times
 * on one activity, so each run's preference writes carry into the next.
 */
package app.listeners;

import static org.junit.Assert.*;

import android.content.SharedPreferences;

import com.cytaria.drop.activities.OpenGLDropActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GameOverTaskTest {

	@Test
	public void recordMustBeatBothStoredScoresAndEveryGameCounts() {
		final SharedPreferences p = RuntimeEnvironment.getApplication().getSharedPreferences("DropSettings", 0);
		p.edit().putInt("controlMode", 0).putInt("highScore", 50).commit();
		final OpenGLDropActivity a = Robolectric.buildActivity(OpenGLDropActivity.class).setup().get();
		final GameOverTask task = new GameOverTask(a, 0);
		a.obstacleAvoidance.scoreCounter.jumpTo(30);
		// Still rolling at game over: 29.6 counts as 30.
		a.obstacleAvoidance.scoreCounter.displayValue = 29.6f;
		a.obstacleAvoidance.heightCounter.jumpTo(4);
		a.obstacleAvoidance.segmentCount = 1;
		a.obstacleAvoidance.segments[0].length = 6;
		// 30 + 4 stars + 6 pending stars = 40, below the shared best of 50
		task.run();
		assertFalse(p.contains("touchHighScore"));
		assertEquals(1, p.getInt("playCount", 0));
		// With the shared best removed there is nothing left to beat, so the same 40 becomes the
		// touch record, and highScore then reads -1.
		p.edit().remove("highScore").commit();
		task.run();
		assertEquals(40, p.getInt("touchHighScore", 0));
		assertEquals(-1, p.getInt("highScore", 0));
		assertEquals(40, a.gameLoop.highScore);
		// Input mode 2 sends the same 40 to the tilt key; playCount 3 counts all three runs.
		a.inputMode = 2;
		task.run();
		assertEquals(40, p.getInt("tiltHighScore", 0));
		assertEquals(3, p.getInt("playCount", 0));
	}
}
