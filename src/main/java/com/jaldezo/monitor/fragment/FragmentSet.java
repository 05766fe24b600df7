/*
 * Settings screen: each row either starts a configuration, statistics, help or about activity, or
 * handles its action in place. The video-style row opens a single-choice dialog whose pick is
 * saved at once to the "Settings" preferences under "Video_Style". The free-version text opens a
 * web page with an ACTION_VIEW intent. Every click reaches the one onClick, which dispatches on
 * the view id.
 */
package com.jaldezo.monitor.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaldezo.goolink.R;
import com.jaldezo.monitor.activity.AboutActivity;
import com.jaldezo.monitor.activity.DataStatisticsActivity;
import com.jaldezo.monitor.activity.HelpActivity;
import com.jaldezo.monitor.activity.PasswordConfigActivity;
import com.jaldezo.monitor.activity.WifiConfigActivity;
import com.jaldezo.monitor.util.AppPreferences;

/**
 * 系统设置界面
 */
public class FragmentSet extends FragmentWithListener {
	LinearLayout password_config_layout;
	LinearLayout data_statistics_layout;
	LinearLayout wifi_qr_generate_layout;
	LinearLayout video_style_layout;
	LinearLayout help_layout;
	LinearLayout about_layout;
	TextView txt_get_free_version;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_set, container, false);
		initView(rootView);
		return rootView;
    }

	/**
	 * Registers this fragment as the click listener of every row, so clicks reach onClick below.
	 */
	private void initView(View rootView){
		password_config_layout=(LinearLayout)rootView.findViewById(R.id.password_config_layout);
		data_statistics_layout=(LinearLayout)rootView.findViewById(R.id.data_statistics_layout);
		wifi_qr_generate_layout=(LinearLayout)rootView.findViewById(R.id.wifi_qr_generate_layout);
		video_style_layout=(LinearLayout)rootView.findViewById(R.id.video_style_layout);
		help_layout=(LinearLayout)rootView.findViewById(R.id.help_layout);
		about_layout=(LinearLayout)rootView.findViewById(R.id.about_layout);
		txt_get_free_version=(TextView)rootView.findViewById(R.id.txt_get_free_version);
		password_config_layout.setOnClickListener(this);
		data_statistics_layout.setOnClickListener(this);
		wifi_qr_generate_layout.setOnClickListener(this);
		video_style_layout.setOnClickListener(this);
		help_layout.setOnClickListener(this);
		about_layout.setOnClickListener(this);
		txt_get_free_version.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		Intent intent;
		switch(v.getId()){
		case R.id.password_config_layout:{
			intent = new Intent(getActivity(),PasswordConfigActivity.class);
			startActivity(intent);
		}break;
		case R.id.data_statistics_layout:{
			intent = new Intent(getActivity(),DataStatisticsActivity.class);
			startActivity(intent);	
		}break;
		case R.id.wifi_qr_generate_layout:{
			intent = new Intent(getActivity(),WifiConfigActivity.class);
			startActivity(intent);	
		}break;
		// Handled with a dialog in this fragment instead of a separate activity.
		case R.id.video_style_layout:{
			setVideoStyle();
		}break;
		case R.id.help_layout:{
			intent = new Intent(getActivity(),HelpActivity.class);
			startActivity(intent);	
		}break;
		case R.id.about_layout:{
			intent = new Intent(getActivity(),AboutActivity.class);
			startActivity(intent);	
		}break;
		case R.id.txt_get_free_version:{
			// ACTION_VIEW on a web URI, so whichever installed app handles such links opens the
			// page.
			Intent viewIntent =
					new Intent(Intent.ACTION_VIEW,
							Uri.parse("https://play.google.com/store/apps/details?id=com.common.gopro"));
							startActivity(viewIntent);
		}break;
		}
	}
	
	private void setVideoStyle() {
		// These fixed strings are what gets stored, whatever the UI language. styleLabels holds
		// the shown text, in the same order.
		final String[] styleValues = {"原始比例", "铺满窗口"};
		String[] styleLabels={getString(R.string.original),getString(R.string.fullscreen)};
		// Reads and writes the same "Settings" file and "Video_Style" key, so the dialog always
		// preselects the last saved choice.
		AppPreferences appPreferences = AppPreferences.getPreferences(getActivity(),"Settings");
		// The default equals styleValues[1]; with nothing saved, the loop below stops at p = 1 and
		// the second label is checked.
		String curType = appPreferences.getStringPreferences("Video_Style","铺满窗口");
		int p;
		// p ends as the index of the stored value, or as styleValues.length when nothing matches.
		for(p=0;p<styleValues.length;p++){
			if(curType.equals(styleValues[p]))break;
		}
		new AlertDialog.Builder(getActivity())
		.setTitle(getString(R.string.kVideoStyle))
		.setSingleChoiceItems(styleLabels, p, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// which indexes styleValues, so the tapped label maps to its fixed value at the
				// same position. The dialog closes on the tap, with no confirm button.
				appPreferences.saveStringPreferences("Video_Style", styleValues[which]);
				dialog.dismiss();
			}
		})
		.setNegativeButton(getString(R.string.kCancel),  null)
		.show();
		return;
	}
}
