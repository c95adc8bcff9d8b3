package app.listeners;

import android.content.DialogInterface;

import com.cytaria.drop.activities.MainMenuActivity;

/**
 * The confirming button of the main menu's exit dialog: finishes the main menu.
 */
public final class ExitDialogListener implements DialogInterface.OnClickListener {

	public final MainMenuActivity activity;

	public ExitDialogListener(MainMenuActivity activity) {
		this.activity = activity;
	}

	/**
	 * Finishes the main menu activity.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// which is ignored, so any button given this listener finishes the menu.
		activity.finish();
	}
}
