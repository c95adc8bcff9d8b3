/*
 * Runs the main menu: it shows the best of three stored high scores and a title image chosen by
 * the stored ball type, and it wires buttons to click listeners with different codes. Each resume
 * refreshes that view and starts a CampaignLoader with a URL and a count derived from the best
 * score and the play count. onPause cancels that task and clears the field, so every resume starts
 * a new one. A crash flag in the launch intent opens a dialog whose button uses an exit listener.
 */
package com.cytaria.drop.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.listeners.MenuDismissListener;
import app.listeners.MainMenuClickListener;
import app.listeners.ExitDialogListener;

import app.campaign.CampaignLoader;

import com.cytaria.drop.R;

public class MainMenuActivity extends Activity {

    /**
     * Copy of the stored ball type, refreshed by every updateMenuView call.
     */
    public int ballType = 0;
    /**
     * Non-null only between onResume starting a loader and onPause cancelling it.
     */
    public CampaignLoader campaignTask = null;

    public final MainMenuClickListener startGameListener = new MainMenuClickListener(this, 4);
    public static final int PRIVATE_MODE = 0;

    public final void updateMenuView() {
        SharedPreferences dropPrefs = this.getSharedPreferences("DropSettings", PRIVATE_MODE);
        // Both handles open the same "DropSettings" file, since PRIVATE_MODE and MODE_PRIVATE are
        // both 0.
        SharedPreferences menuPrefs = this.getSharedPreferences("DropSettings", MODE_PRIVATE);
        // The shown score is the largest of the three keys, each defaulting to 0; for example,
        // stored values 40, 120 and 0 give 120.
        int highScore = menuPrefs.getInt("highScore", 0);
        highScore = Math.max(highScore, menuPrefs.getInt("tiltHighScore", 0));
        highScore = Math.max(highScore, menuPrefs.getInt("touchHighScore", 0));

        int ball = dropPrefs.getInt("ballType", 0);
        this.ballType = ball;
        ImageView imageView = findViewById(R.id.mainMenuImage);
        // Values 0 and 1 select their own title images, and any other stored value, including a
        // negative one, falls back to the third image.
        if (ball == 0) {
            imageView.setImageResource(R.drawable.drop_title_r);
        } else if (ball == 1) {
            imageView.setImageResource(R.drawable.drop_title_g);
        } else {
            imageView.setImageResource(R.drawable.drop_title_b);
        }

        TextView highScoreLabel = findViewById(R.id.highScoreLabel);
        TextView highScoreValue = findViewById(R.id.highScoreValueLabel);

        // A best score of 0, which also covers a player with no stored scores, hides both labels
        // instead of showing "0".
        if (highScore == 0) {
            highScoreLabel.setVisibility(View.INVISIBLE);
            highScoreValue.setVisibility(View.INVISIBLE);
        } else {
            highScoreLabel.setText(R.string.high_score);
            highScoreValue.setText(Integer.toString(highScore));
            highScoreLabel.setVisibility(View.VISIBLE);
            highScoreValue.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public final Dialog onCreateDialog(int id) {
        // Only id 1, requested from onCreate after a crash, builds a dialog; any other id gets
        // null.
        if (id == 1) {
            String crash_text = "Drop is having problem running on your cool new phone. I am sorry...";
            // The message is exactly 68 characters long, so this cut keeps all of it; the
            // two-character button text below is likewise kept whole.
            crash_text = crash_text.subSequence(0, 68).toString();

            String crash_okay = ":(";
            crash_okay = crash_okay.subSequence(0, 2).toString();

            return new AlertDialog.Builder(this).
                    setTitle("Drop Has Crashed")
                    .setIcon(R.drawable.ball_r)
                    .setMessage(crash_text)
                    .setPositiveButton(crash_okay, new ExitDialogListener(this)).create();
        } else {
            return null;
        }
    }

    /** Called when the activity is first created. */
    @Override
    public final void onCreate(Bundle savedInstanceState) { 
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.main);

        // The crash dialog opens only when the launch intent has extras with justCrashed set to
        // true; a missing key reads as false.
        if(getIntent().getExtras() != null && getIntent().getExtras().getBoolean("justCrashed")) {
            showDialog(1);
        }

        SharedPreferences settings = this.getSharedPreferences("DropSettings", PRIVATE_MODE);
        SharedPreferences.Editor editor = settings.edit();
        // Writes version 56 to the settings on every create, replacing any stored value.
        editor.putInt("dropVersion", 56);
        editor.apply();

        this.updateMenuView();

        View startGameButton = this.findViewById(R.id.startGameButton);
        startGameButton.setOnClickListener(this.startGameListener);

        View shopButton = this.findViewById(R.id.settingsButton);
        shopButton.setOnClickListener(new MainMenuClickListener(this, 0));

        View moreGamesButton = this.findViewById(R.id.moreGamesButton);
        moreGamesButton.setOnClickListener(new MainMenuClickListener(this, 1));

        View closeButton = this.findViewById(R.id.closeCampaignButton);
        closeButton.setOnClickListener(new MenuDismissListener(this, 0));

        View shareButton = this.findViewById(R.id.shareButton);
        shareButton.setOnClickListener(new MainMenuClickListener(this, 2));

        View ballButton = this.findViewById(R.id.mainMenuImage);
        ballButton.setOnClickListener(new MainMenuClickListener(this, 3));
    }
    
    @Override
    public final void onPause() {
        // Passing true lets the running work be interrupted; clearing the field makes the next
        // onResume start a new loader.
        if(this.campaignTask != null) {
            this.campaignTask.cancel(true);
            this.campaignTask = null;
        }

        super.onPause();
    }

    @Override
    public final void onResume()
    {
        this.updateMenuView();

        if(this.campaignTask == null) {
            SharedPreferences menuPrefs = this.getSharedPreferences("DropSettings", MODE_PRIVATE);
            int highScore = menuPrefs.getInt("highScore", 0);
            highScore = Math.max(highScore, menuPrefs.getInt("tiltHighScore", 0));
            highScore = Math.max(highScore, menuPrefs.getInt("touchHighScore", 0));

            int campaignSeen = 0;

            // campaignSeen ends as 0, 1 or 2, with one point for a best score above 100 and one
            // for at least 3 plays; for example, a best of 150 with 2 plays gives 1.
            if (highScore > 100) {
                campaignSeen = 1;
            }

            int playCount = this.getSharedPreferences("DropSettings", PRIVATE_MODE).getInt("playCount", 0);
            if (playCount >= 3) {
                campaignSeen = campaignSeen + 1;
            }

            this.campaignTask = new CampaignLoader(this, this);
            // The URL and the count, converted with String.valueOf, are passed to the task as two
            // string parameters.
            this.campaignTask.execute(new String[] {"https://promo.example/app/promo.json", String.valueOf(campaignSeen)});
        }

        super.onResume();

    }

}
