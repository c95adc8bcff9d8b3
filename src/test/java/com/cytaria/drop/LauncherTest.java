/*
 * Checks that StartApp.launch() opens the main menu with its title image and three labelled
 * buttons. On a fresh install, with no stored score and no campaign, the score value and the
 * campaign button must stay hidden.
 */
package com.cytaria.drop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

import com.cytaria.drop.activities.MainMenuActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

	@Test
	public void launcherIntentOpensTheMainMenu() throws Exception {
		final Activity menu = StartApp.launch();
		assertTrue(menu instanceof MainMenuActivity);
		assertEquals(View.VISIBLE, menu.findViewById(R.id.mainMenuImage).getVisibility());
		assertEquals("Play", ((Button) menu.findViewById(R.id.startGameButton)).getText().toString());
		assertEquals("Options", ((Button) menu.findViewById(R.id.settingsButton)).getText().toString());
		assertEquals("Share", ((Button) menu.findViewById(R.id.shareButton)).getText().toString());
		// No score yet and no campaign: those stay hidden.
		assertEquals(View.INVISIBLE, menu.findViewById(R.id.highScoreValueLabel).getVisibility());
		assertEquals(View.INVISIBLE, menu.findViewById(R.id.moreGamesButton).getVisibility());
	}
}
