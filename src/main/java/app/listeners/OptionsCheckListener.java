/*
 * Saves all options through OptionsActivity.saveSettings whenever the checkable control it is
 * attached to changes state, whatever the new value.
 */
package app.listeners;

import android.widget.CompoundButton;

import com.cytaria.drop.activities.OptionsActivity;

public final class OptionsCheckListener implements CompoundButton.OnCheckedChangeListener {

  public final OptionsActivity activity;

  public OptionsCheckListener(OptionsActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
    OptionsActivity.saveSettings(this.activity);
  }
}
