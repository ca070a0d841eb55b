/*
 * Shows player settings: two radio groups for streaming and download quality and a switch for
 * cutout mode, all read from and written to PlayerSettingsUtil. On open, each stored value is
 * mapped to a radio id by resolveRadioId and checked. Each later check change goes through
 * applyLabelForGroup, which marks the chosen button, sets that group's label and returns the value
 * to store.
 */
package com.nordano.android.a;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import com.nordano.android.util.PlayerSettingsUtil;
import com.nordano.android.util.animation.AlphaTouchFeedback;

import res.R;

public class JActivity extends AppCompatActivity {

  private RadioGroup primaryRadioGroup;
  private RadioGroup secondaryRadioGroup;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.f);

    AlphaTouchFeedback.attachFeedback(findViewById(R.id.n), v -> onBackClicked(v));

    primaryRadioGroup = findViewById(R.id.q3);
    secondaryRadioGroup = findViewById(R.id.i0);

    // The listeners are set before the restore calls below, so check() there can fire them, which
    // sets the labels and writes the restored value back.
    primaryRadioGroup.setOnCheckedChangeListener((group, checkedId) -> onPrimaryChecked(group, checkedId));
    secondaryRadioGroup.setOnCheckedChangeListener((group, checkedId) -> onSecondaryChecked(group, checkedId));

    restorePrimary();
    restoreSecondary();

    SwitchCompat optionSwitch = findViewById(R.id.T);
    optionSwitch.setChecked(PlayerSettingsUtil.getCutoutMode(this) == 1);
    optionSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onSwitchToggled(buttonView, isChecked));
  }

  private void restorePrimary() {
    int primaryValue = PlayerSettingsUtil.getStreamingQuality(this);
    boolean isPrimary = true;
    int radioId = resolveRadioId(primaryValue, isPrimary);
    primaryRadioGroup.check(radioId);
  }

  private void restoreSecondary() {
    int secondaryValue = PlayerSettingsUtil.getDownloadQuality(this);
    boolean isPrimary = false;
    int radioId = resolveRadioId(secondaryValue, isPrimary);
    secondaryRadioGroup.check(radioId);
  }

  // Maps a stored value back to the radio button id of the primary or secondary group
  private int resolveRadioId(int preferenceValue, boolean isPrimary) {
    // Values 0 and 2 both map to d0 in the secondary group. Any value outside 0 to 4 falls back to
    // k3 or d0.
    switch (preferenceValue) {
      case 0:
        return isPrimary ? R.id.k3 : R.id.d0;
      case 1:
        return isPrimary ? R.id.o3 : R.id.g0;
      case 2:
        return isPrimary ? R.id.l3 : R.id.d0;
      case 3:
        return isPrimary ? R.id.m3 : R.id.e0;
      case 4:
        return isPrimary ? R.id.p3 : R.id.h0;
      default:
        return isPrimary ? R.id.k3 : R.id.d0;
    }
  }

  private void onBackClicked(View v) {
    finish();
  }

  private void onPrimaryChecked(RadioGroup group, int checkedId) {
    PlayerSettingsUtil.setStreamingQuality(this, applyLabelForGroup(group, checkedId));
  }

  private void onSecondaryChecked(RadioGroup group, int checkedId) {
    PlayerSettingsUtil.setDownloadQuality(this, applyLabelForGroup(group, checkedId));
  }

  private int applyLabelForGroup(RadioGroup group, int checkedId) {
    TextView labelView;
    if (group.getId() == R.id.q3) {
      labelView = findViewById(R.id.n3);
    } else {
      labelView = findViewById(R.id.f0);
    }

    boolean isPrimary = group.getId() == R.id.q3;

    // Clears the selected state on every child before marking the checked one, so only one child
    // in the group looks selected.
    for (int i = 0; i < group.getChildCount(); i++) {
      group.getChildAt(i).setSelected(false);
    }
    group.findViewById(checkedId).setSelected(true);

    // Each id pair gives one value for either group: p3 or h0 give 4, m3 or e0 give 3, l3 or d0
    // give 2, and o3 or g0 give 1.
    if (checkedId == R.id.p3 || checkedId == R.id.h0) {
      labelView.setText(isPrimary ? R.string.A3 : R.string.t0);
      return 4;
    } else if (checkedId == R.id.m3 || checkedId == R.id.e0) {
      labelView.setText(isPrimary ? R.string.y3 : R.string.r0);
      return 3;
    } else if (checkedId == R.id.l3 || checkedId == R.id.d0) {
      labelView.setText(isPrimary ? R.string.x3 : R.string.q0);
      return 2;
    } else if (checkedId == R.id.o3 || checkedId == R.id.g0) {
      labelView.setText(isPrimary ? R.string.z3 : R.string.s0);
      return 1;
    } else {
      // An unmatched id gives 0 in the primary group but 2 in the secondary one. A stored download
      // value of 0 restores d0, which maps back to 2 when the listener fires.
      if (isPrimary) {
        labelView.setText(R.string.w3);
        return 0;
      }
      labelView.setText(R.string.q0);
      return 2;
    }
  }

  private void onSwitchToggled(CompoundButton buttonView, boolean isChecked) {
    saveSwitchState(isChecked);
  }

  private void saveSwitchState(boolean isOn) {
    int stateValue = 0;
    // On maps to cutout mode 1 and off maps to 0, the same value onCreate tests to set the
    // switch's starting state.
    if (isOn) stateValue = 1;
    PlayerSettingsUtil.setCutoutMode(this, stateValue);
  }
}
