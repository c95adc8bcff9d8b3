/*
 * Handles main-menu clicks, with the action fixed at construction picking one of five branches.
 * Actions 0 to 3 open the options screen, open a link taken from the clicked view's tag, offer a
 * share chooser, and cycle the ball type along with the title image. Any other value records the
 * screen size and starts the game. Settings are written to the DropSettings preferences, and
 * ActivityNotFoundException from launching outside activities is caught.
 */
package app.listeners;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import app.campaign.Campaign;
import com.cytaria.drop.R;
import com.cytaria.drop.activities.MainMenuActivity;
import com.cytaria.drop.activities.OpenGLDropActivity;
import com.cytaria.drop.activities.OptionsActivity;

/** The five main-menu click paths, selected via the shared {@code action}. */
public final class MainMenuClickListener implements View.OnClickListener {

	public final int action;
	public final MainMenuActivity activity;

	public MainMenuClickListener(MainMenuActivity activity, int action) {
		this.action = action;
		this.activity = activity;
	}

	/** Dispatches on {@code action}; each branch handles one button. */
	@Override
	public void onClick(View v) {
		MainMenuActivity activity = this.activity;
		Intent shareIntent;
		SharedPreferences settings;
		SharedPreferences.Editor settingsEditor;
		int action = this.action;
		switch (action) {
		default: {
			DisplayMetrics metrics = new DisplayMetrics();
			// Stores the display's width and height in pixels before the game starts; apply writes
			// in the background, with the values already visible in memory.
			activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
			int heightPixels = metrics.heightPixels;
			int widthPixels = metrics.widthPixels;
			settings = activity.getSharedPreferences("DropSettings", Context.MODE_PRIVATE);
			settingsEditor = settings.edit();
			settingsEditor.putInt("fullScreenWidth", widthPixels);
			settingsEditor.putInt("fullScreenHeight", heightPixels);
			settingsEditor.apply();
			Intent intent = new Intent(v.getContext(), OpenGLDropActivity.class);
			activity.startActivity(intent);
			// Called right after startActivity so the enter and fade_out animations replace the
			// default transition.
			activity.overridePendingTransition(R.anim.enter, R.anim.fade_out);
			break;
		}
		case 0: {
			Intent intent = new Intent(v.getContext(), OptionsActivity.class);
			activity.startActivity(intent);
			activity.overridePendingTransition(R.anim.pop_up, R.anim.fade_behind);
			break;
		}
		case 1: {
			// The clicked view's tag must hold a Campaign; its link becomes a view intent, and if
			// no app can handle it the exception is ignored and nothing happens.
			Campaign campaign = (Campaign) v.getTag();
			Uri uri = Uri.parse(campaign.link);
			Intent launch = new Intent(Intent.ACTION_VIEW, uri);
			try {
				activity.startActivity(launch);
			} catch (ActivityNotFoundException e) {
			}
			break;
		}
		case 2: {
			shareIntent = new Intent();
			shareIntent.setAction(Intent.ACTION_SEND);
			shareIntent.putExtra(Intent.EXTRA_TEXT,
					"https://play.google.com/store/apps/details?id=com.cytaria.drop");
			shareIntent.setType("text/plain");

			Intent shareViaIntent = Intent.createChooser(shareIntent, "Drop Game");

			try {
				activity.startActivity(shareViaIntent);
			} catch (ActivityNotFoundException e) {
				// With no app able to share, the button is hidden so it cannot be pressed again.
				activity.findViewById(R.id.shareButton).setVisibility(View.INVISIBLE);
			}
			break;
		}
		case 3: {
			int ballType;
			ImageView mainMenuImage;
			// Steps 0, 1, 2, then wraps: 2 becomes 3, which is reset to 0.
			activity.ballType = activity.ballType + 1;
			if (activity.ballType > 2) {
				activity.ballType = 0;
			}
			mainMenuImage = (ImageView) activity.findViewById(R.id.mainMenuImage);
			ballType = activity.ballType;
			if (ballType == 0) {
				mainMenuImage.setImageResource(R.drawable.drop_title_r);
			} else if (ballType == 1) {
				mainMenuImage.setImageResource(R.drawable.drop_title_g);
			} else {
				mainMenuImage.setImageResource(R.drawable.drop_title_b);
			}
			settings = activity.getSharedPreferences("DropSettings", Context.MODE_PRIVATE);
			settingsEditor = settings.edit();
			settingsEditor.putInt("ballType", activity.ballType);
			// The choice is written synchronously under ballType.
			settingsEditor.commit();
			break;
		}
		}
	}
}
