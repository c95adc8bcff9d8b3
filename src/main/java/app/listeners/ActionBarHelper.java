package app.listeners;

import android.app.ActionBar;

/** Action bar helper. */
public abstract class ActionBarHelper {

	/**
	 * Swaps in a small "X" home-as-up indicator on the given action bar.
	 */
	public static void setCloseIcon(ActionBar bar) {
		// bar must not be null. The icon only shows while home-as-up display is enabled.
		bar.setHomeAsUpIndicator(android.R.drawable.ic_menu_close_clear_cancel);
	}

}
