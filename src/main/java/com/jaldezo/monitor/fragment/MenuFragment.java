package com.jaldezo.monitor.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldezo.goolink.R;
import com.jaldezo.monitor.MonitorApp;

/**
 * The side menu: the eight pages in MainActivity's slot order (0 global, 1 preview, 2 devices,
 * 3 playback, 4 alarms, 5 images, 6 cloud, 7 settings), each with its icon id and its title from
 * nav_drawer_items. A tap marks the entry and hands its icon id and title to the activity's
 * SLMenuListOnItemClickListener. The menu position of a page is its slot minus one, so the global
 * page has position -1. The lookups work before the menu's view exists.
 */
public class MenuFragment extends Fragment implements AdapterView.OnItemClickListener {

	public interface SLMenuListOnItemClickListener {
		void selectItem(int iconId, String titleStr);
	}

	private static final int[] ICONS = {R.drawable.new_international_icon, R.drawable.new_menu_preview,
			R.drawable.new_menu_set_equipment, R.drawable.new_menu_playback, R.drawable.new_menu_alarm,
			R.drawable.new_menu_image, R.drawable.new_menu_cloud, R.drawable.new_menu_set};

	private SLMenuListOnItemClickListener itemClickListener;
	private int selectedSlot = 1;
	private MenuAdapter adapter;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof SLMenuListOnItemClickListener) {
			itemClickListener = (SLMenuListOnItemClickListener) activity;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ListView listView = new ListView(getActivity());
		listView.setBackgroundColor(0xFF2B2B2B);
		listView.setDivider(null);
		adapter = new MenuAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		return listView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		adapter = null;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		selectPos(ICONS[position]);
		if (itemClickListener != null) {
			itemClickListener.selectItem(ICONS[position], titles()[position]);
		}
	}

	private String[] titles() {
		Context context = getActivity() != null ? getActivity() : MonitorApp.AppContext;
		return context.getResources().getStringArray(R.array.nav_drawer_items);
	}

	private static int slotOf(int iconId) {
		for (int i = 0; i < ICONS.length; i++) {
			if (ICONS[i] == iconId) {
				return i;
			}
		}
		return -1;
	}

	/** The title of the page with this icon id; an id not in the menu throws. */
	public String getMenuTitles(int iconId) {
		return titles()[slotOf(iconId)];
	}

	/** The page's menu position, its slot minus one; an id not in the menu gives -2. */
	public int getMenuPosition(int iconId) {
		return slotOf(iconId) - 1;
	}

	/** Marks a page as the current one, given either its icon id or its menu position. */
	public void selectPos(int iconIdOrPosition) {
		int slot = slotOf(iconIdOrPosition);
		if (slot < 0 && iconIdOrPosition >= -1 && iconIdOrPosition < ICONS.length - 1) {
			slot = iconIdOrPosition + 1;
		}
		if (slot >= 0) {
			selectedSlot = slot;
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}

	private class MenuAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return ICONS.length;
		}

		@Override
		public Object getItem(int position) {
			return titles()[position];
		}

		@Override
		public long getItemId(int position) {
			return ICONS[position];
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LinearLayout row = (LinearLayout) convertView;
			if (row == null) {
				Context context = parent.getContext();
				float density = context.getResources().getDisplayMetrics().density;
				int pad = (int) (12 * density);
				row = new LinearLayout(context);
				row.setGravity(Gravity.CENTER_VERTICAL);
				row.setPadding(pad, pad, pad, pad);
				ImageView icon = new ImageView(context);
				int size = (int) (32 * density);
				row.addView(icon, new LinearLayout.LayoutParams(size, size));
				TextView title = new TextView(context);
				title.setTextSize(17);
				title.setTextColor(Color.WHITE);
				title.setPadding(pad, 0, 0, 0);
				row.addView(title);
			}
			((ImageView) row.getChildAt(0)).setImageResource(ICONS[position]);
			((TextView) row.getChildAt(1)).setText(titles()[position]);
			row.setBackgroundColor(position == selectedSlot ? 0xFF27BDBE : Color.TRANSPARENT);
			return row;
		}
	}
}
