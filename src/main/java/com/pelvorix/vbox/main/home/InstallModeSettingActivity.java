/*
 * Shows two install-mode options read from ConfigManager, stores the chosen mode when one is
 * tapped, and opens a guide dialog from either guide entry. One listener from
 * InstallModeClickListener is set on all four clickable views, and onOptionClicked decides by view
 * id what each of them does.
 */
package com.pelvorix.vbox.main.home;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.pelvorix.vbox.main.R;
import com.pelvorix.vbox.main.abs.ui.EsActivity;
import com.pelvorix.vbox.main.util.ConfigManager;
import com.pelvorix.vbox.main.util.FlagUtil;

/**
 * Chooses how a copy is installed: clone install (flag 32) or ghost install (flag 256), kept in
 * ConfigManager under "installMode". Each mode has a guide entry that opens GuideDialog.
 */
public class InstallModeSettingActivity extends EsActivity {

    private CompoundButton cloneOption;
    private CompoundButton ghostOption;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_install_mode_setting);

        findViewById(R.id.title_back).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.title_content)).setText(R.string.install_method);

        View.OnClickListener listener = InstallModeClickListener.create(this);
        cloneOption = findViewById(R.id.install_mode_clone);
        ghostOption = findViewById(R.id.install_mode_ghost);
        cloneOption.setOnClickListener(listener);
        ghostOption.setOnClickListener(listener);
        findViewById(R.id.install_mode_guide_what).setOnClickListener(listener);
        findViewById(R.id.install_mode_guide_legal).setOnClickListener(listener);

        // With nothing stored, the clone mode (32) is shown.
        showMode(ConfigManager.getInstance().getInt("installMode", 32));
    }

    private void showMode(int mode) {
        // The clone option is checked when FlagUtil.hasFlag reports flag 32 in the mode, and the
        // ghost option otherwise, so exactly one of the two is checked.
        boolean clone = FlagUtil.hasFlag(mode, 32);
        cloneOption.setChecked(clone);
        ghostOption.setChecked(!clone);
    }

    void onOptionClicked(View v) {
        switch (v.getId()) {
            case R.id.install_mode_clone:
                // The mode is stored before the options are redrawn, so the checks match what was
                // saved.
                ConfigManager.getInstance().putInt("installMode", 32);
                showMode(32);
                break;
            case R.id.install_mode_ghost:
                ConfigManager.getInstance().putInt("installMode", 256);
                showMode(256);
                break;
            case R.id.install_mode_guide_what:
                // The boolean picks the guide: true for the "what" entry, false for the "legal"
                // entry.
                new GuideDialog(this, true).show();
                break;
            case R.id.install_mode_guide_legal:
                new GuideDialog(this, false).show();
                break;
        }
    }
}
