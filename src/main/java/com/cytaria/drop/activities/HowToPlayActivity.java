/*
 * Shows a static how-to-play screen with a title and, where available, an action bar whose up
 * button closes it, and it plays a closing animation as the screen finishes.
 */
package com.cytaria.drop.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;

import app.listeners.ActivityTransitions;
import app.listeners.ActionBarHelper;

import com.cytaria.drop.R;

public class HowToPlayActivity extends Activity {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setTitle(R.string.howToPlayTitle);
        // Action bar setup runs only on API 18 and up, and only when the window actually has an
        // action bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                ActionBarHelper.setCloseIcon(actionBar);
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
        }
        this.setContentView(R.layout.how_to_play);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Every selected item, including the up arrow, finishes the activity, and onPause then
        // plays the closing transition.
        finish();
        return true;
    }

    @Override
    public final void onPause() {
        // if the Activity is being finished, apply the closing transition
        if (this.isFinishing()) {
            // On API 34 and up, the transition goes through the helper; older versions pass the
            // appear-behind and pop-down animations to overridePendingTransition.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                ActivityTransitions.applyTransitionHowToPlay(this);
            } else {
                overridePendingTransition(R.anim.appear_behind, R.anim.pop_down);
            }
        }
        super.onPause();
    }
}
