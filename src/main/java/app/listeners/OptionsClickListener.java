/*
 * Handles option screen buttons by mode: 0 opens the how-to-play screen with a pop-up animation, 1
 * zeroes all three stored high scores, and any other value resets tilt sensitivity and reloads the
 * screen.
 */
package app.listeners;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import com.cytaria.drop.R;
import com.cytaria.drop.activities.HowToPlayActivity;
import com.cytaria.drop.activities.OptionsActivity;

public final class OptionsClickListener implements View.OnClickListener {
  public final int mode;

  public final OptionsActivity activity;

  public OptionsClickListener(OptionsActivity activity, int mode) {
    this.mode = mode;
    this.activity = activity;
  }

  @Override
  public final void onClick(View view) {

    switch (this.mode) {

      case 0:
        activity.startActivity(new Intent(view.getContext(), HowToPlayActivity.class));
        // Called right after startActivity so it replaces the default transition for that launch.
        activity.overridePendingTransition(R.anim.pop_up, R.anim.fade_behind);
        break;

      case 1:
        SharedPreferences settings = activity.getSharedPreferences("DropSettings", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("highScore", 0);
        editor.putInt("tiltHighScore", 0);
        editor.putInt("touchHighScore", 0);
        editor.apply();
        break;

      default:
        settings = activity.getSharedPreferences("DropSettings", Context.MODE_PRIVATE);
        editor = settings.edit();
        editor.putFloat("tiltSensitivity", 0.3f);
        // commit blocks until written; loadSettings then refreshes the views from the reset value
        // of 0.3.
        editor.commit();
        activity.loadSettings();
    }
  }
}
