/*
 * Handles two buttons, chosen by the action fixed at construction. Action 0 hides the main menu's
 * more-games button and, for a campaign with an id, records in CampaignPrefs when it was
 * dismissed; any other value opens the privacy policy page from an OptionsActivity.
 */
package app.listeners;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;

import app.campaign.Campaign;
import com.cytaria.drop.R;
import com.cytaria.drop.activities.MainMenuActivity;
import com.cytaria.drop.activities.OptionsActivity;

/**
 * Dismisses the campaign button on the main menu, or opens the privacy policy
 * from the options, selected via the shared {@code action}.
 */
public final class MenuDismissListener implements View.OnClickListener {

	public final int action;
	public final Activity activity;

	public MenuDismissListener(Activity activity, int action) {
		this.action = action;
		this.activity = activity;
	}

	/** Dispatches on {@code action}; each branch handles one button. */
	@Override
	public void onClick(View v) {
		Activity activity = this.activity;
		int action = this.action;
		switch (action) {
		default: {
			OptionsActivity optionsActivity = (OptionsActivity) activity;
			Intent viewIntent;
			Context context = optionsActivity;
			try {
				// The address comes from a string resource; if no app can open it, the exception
				// is swallowed and the click does nothing.
				viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(R.string.privacy_policy_url)));
				context.startActivity(viewIntent);
			} catch (ActivityNotFoundException e) {
			}
			break;
		}
		case 0: {
			MainMenuActivity mainMenuActivity = (MainMenuActivity) activity;
			SharedPreferences campaignPrefs;
			SharedPreferences.Editor dismissEditor;
			Campaign campaign = (Campaign) v.getTag();
			View moreGamesButton = mainMenuActivity.findViewById(R.id.moreGamesButton);
			// Hidden on every click, even when the campaign has no id and nothing is stored.
			moreGamesButton.setVisibility(View.INVISIBLE);
			if (campaign.id != null) {
				campaignPrefs = mainMenuActivity.getSharedPreferences("CampaignPrefs", Context.MODE_PRIVATE);
				dismissEditor = campaignPrefs.edit();
				// One key per campaign id holds the dismissal time in milliseconds since the
				// epoch; a repeat dismissal overwrites it.
				dismissEditor.putLong("dismiss_id_" + campaign.id, System.currentTimeMillis());
				dismissEditor.apply();
			}
			break;
		}
		}
	}
}
