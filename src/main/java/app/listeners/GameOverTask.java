/*
 * Runnable for the end of a game, chosen by mode. Mode 0 rounds the shown score and bonus, adds
 * them, records a per-control-mode high score when it is beaten and counts the game in
 * DropSettings; any other mode opens the main menu flagged as just crashed and finishes the game
 * activity.
 */
package app.listeners;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.cytaria.drop.activities.MainMenuActivity;
import com.cytaria.drop.activities.OpenGLDropActivity;

public final class GameOverTask implements Runnable {
  public final int mode;
  public final OpenGLDropActivity activity;

  public GameOverTask(OpenGLDropActivity activity, int mode) {
    this.mode = mode;
    this.activity = activity;
  }

  @Override
  public final void run() {
    switch (this.mode) {
      case 0:
        OpenGLDropActivity activity = this.activity;
        // Adding 0.49 then truncating rounds up only from a fraction of .51: 3.6 gives 4, 3.5
        // gives 3.
        int score = (int) (activity.obstacleAvoidance.scoreCounter.displayValue + 0.49f);
        int bonus = (int) (activity.obstacleAvoidance.getScore() + 0.49f);

        SharedPreferences settings = activity.getSharedPreferences("DropSettings", Context.MODE_PRIVATE);

        int highScore = settings.getInt("highScore", -1);

        int controlMode = activity.inputMode;

        String highScoreId = "";
        // Input mode 2 uses the tilt key and 0 the touch key, so each mode keeps its own record.
        if (2 == controlMode) {
          highScoreId = "tiltHighScore";
        } else if (controlMode == 0) {
          highScoreId = "touchHighScore";
        }

        int finalScore = score + bonus;
        int localHighScore = settings.getInt(highScoreId, 0);
        // The new total must beat both the stored highScore and this mode's own record.
        if (finalScore > highScore && finalScore > localHighScore) {
          //new high score!
          activity.gameLoop.highScore = finalScore;

          SharedPreferences.Editor settingsEdit = settings.edit();
          settingsEdit.putInt("highScore", -1);
          settingsEdit.putInt(highScoreId, finalScore);
          settingsEdit.apply();
        }

        //increment total games played
        int playCount = settings.getInt("playCount", 0);
        SharedPreferences.Editor settingsEdit = settings.edit();
        // Counted on every game over, whether or not a record was set.
        settingsEdit.putInt("playCount", ++playCount);
        settingsEdit.apply();
        break;

      default: {
        activity = this.activity;
        Intent intent = new Intent(activity.getApplicationContext(), MainMenuActivity.class);
        intent.putExtra("justCrashed", true);
        activity.startActivity(intent);
        activity.finish();
      }
      break;
    }
  }
}
