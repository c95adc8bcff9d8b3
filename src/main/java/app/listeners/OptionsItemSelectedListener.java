/*
 * Updates the options screen when a control mode is picked from a spinner and saves the choice.
 * Row id 0 shows the tilt instructions and the sensitivity title, seek bar and reset button; id 1
 * shows the touch instructions and hides those three with GONE, so they take no space.
 */
package app.listeners;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.cytaria.drop.R;
import com.cytaria.drop.activities.OptionsActivity;

public final class OptionsItemSelectedListener implements AdapterView.OnItemSelectedListener {

  public final OptionsActivity activity;

  public OptionsItemSelectedListener(OptionsActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
    // Matches on the row id, not the position.
    if (id == 0L) { //tilt
      ((TextView) this.activity.findViewById(R.id.keyBindingsTextView))
          .setText(R.string.instructionsTilt);

      this.activity.findViewById(R.id.sensitivityTitle).setVisibility(View.VISIBLE);
      this.activity.findViewById(R.id.senitivitySeekBar).setVisibility(View.VISIBLE);
      this.activity.findViewById(R.id.resetSensorTiltButton).setVisibility(View.VISIBLE);

    } else if (id == 1L) { //touch
      ((TextView) this.activity.findViewById(R.id.keyBindingsTextView))
          .setText(R.string.instructionsTouch);

      this.activity.findViewById(R.id.sensitivityTitle).setVisibility(View.GONE);
      this.activity.findViewById(R.id.senitivitySeekBar).setVisibility(View.GONE);
      this.activity.findViewById(R.id.resetSensorTiltButton).setVisibility(View.GONE);
    }

    // Runs for any row id, including ones that change no views, so every selection is saved.
    OptionsActivity.saveSettings(this.activity);
  }

  @Override
  public final void onNothingSelected(AdapterView<?> parent) {
  }
}
