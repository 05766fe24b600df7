/*
 * Shows the app name and the installed version name on a screen whose only action is going back.
 */
package com.jaldezo.monitor.activity;

import android.app.ActionBar;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.jaldezo.goolink.R;

/**
 * Shows the app's name and installed version.
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        getActionBar().setCustomView(R.layout.frame_action_bar);
        getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        View bar = getActionBar().getCustomView();
        ((TextView) bar.findViewById(R.id.action_title_text)).setText(R.string.act_about_title);
        bar.findViewById(R.id.action_right_bto).setVisibility(View.INVISIBLE);
        ((ImageButton) bar.findViewById(R.id.action_left_bto)).setImageResource(R.drawable.back_selector);
        bar.findViewById(R.id.action_left_bto).setOnClickListener(this);

        // If the package lookup fails, the version stays empty and the text is still filled in.
        String version = "";
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        ((TextView) findViewById(R.id.tv_about_version)).setText(getString(R.string.act_about_version, version));
    }

    @Override
    public void onClick(View v) {
        // The back button is the only view with this listener, so any click closes the screen.
        finish();
    }
}
