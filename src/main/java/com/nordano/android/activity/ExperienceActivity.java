/*
 * Shows two radio groups and a switch that edit player settings, and saves each change at once
 * through PlayerSettingsUtil. The primary group feeds the streaming quality and the secondary
 * group feeds the download quality. applyOption turns a checked view id into a stored number and
 * sets the group's label, and resourceForOption turns a stored number back into a view id.
 * onCreate attaches the listeners before restoring the saved choices, so the restore itself runs
 * through applyOption and fills in the labels.
 */
package com.nordano.android.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import app.res.AppResources;
import com.nordano.android.util.PlayerSettingsUtil;
import com.nordano.android.util.animation.AlphaTouchFeedback;

public class ExperienceActivity extends AppCompatActivity {
    private RadioGroup primaryRadioGroup;
    private RadioGroup secondaryRadioGroup;

    // Marks the checked option, updates the group's label and returns the value to store
    private int applyOption(RadioGroup group, int checkedId) {
        // Any group that is not the primary one is treated as the secondary group, so its label
        // and strings come from the secondary set.
        TextView label = group.getId() == AppResources.ViewIds.primaryGroup ? findViewById(AppResources.ViewIds.primaryLabel) : findViewById(AppResources.ViewIds.secondaryLabel);
        boolean isPrimary = group.getId() == AppResources.ViewIds.primaryGroup;
        // Clearing the selected state on every child first leaves only the checked option drawn as
        // selected.
        for (int i = 0; i < group.getChildCount(); i++) {
            group.getChildAt(i).setSelected(false);
        }
        group.findViewById(checkedId).setSelected(true);
        // Each branch tests the matching id of both groups, and isPrimary then picks the label
        // text. The number returned here is what resourceForOption must map back to the same id on
        // restore, so the two mappings have to change together.
        if (checkedId == AppResources.ViewIds.primaryOption4 || checkedId == AppResources.ViewIds.secondaryOption4) {
            label.setText(isPrimary ? AppResources.StringIds.primaryOption4Text : AppResources.StringIds.secondaryOption4Text);
            return 4;
        }
        if (checkedId == AppResources.ViewIds.primaryOption3 || checkedId == AppResources.ViewIds.secondaryOption3) {
            label.setText(isPrimary ? AppResources.StringIds.primaryOption3Text : AppResources.StringIds.secondaryOption3Text);
            return 3;
        }
        if (checkedId == AppResources.ViewIds.primaryOption2 || checkedId == AppResources.ViewIds.secondaryOption0) {
            label.setText(isPrimary ? AppResources.StringIds.primaryOption2Text : AppResources.StringIds.secondaryOption0Text);
            return 2;
        }
        if (checkedId == AppResources.ViewIds.primaryOption1 || checkedId == AppResources.ViewIds.secondaryOption1) {
            label.setText(isPrimary ? AppResources.StringIds.primaryOption1Text : AppResources.StringIds.secondaryOption1Text);
            return 1;
        }
        // An id that matches none of the branches ends up here, and for the primary group it
        // becomes option 0.
        if (isPrimary) {
            label.setText(AppResources.StringIds.primaryOption0Text);
            return 0;
        }
        label.setText(AppResources.StringIds.secondaryOption0Text);
        return 2;
    }

    /**
     * Used only when restoring. A stored value outside 0 to 4, such as 7 or -1, falls to the
     * default and selects the group's option 0 view.
     */
    private int resourceForOption(int option, boolean isPrimary) {
        if (option == 0) {
            return isPrimary ? AppResources.ViewIds.primaryOption0 : AppResources.ViewIds.secondaryOption0;
        }
        switch (option) {
            case 1:
                return isPrimary ? AppResources.ViewIds.primaryOption1 : AppResources.ViewIds.secondaryOption1;
            case 2:
                return isPrimary ? AppResources.ViewIds.primaryOption2 : AppResources.ViewIds.secondaryOption0;
            case 3:
                return isPrimary ? AppResources.ViewIds.primaryOption3 : AppResources.ViewIds.secondaryOption3;
            case 4:
                return isPrimary ? AppResources.ViewIds.primaryOption4 : AppResources.ViewIds.secondaryOption4;
            default:
                return isPrimary ? AppResources.ViewIds.primaryOption0 : AppResources.ViewIds.secondaryOption0;
        }
    }

    private void onBackClicked(View v) {
        finish();
    }

    private void onPrimaryChecked(RadioGroup group, int checkedId) {
        PlayerSettingsUtil.setStreamingQuality(this, applyOption(group, checkedId));
    }

    private void onSecondaryChecked(RadioGroup group, int checkedId) {
        PlayerSettingsUtil.setDownloadQuality(this, applyOption(group, checkedId));
    }

    private void onSwitchChanged(CompoundButton button, boolean checked) {
        saveSwitchState(checked);
    }

    private void restorePrimaryChecked() {
        int currentOption = PlayerSettingsUtil.getStreamingQuality(this);
        primaryRadioGroup.check(resourceForOption(currentOption, true));
    }

    private void restoreSecondaryChecked() {
        int currentOption = PlayerSettingsUtil.getDownloadQuality(this);
        secondaryRadioGroup.check(resourceForOption(currentOption, false));
    }

    private void saveSwitchState(boolean checked) {
        PlayerSettingsUtil.setCutoutMode(this, checked ? 1 : 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.LayoutIds.layoutExperience);
        AlphaTouchFeedback.attachFeedback(findViewById(AppResources.ViewIds.backButton), this::onBackClicked);
        this.primaryRadioGroup = findViewById(AppResources.ViewIds.primaryGroup);
        this.secondaryRadioGroup = findViewById(AppResources.ViewIds.secondaryGroup);
        // The listeners go on before the restore calls so that check() fires them. That sets the
        // labels and selected state on launch and writes the same value back to settings.
        this.primaryRadioGroup.setOnCheckedChangeListener(this::onPrimaryChecked);
        this.secondaryRadioGroup.setOnCheckedChangeListener(this::onSecondaryChecked);
        restorePrimaryChecked();
        restoreSecondaryChecked();
        // The switch takes the saved cutout mode before its listener is attached, so restoring it
        // does not save it again. Any stored value other than 1 shows as off.
        SwitchCompat cutoutSwitch = findViewById(AppResources.ViewIds.toggleSwitch);
        cutoutSwitch.setChecked(PlayerSettingsUtil.getCutoutMode(this) == 1);
        cutoutSwitch.setOnCheckedChangeListener(this::onSwitchChanged);
    }
}
