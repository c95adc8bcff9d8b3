/*
 * Saves all options through OptionsActivity.saveSettings only when the user lifts their finger
 * from the seek bar; progress changes while dragging save nothing.
 */
package app.listeners;

import android.widget.SeekBar;

import com.cytaria.drop.activities.OptionsActivity;

public final class OptionsSeekBarListener implements SeekBar.OnSeekBarChangeListener {

  public final OptionsActivity activity;

  public OptionsSeekBarListener(OptionsActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
  }

  @Override
  public final void onStartTrackingTouch(SeekBar seekBar) {
  }

  @Override
  public final void onStopTrackingTouch(SeekBar seekBar) {
    OptionsActivity.saveSettings(this.activity);
  }
}
