/*
 * Settings screen for the app-lock password stored through BlockPreference. onResume reads whether
 * the lock is on, then sets the switch and enables the modify row to match. Tapping the switch
 * opens PasswordEditActivity in disable mode when the lock is on and in enable mode when it is
 * off. The modify row opens it in edit mode. Because onResume runs again on return, the stored
 * flag, not the tap, decides what the switch finally shows.
 */
package com.jaldezo.monitor.activity;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaldezo.goolink.R;
import com.jaldezo.monitor.block.BlockPreference;

public class PasswordConfigActivity extends BaseActivity implements
        View.OnClickListener {
    BlockPreference blockPreference;

    /**
     * Cached in onResume. onClick chooses the edit mode from this cached value, not from the
     * switch's freshly toggled state.
     */
    boolean blockEnable;
    CheckBox password_switch;
    LinearLayout password_modify_layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.kModifyPassword);
        setContentView(R.layout.password_config_layout);
        getActionBar().setCustomView(R.layout.frame_action_bar);
        getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getActionBar().setDisplayShowCustomEnabled(true);
        initActionBar();
        blockPreference = new BlockPreference(this);
        password_switch = (CheckBox) findViewById(R.id.password_switch);
        password_switch.setOnClickListener(this);
        password_modify_layout = (LinearLayout) findViewById(R.id.password_modify_layout);
        password_modify_layout.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        // Reloading here picks up changes saved by PasswordEditActivity when this screen comes
        // back to the front.
        blockEnable = blockPreference.isBlock();
        password_modify_layout.setEnabled(blockEnable);
        password_switch.setChecked(blockEnable);
        super.onResume();
    }

    private void initActionBar() {
        ImageButton btn_action_left = (ImageButton) getActionBar()
                .getCustomView().findViewById(R.id.action_left_bto);
        btn_action_left.setImageResource(R.drawable.back_selector);
        btn_action_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ImageButton btn_action_right = (ImageButton) getActionBar()
                .getCustomView().findViewById(R.id.action_right_bto);
        // This screen has nothing to save, so the right action-bar button is hidden.
        btn_action_right.setVisibility(View.GONE);
        TextView tv_title = (TextView) getActionBar().getCustomView()
                .findViewById(R.id.action_title_text);
        tv_title.setText(getTitle());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.password_switch:
                Intent intent = new Intent(this, PasswordEditActivity.class);
                if (blockEnable) {
                    intent.putExtra("mode",
                            PasswordEditActivity.MODE_DISABLE);
                } else {
                    intent.putExtra("mode", PasswordEditActivity.MODE_ENABLE);
                }
                // NEW_TASK is set on both intents started from this screen.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;
            case R.id.password_modify_layout:
                Intent intent1 = new Intent(this, PasswordEditActivity.class);
                intent1.putExtra("mode", PasswordEditActivity.MODE_EDIT);
                intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent1);
                break;
        }
    }

}
