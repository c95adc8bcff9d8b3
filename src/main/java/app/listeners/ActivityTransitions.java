package app.listeners;

import android.app.Activity;

import com.cytaria.drop.R;
import com.cytaria.drop.activities.HowToPlayActivity;
import com.cytaria.drop.activities.OpenGLDropActivity;
import com.cytaria.drop.activities.OptionsActivity;

/** Sets the close transition animations of the app's activities. */
public abstract class ActivityTransitions {
	/** Close transition for {@link HowToPlayActivity}. */
	public static void applyTransitionHowToPlay(HowToPlayActivity v) {
		// overrideActivityTransition exists only from API level 34. The returning screen uses
		// appear_behind and this one leaves with pop_down.
		v.overrideActivityTransition(Activity.OVERRIDE_TRANSITION_CLOSE,
				R.anim.appear_behind, R.anim.pop_down);
	}

	/** Close transition for {@link OpenGLDropActivity}. */
	public static void applyTransitionGame(OpenGLDropActivity v) {
		// On close the returning screen fades in and the game plays exit.
		v.overrideActivityTransition(Activity.OVERRIDE_TRANSITION_CLOSE,
				R.anim.fade_in, R.anim.exit);
	}

	/** Close transition for {@link OptionsActivity}. */
	public static void applyTransitionOptions(OptionsActivity v) {
		// Same close pair as the how-to-play screen.
		v.overrideActivityTransition(Activity.OVERRIDE_TRANSITION_CLOSE,
				R.anim.appear_behind, R.anim.pop_down);
	}

}
