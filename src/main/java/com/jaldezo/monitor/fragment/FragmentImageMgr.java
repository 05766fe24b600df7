/*
 * Shows the images in the app's media directory in a grid grouped into year-month sections, and
 * lets the user view, share or delete them. scanMedia runs on every resume and each time the
 * fragment is shown again: it shows a progress dialog, then the scanner callback sorts the items,
 * numbers their sections, reverses the list and installs a new adapter. A click on the
 * action_right_bto view toggles edit mode and the share/delete toolbar. In edit mode, grid taps
 * flip item selection for those toolbar actions; otherwise a tap opens ViewPagerActivity on the
 * whole list.
 */
package com.jaldezo.monitor.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.jaldezo.goolink.R;
import com.jaldezo.monitor.activity.ViewPagerActivity;
import com.jaldezo.monitor.ui.component.ActionSheet;
import com.jaldezo.monitorpresenter.AppPresenter;
import com.tonicartos.widget.langtao.FileUtil;
import com.tonicartos.widget.langtao.GridItem;
import com.tonicartos.widget.langtao.ImageDirScanner;
import com.tonicartos.widget.langtao.StickyGridAdapter;
import com.tonicartos.widget.langtao.YMComparator;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.ListIterator;
import java.util.Map;

/**
 * 图片管理界面
 */
public class FragmentImageMgr extends FragmentWithListener implements
		AdapterView.OnItemClickListener{
	private ProgressDialog mProgressDialog;
	private StickyGridAdapter mAdapter;
	private GridView mGridView;
	private ImageDirScanner mDirScanner;
	private ArrayList<GridItem> mGirdList=new ArrayList<GridItem>();
	/**
	 * Maps each year-month string from getTime to its section number; it is never cleared, so a
	 * month seen in an earlier scan keeps its old number.
	 */
	private Map<String, Integer> sectionMap=new HashMap<String,Integer>();
	/**
	 * Static, so it is shared by every instance and keeps counting up across scans; each new month
	 * takes the current value, then it increments.
	 */
	private static int section=1;
	private boolean isEditMode=false;
	private View rootView;
	LinearLayout image_view_toolbar_layout;
	Button image_view_share_btn;
	Button image_view_delete_btn;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(
				R.layout.fragment_image_mgr, container, false);		
		image_view_toolbar_layout=(LinearLayout)rootView.findViewById(R.id.image_view_toolbar_layout);
		image_view_share_btn=(Button)rootView.findViewById(R.id.image_view_share_btn);
		image_view_delete_btn=(Button)rootView.findViewById(R.id.image_view_delete_btn);
		image_view_share_btn.setOnClickListener(this);
		image_view_delete_btn.setOnClickListener(this);
		mGridView = (GridView) rootView.findViewById(R.id.asset_grid);
		mGridView.setOnItemClickListener(this);

		return rootView;
    }
	
	@Override
	public void onResume(){
		scanMedia();
		super.onResume();
	}
	
	/**
	 * Hiding the fragment hides the toolbar and leaves edit mode, but items keep their selection
	 * flags.
	 */
	@Override
	public void onHiddenChanged(boolean hidden){
		super.onHiddenChanged(hidden);
		// Rescans only once the view exists, because scanMedia needs mGridView.
		if(!hidden&&rootView!=null)
		scanMedia();	
		else{
			if(image_view_toolbar_layout!=null){
			image_view_toolbar_layout.setVisibility(View.GONE);
			}
			isEditMode=false;
		}
	}

	/**
	 * 扫描媒体目录中的文件，按年月分组显示
	 */
	private void scanMedia() {
		File dir=new File(AppPresenter.getMediaPath());
		mDirScanner=new ImageDirScanner(getActivity(), dir);
		// The anonymous callback's initializer runs when it is constructed, so the progress dialog
		// is already showing before scanImages starts.
		mDirScanner.scanImages(new ImageDirScanner.ScanDirCompleteCallBack() {
			{
				mProgressDialog = ProgressDialog.show(getActivity(), null, getResources().getText(R.string.kRefreshing));
			}
			@Override
			public void scanComplete(ArrayList<GridItem> item){
				mProgressDialog.dismiss();
				mGirdList=item;
				// Sections are numbered in comparator order: on a first scan, items from three
				// months get sections 1, 2 and 3, and a repeated month reuses its stored number.
				Collections.sort(mGirdList,new YMComparator());
				ListIterator<GridItem> it=mGirdList.listIterator();
				while(it.hasNext()){
					GridItem mGridItem=it.next();
					String ym=mGridItem.getTime();
					if(!sectionMap.containsKey(ym)){
						mGridItem.setSection(section);
						sectionMap.put(ym, section);
						section++;
					}else{
						mGridItem.setSection(sectionMap.get(ym));
					}
				}
				// The list is reversed only after numbering, so the grid shows the reverse of
				// comparator order; onItemClick positions index this reversed list.
				Collections.reverse(mGirdList);
				mAdapter = new StickyGridAdapter(getActivity(),
						mGirdList, mGridView);
				mGridView.setAdapter(mAdapter);
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.action_right_bto:{
			// Edit mode cannot be entered or left while the list is empty.
			if(mGirdList==null||mGirdList.size()==0)return;
			if(isEditMode){
				((ImageButton)v).setImageResource(R.drawable.device_edit_s);
				image_view_toolbar_layout.setVisibility(View.GONE);
				for(GridItem asset:mGirdList){
					asset.setSelect(false);
				}
				mAdapter.notifyDataSetChanged();
			}else{
				((ImageButton)v).setImageResource(R.drawable.images_cancel_btn_selector);
				image_view_toolbar_layout.setVisibility(View.VISIBLE);
			}
			isEditMode=!isEditMode?true:false;
		}break;
		case R.id.image_view_share_btn:{
			ArrayList<Uri> uris=new ArrayList<Uri>();
			boolean isVideo=false;
			for(GridItem asset:mGirdList){
				if(asset.isSelect()){
					File file=new File(asset.getPath());
					if(FileUtil.isVideo(asset.getPath())){
						isVideo=true;
					}
					Uri u=Uri.fromFile(file);
					uris.add(u);
				}
			}
			Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
			if(isVideo){
				intent.setType("*/*");
			}
			else{
				intent.setType("image/*");
			}
			intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
			startActivity(intent);
		}break;
		case R.id.image_view_delete_btn:{
			// The action sheet's button 0 deletes; button 1 does nothing.
			ActionSheet.showSheet(getActivity(), new ActionSheet.OnActionSheetSelected() {
	            @Override
	            public void onClick(int whichButton) {
	            	switch (whichButton) {
					case 0: {
						ArrayList<GridItem> select = new ArrayList<GridItem>();
						for (GridItem item : mGirdList) {
							if (item.isSelect()) {
								// The result of delete is not checked, so the item leaves the grid
								// even if its file stays on disk.
								try{
								File file = new File(item.getPath());
								file.delete();
								}catch(Exception e){
									e.printStackTrace();
								}
								select.add(item);
							}
						}
						// Items are removed only after the loop because removing them inside the
						// for-each would break its iteration.
						mGirdList.removeAll(select);
						mAdapter.notifyDataSetChanged();
					}break;
					case 1: {					
					}break;
					}
				}
	        }, null);
		}break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (isEditMode) {
			if (mGirdList == null || mGirdList.size() == 0) {
				return;
			}
			// position indexes mGirdList directly, which works because the adapter was built on
			// this same list.
			GridItem asset = mGirdList.get(position);
			asset.setSelect(!asset.isSelect());
			mAdapter.notifyDataSetChanged();
		} else {
			Intent intent = new Intent(getActivity(),
					ViewPagerActivity.class);
			// The viewer receives the whole list and the tapped position, not just the one item.
			intent.putExtra("list", mGirdList);
			intent.putExtra("position", position);
			startActivity(intent);
		}
	}	
}
