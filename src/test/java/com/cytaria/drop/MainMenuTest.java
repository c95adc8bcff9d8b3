/*
 * Tests the main menu: the best-score display, the title tap that cycles the ball, the Play,
 * Options and Share buttons, the crash dialog and the campaign box. Preferences live in two files,
 * DropSettings for the game and CampaignPrefs for the campaign loader. setUp stamps lastFetchTime
 * as now, so the loader works from jsonCache. The campaign tests borrow CampaignLoaderTest's local
 * HTTP server, route table and hit counts. They wait with await for campaignTask to become null,
 * idling the main looper between sleeps so posted results arrive.
 */
package com.cytaria.drop;

import static app.campaign.CampaignLoaderTest.hits;
import static app.campaign.CampaignLoaderTest.host;
import static app.campaign.CampaignLoaderTest.routes;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.campaign.CampaignLoaderTest;
import app.render.TextureSprite;
import com.cytaria.drop.activities.MainMenuActivity;
import com.cytaria.drop.activities.OpenGLDropActivity;
import com.cytaria.drop.activities.OptionsActivity;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

	static final String LINK = "https://play.google.com/store/apps/details?id=com.cytaria.drop";
	SharedPreferences drop, campaign;
	/**
	 * Built but not set up; each test calls setup() itself, and pause().resume() reruns the menu's
	 * resume-time refresh.
	 */
	ActivityController<MainMenuActivity> menu = Robolectric.buildActivity(MainMenuActivity.class);

	@Before
	public void setUp() {
		drop = RuntimeEnvironment.getApplication().getSharedPreferences("DropSettings", 0);
		campaign = RuntimeEnvironment.getApplication().getSharedPreferences("CampaignPrefs", 0);
		// Fetched just now: the loader reads its cache and doesn't fetch the program's own URL.
		campaign.edit().putLong("lastFetchTime", System.currentTimeMillis()).commit();
	}

	static void await(BooleanSupplier done) throws InterruptedException {
		// Up to 3000 rounds of 10 ms (30 s); idling each round delivers results that background
		// tasks post to the main thread.
		for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	static int image(MainMenuActivity m) {
		// Reads which drawable resource the title image was created from, through its shadow.
		return shadowOf(((ImageView) m.findViewById(R.id.mainMenuImage)).getDrawable()).getCreatedFromResId();
	}

	static int shown(MainMenuActivity m, int id) {
		return m.findViewById(id).getVisibility();
	}

	@Test
	public void showsBestScoreAndBallAndStoresVersion() {
		MainMenuActivity m = menu.setup().get();
		assertEquals(56, drop.getInt("dropVersion", 0));
		assertEquals(View.INVISIBLE, shown(m, R.id.highScoreLabel));
		assertEquals(View.INVISIBLE, shown(m, R.id.highScoreValueLabel));
		// Stores 3, 7 and 9 as the shared, tilt and touch bests; the label must then show 9, the
		// largest and the touch value. ballType 2 picks the b title.
		drop.edit().putInt("highScore", 3).putInt("tiltHighScore", 7).putInt("touchHighScore", 9).putInt("ballType", 2).commit();
		// The menu reads these values again on resume, so a pause and resume refresh the labels.
		menu.pause().resume();
		assertEquals(View.VISIBLE, shown(m, R.id.highScoreLabel));
		assertEquals("High score", ((TextView) m.findViewById(R.id.highScoreLabel)).getText().toString());
		assertEquals("9", ((TextView) m.findViewById(R.id.highScoreValueLabel)).getText().toString());
		assertEquals(R.drawable.drop_title_b, image(m));
	}

	@Test
	public void titleTapCyclesTheBallTheGameUses() {
		MainMenuActivity m = menu.setup().get();
		// After tap i the stored ballType is (i + 1) % 3, so four taps store 1, 2, 0 and 1, and
		// the fourth tap brings back the first image.
		int[] titles = {R.drawable.drop_title_g, R.drawable.drop_title_b, R.drawable.drop_title_r, R.drawable.drop_title_g};
		for (int i = 0; i < 4; i++) {
			m.findViewById(R.id.mainMenuImage).performClick();
			assertEquals(titles[i], image(m));
			assertEquals((i + 1) % 3, drop.getInt("ballType", -1));
		}
		ActivityController<OpenGLDropActivity> game = Robolectric.buildActivity(OpenGLDropActivity.class).setup();
		// A game opened afterwards reads ballType 1 and draws ball_g through the texture sprite in
		// the ball's fourth animator.
		assertEquals(R.drawable.ball_g, ((TextureSprite) game.get().levels.ball.animators[3]).sprite.frameId);
		game.pause().stop().destroy();
	}

	@Test
	public void startStoresTheDisplaySizeAndOpensTheGame() {
		MainMenuActivity m = menu.setup().get();
		m.findViewById(R.id.startGameButton).performClick();
		DisplayMetrics d = new DisplayMetrics();
		// The stored size must equal the default display's metrics at the time of the click.
		m.getWindowManager().getDefaultDisplay().getMetrics(d);
		assertEquals(d.widthPixels, drop.getInt("fullScreenWidth", 0));
		assertEquals(d.heightPixels, drop.getInt("fullScreenHeight", 0));
		assertEquals(OpenGLDropActivity.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
		assertEquals(R.anim.enter, shadowOf(m).getPendingTransitionEnterAnimationResourceId());
		assertEquals(R.anim.fade_out, shadowOf(m).getPendingTransitionExitAnimationResourceId());
	}

	@Test
	public void optionsOpensTheOptions() {
		MainMenuActivity m = menu.setup().get();
		m.findViewById(R.id.settingsButton).performClick();
		assertEquals(OptionsActivity.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void shareOpensAChooserOrHidesWhereNothingCanShare() {
		MainMenuActivity m = menu.setup().get();
		m.findViewById(R.id.shareButton).performClick();
		Intent chooser = shadowOf(m).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertEquals(LINK, send.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals(View.VISIBLE, shown(m, R.id.shareButton));
		// With activity checking on, startActivity fails when nothing resolves the intent; the
		// second click then leaves the share button hidden.
		shadowOf(m.getApplication()).checkActivities(true);
		m.findViewById(R.id.shareButton).performClick();
		assertEquals(View.INVISIBLE, shown(m, R.id.shareButton));
	}

	@Test
	public void crashDialogButtonFinishesTheMenu() {
		Intent crashed = new Intent(RuntimeEnvironment.getApplication(), MainMenuActivity.class).putExtra("justCrashed", true);
		MainMenuActivity m = Robolectric.buildActivity(MainMenuActivity.class, crashed).setup().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		// The positive button finishes the menu once the looper has run its click handler.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(m.isFinishing());
	}

	@Test
	public void campaignBoxShowsOpensAndDismisses() throws Exception {
		// Starts the shared HTTP server; routes maps paths to response bytes, and hits counts
		// requests per path.
		CampaignLoaderTest.serve();
		routes.put("/icon.png", Files.readAllBytes(Paths.get("src/main/res/drawable-nodpi/ball_g.png")));
		// With lastFetchTime fresh, this cached JSON is used without fetching.
		campaign.edit().putString("jsonCache", CampaignLoaderTest.json("a", 3, 2)).commit();
		File cache = new File(RuntimeEnvironment.getApplication().getCacheDir(), "image_cache");
		cache.mkdirs();
		// A stray file that the later cache listing must no longer contain.
		new File(cache, "old").createNewFile();
		// Best score 100 and three plays: engagement 1, too little.
		drop.edit().putInt("highScore", 100).putInt("playCount", 3).commit();
		MainMenuActivity m = menu.setup().get();
		await(() -> m.campaignTask == null);
		assertEquals(View.INVISIBLE, shown(m, R.id.moreGamesButton));
		// One more point of best score is enough for the box to appear on the next resume.
		drop.edit().putInt("highScore", 101).commit();
		menu.pause().resume();
		await(() -> m.campaignTask == null);
		assertEquals(View.VISIBLE, shown(m, R.id.moreGamesButton));
		assertEquals("Title", ((TextView) m.findViewById(R.id.moreGamesInfo)).getText().toString());
		assertEquals("Sub", ((TextView) m.findViewById(R.id.subTitle)).getText().toString());
		assertEquals(View.VISIBLE, shown(m, R.id.subTitle));
		assertEquals(View.VISIBLE, shown(m, R.id.closeCampaignButton));
		ImageView icon = m.findViewById(R.id.moreGamesIcon);
		await(() -> icon.getDrawable() != null);
		assertEquals(32, ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth());
		// The cached file is named by the decimal hashCode of the full icon URL.
		assertArrayEquals(new String[] {String.valueOf((host + "/icon.png").hashCode())}, cache.list());
		// Shown again: the icon comes from the disk cache.
		icon.setImageDrawable(null);
		menu.pause().resume();
		await(() -> icon.getDrawable() != null);
		// Only one request in total: the second showing read the disk cache.
		assertEquals(1, (int) hits.get("/icon.png"));

		m.findViewById(R.id.moreGamesButton).performClick();
		assertEquals("https://example.org/game", shadowOf(m).getNextStartedActivity().getDataString());
		// Closing hides the box, and it stays hidden on later resumes.
		m.findViewById(R.id.closeCampaignButton).performClick();
		assertEquals(View.INVISIBLE, shown(m, R.id.moreGamesButton));
		menu.pause().resume();
		await(() -> m.campaignTask == null);
		assertEquals(View.INVISIBLE, shown(m, R.id.moreGamesButton));
		CampaignLoaderTest.server.stop(0);
	}

	@Test
	public void pauseCancelsTheLoader() {
		campaign.edit().putString("jsonCache", CampaignLoaderTest.json("a", 3, 0)).commit();
		List<Runnable> queued = new ArrayList<>();
		// Executor jobs are only queued, never run, so the loader can't finish before pause.
		ShadowPausedAsyncTask.overrideExecutor(queued::add);
		MainMenuActivity m = menu.setup().get();
		menu.pause();
		// Pausing cancels the loader and drops the reference.
		assertNull(m.campaignTask);
		// Running the queued work after the cancel must still leave the box hidden.
		queued.forEach(Runnable::run);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.INVISIBLE, shown(m, R.id.moreGamesButton));
	}
}
