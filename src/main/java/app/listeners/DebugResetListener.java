package app.listeners;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Vibrator;
import android.view.View;
import android.widget.TextView;

import com.cytaria.drop.R;
import com.cytaria.drop.activities.DebugActivity;

/** Resets the high score, then vibrates for the entered scroll speed in milliseconds. */
public final class DebugResetListener implements View.OnClickListener {

	public final DebugActivity activity;
	public final Vibrator vibrator;

	public DebugResetListener(DebugActivity activity, Vibrator vibrator) {
		this.activity = activity;
		this.vibrator = vibrator;
	}

	@Override
	public void onClick(View v) {
		// "DropSettings" is the same file the other listeners write.
		SharedPreferences prefs = activity.getSharedPreferences("DropSettings", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("highScore", 0);
		// commit writes synchronously, so the reset is stored before the parse below can throw.
		editor.commit();
		TextView tv = activity.findViewById(R.id.scrollSpeed);
		// Empty or non-numeric text throws NumberFormatException after the high score is already
		// cleared.
		long delay = Long.parseLong(tv.getText().toString());
		vibrator.vibrate(delay);
	}
}
