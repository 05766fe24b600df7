/*
 * Shows the camera ids found by a local network search. The search runs on a worker thread, and
 * its results are posted back to the main thread into a list adapter. Tapping an id returns it to
 * the caller, and the back button cancels.
 */
package com.jaldezo.monitor.activity;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldezo.goolink.R;

import glnk.client.GlnkClient;

/**
 * Lists the cameras the camera SDK finds on the local network; the tapped id goes back to the
 * caller as the "lansearchresult" extra.
 */
public class LanSearchActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    private ArrayAdapter<String> adapter;
    private TextView tv_state;
    /**
     * The handler is made while the activity is built on the main thread, so the runnables posted
     * to it update the views on that thread.
     */
    private Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lan_search);
        getActionBar().setCustomView(R.layout.frame_action_bar);
        getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        View bar = getActionBar().getCustomView();
        ((TextView) bar.findViewById(R.id.action_title_text)).setText(R.string.act_lan_search_title);
        bar.findViewById(R.id.action_right_bto).setVisibility(View.INVISIBLE);
        ((ImageButton) bar.findViewById(R.id.action_left_bto)).setImageResource(R.drawable.back_selector);
        bar.findViewById(R.id.action_left_bto).setOnClickListener(this);

        tv_state = (TextView) findViewById(R.id.tv_lan_search_state);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        ListView list = (ListView) findViewById(R.id.lv_lan_devices);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        // The search blocks while it waits for the cameras' answers.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The search runs off the main thread so the screen keeps responding while it
                // waits.
                final String[] ids = GlnkClient.getInstance().searchLanDevices();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A null result counts as no devices. The state text then shows the "none"
                        // message.
                        if (ids != null) {
                            adapter.addAll(ids);
                        }
                        // The message depends on the adapter's count after the add: zero ids gives
                        // act_lan_search_none, and one or more gives act_lan_search_pick.
                        tv_state.setText(adapter.getCount() == 0 ? R.string.act_lan_search_none : R.string.act_lan_search_pick);
                    }
                });
            }
        }).start();
    }

    @Override
    public void onClick(View v) {
        finish();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The string of the tapped row is returned as RESULT_OK with the extra "lansearchresult".
        setResult(RESULT_OK, new Intent().putExtra("lansearchresult", adapter.getItem(position)));
        finish();
    }
}
