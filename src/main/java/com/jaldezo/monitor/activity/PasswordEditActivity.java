/*
 * Turns the app-lock password in BlockPreference on, changes it, or turns it off, depending on the
 * mode read from the "mode" extra (enable if the extra is absent). onCreate hides the rows the
 * mode does not use and sets the title. The save button in the action bar runs onClick, which
 * checks the visible fields against each other or against the stored password. On success onClick
 * writes the preference and closes. A failure shows a toast and leaves the screen open.
 */
package com.jaldezo.monitor.activity;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldezo.goolink.R;
import com.jaldezo.monitor.block.BlockPreference;
import com.jaldezo.monitor.ui.component.ClearEditText;

public class PasswordEditActivity extends BaseActivity implements View.OnClickListener {

    /**
     * These values are sent as the "mode" extra by PasswordConfigActivity and select the behavior
     * of onCreate and onClick.
     */
    public final static int MODE_ENABLE = 1;
    public final static int MODE_EDIT = 2;
    public final static int MODE_DISABLE = 3;

    int mode;
    TextView tv_title;
    BlockPreference blockPreference;

    ClearEditText password_edittext;
    TableRow password_tablerow;
    View password_underline;
    ClearEditText old_password_edittext;
    TableRow old_password_tablerow;
    ClearEditText new_password_edittext;
    TableRow new_password_tablerow;
    ClearEditText confirm_password_edittext;
    TableRow confirm_password_tablerow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.kTurnPasswordOn);
        setContentView(R.layout.password_edit_layout);
        getActionBar().setCustomView(R.layout.frame_action_bar);
        getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getActionBar().setDisplayShowCustomEnabled(true);
        // Must run before the mode switch below, because it assigns tv_title, which the switch
        // then writes.
        initActionBar();
        Intent intent = getIntent();
        mode = intent.getIntExtra("mode", MODE_ENABLE);
        blockPreference = new BlockPreference(this);
        password_edittext = $(R.id.password_edittext);
        old_password_edittext = $(R.id.old_password_edittext);
        new_password_edittext = $(R.id.new_password_edittext);
        confirm_password_edittext = $(R.id.confirm_password_edittext);
        password_tablerow = $(R.id.password_tablerow);
        password_underline = $(R.id.password_underline);
        old_password_tablerow = $(R.id.old_password_tablerow);
        new_password_tablerow = $(R.id.new_password_tablerow);
        confirm_password_tablerow = $(R.id.confirm_password_tablerow);
        // Enable shows the password and confirm rows, edit shows the old, new and confirm rows,
        // and disable shows only the password row. Any other mode value leaves every row visible
        // and the title unchanged.
        switch (mode) {
            case MODE_ENABLE:
                old_password_tablerow.setVisibility(View.GONE);
                new_password_tablerow.setVisibility(View.GONE);
                tv_title.setText(R.string.kTurnPasswordOn);
                break;
            case MODE_EDIT:
                password_tablerow.setVisibility(View.GONE);
                tv_title.setText(R.string.kModifyPassword);
                break;
            case MODE_DISABLE:
                old_password_tablerow.setVisibility(View.GONE);
                new_password_tablerow.setVisibility(View.GONE);
                confirm_password_tablerow.setVisibility(View.GONE);
                password_underline.setVisibility(View.GONE);
                tv_title.setText(R.string.kTurnPasswordOff);
                break;
        }
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T $(int id) {
        return (T) findViewById(id);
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
        btn_action_right.setImageResource(R.drawable.device_save_s);
        btn_action_right.setOnClickListener(this);
        tv_title = (TextView) getActionBar().getCustomView()
                .findViewById(R.id.action_title_text);
        tv_title.setText(getTitle());
    }

    @Override
    public void onClick(View v) {
        // All four fields are read whatever the mode, and each branch uses only the ones its mode
        // shows.
        String password = password_edittext.getText().toString();
        String password_old = old_password_edittext.getText().toString();
        String password_new = new_password_edittext.getText().toString();
        String password_confirm = confirm_password_edittext.getText().toString();
        switch (mode) {
            case MODE_ENABLE:
                if (valid(password) && valid(password_confirm)) {
                    // The comparison ignores case, so "Abc" and "abc" match. The stored value is
                    // the first field as typed.
                    if (!password.equalsIgnoreCase(password_confirm)) {
                        Toast.makeText(this, R.string.kErrorApplicationPasswordNotMatch, Toast.LENGTH_SHORT).show();
                        break;
                    }
                    blockPreference.setBlock(true);
                    blockPreference.setBlockPassword(password);
                    finish();
                }
                break;
            case MODE_EDIT:
                if (valid(password_old)) {
                    // The old password is checked against the stored one before the new fields are
                    // validated, so a wrong old password stops here.
                    if (!blockPreference.isPasswordRight(password_old)) {
                        Toast.makeText(this, R.string.kErrorApplicationPasswordWrong, Toast.LENGTH_SHORT).show();
                        break;
                    }
                    if (valid(password_new) && valid(password_confirm)) {
                        if (!password_new.equalsIgnoreCase(password_confirm)) {
                            Toast.makeText(this, R.string.kErrorApplicationPasswordNotMatch, Toast.LENGTH_SHORT).show();
                            break;
                        }
                        blockPreference.setBlock(true);
                        blockPreference.setBlockPassword(password_new);
                        finish();
                    }
                }
                break;
            case MODE_DISABLE:
                if (valid(password)) {
                    if (!blockPreference.isPasswordRight(password)) {
                        Toast.makeText(this, R.string.kErrorApplicationPasswordWrong, Toast.LENGTH_SHORT).show();
                        break;
                    }
                    blockPreference.setBlock(false);
                    // Turning the lock off also clears the stored password to an empty string.
                    blockPreference.setBlockPassword("");
                    finish();
                }
                break;
        }
    }

    /**
     * Accepts 1 to 10 characters, so 10 passes and 11 is rejected with the placeholder hint toast.
     * Callers chain calls with &&, so only the first failing field shows its toast.
     */
    private boolean valid(String value) {
        if (null == value || value.length() < 1) {
            Toast.makeText(this, R.string.kErrorApplicationPasswordNull, Toast.LENGTH_SHORT).show();
            return false;
        }
        if(value.length()>10){
            Toast.makeText(this, R.string.kApplicationPasswordPlaceHolder, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }
}
