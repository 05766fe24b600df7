package com.jaldezo.monitor.fragment;

import android.support.v4.app.Fragment;
import android.view.View;

/**
 * Base for fragments that register themselves as click listeners. By default, clicks are ignored
 * and onShow does nothing.
 */
public class FragmentWithListener extends Fragment implements
		View.OnClickListener{
	@Override
	public void onClick(View v){
	}
	
	/*show when current page is displayed*/
	public void onShow(){}
}
