/*
 * Sets the settings layout in initView and wires only the back arrow, which closes the screen.
 */
package com.dalremex.hywidget.activity;

import com.dalremex.hywidget.R;

/**
 * Settings screen, opened from the template chooser's iv_setting.
 */
public class SettingActivity extends BaseActivity {

    @Override
    public void initView() {
        setContentView(R.layout.activity_setting);
        findViewById(R.id.iv_back).setOnClickListener(v -> {
            finish();
            // Swaps the default closing animation for the slide pair that WebActivity's back arrow
            // also uses.
            overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
        });
    }
}
