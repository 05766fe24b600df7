/*
 * A live-view control bar that inflates either a portrait or a landscape layout, depending on the
 * current orientation, and gathers that layout's checkboxes into ordered lists. It turns their
 * clicks into calls on a ToolBarClickListener while showing or hiding the upper panels (page
 * chooser, quality, talk, PTZ) and the lower base bar. initView builds the checkbox lists at
 * construction. initToolBarView must then be called with a hierarchy holding the panels, so that
 * upBarViews and the portrait base-bar boxes are bound before any click reaches setBarVisible.
 * initStatus and initToolBarView carry check and visibility state over from another bar or from
 * earlier views.
 */
package com.jaldezo.monitor.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaldezo.goolink.R;
import com.jaldezo.monitor.ui.component.PageIndicatorsView;
import com.jaldezo.monitorpresenter.AppPresenter;

import java.util.ArrayList;

/**
 * 控制条组件
 */
public class MainToolBar extends RelativeLayout implements View.OnClickListener,
		View.OnLongClickListener {

	// 上排底层容器
	private FrameLayout topControlBar;
	// 上排按钮1 分屏容器
	private RadioGroup upBarPageChooser;
	// 上排按钮2 清晰度容器
	private RadioGroup upBarQuality;
	// 上排按钮3 云台容器
	private ViewGroup upBarPtz;
	// 上排按钮4 对讲容器
	private LinearLayout upBarTalkBtn;
	// 下排主控制容器
	private LinearLayout upBarBaseBtn;
	// 竖屏控制条按钮ID
	private int[] btoIDs = { R.id.liveview_split_four_selector,
			R.id.liveview_quality_selector, R.id.liveview_voicetalk_selector,
			R.id.liveview_ptz_selector, R.id.liveview_stop_selector };
	// 横屏控制条按钮ID
	private int[] btoIDsland = { R.id.landscape_capturepic_selector,
			R.id.landscape_record_selector, R.id.landscape_sound_selector,
			R.id.landscape_voicetalk_selector, R.id.landscape_quality_selector,
			R.id.landscape_enlarge_selector, R.id.landscape_ptz_selector,
			R.id.landscape_stop_single_selector, R.id.landscape_stop_selector };
	// 竖屏控制缩放控制条
	private CheckBox ckZoom;
	// 竖屏控制录像
	private CheckBox ckRecord;
	// 竖屏控制音频是否开启
	private CheckBox ckTrack;
	// 竖屏控制停止单个视频的播放
	private CheckBox ckSingleStop;
	// 竖屏控制截取图片
	private CheckBox ckScreenShot;
	// 上方控制条
	private View[] upBarViews = new View[5];
	// 对讲按钮
	private TextView talkButton;
	// 监控Live视频界面分页指示器
	private PageIndicatorsView indicatorsView;
	/**
	 * isLand reads the orientation from this context on every call, so the answer follows the
	 * current configuration rather than the one at construction.
	 */
	private Context mContext;
	// 点击事件的回调接口
	private ToolBarClickListener callBack;
	// 长按事件的回调接口
	private ToolBarLongClickListener longClickListener;
	// 竖屏的所有控制条按钮
	private ArrayList<CheckBox> checkBoxs = new ArrayList<CheckBox>();
	// 横屏的所有控制条按钮
	private ArrayList<CheckBox> landCheckBoxs = new ArrayList<CheckBox>();
	/**
	 * onClick calls this directly on every quality click, passing a null group, so it must be set
	 * through setUpBarQualityListener before the first quality click.
	 */
	private RadioGroup.OnCheckedChangeListener qualityListener;

	public MainToolBar(Context context) {
		super(context);
		initView(context);
	}

	public MainToolBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);

	}

	public MainToolBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);

	}

	public LinearLayout getUpBarTalkBtn() {
		return upBarTalkBtn;
	}

	public LinearLayout getUpBarBaseBtn() {
		return upBarBaseBtn;
	}

	public FrameLayout getTopControlBar() {
		return topControlBar;
	}

	public RadioGroup getUpBarPageChooser() {
		return upBarPageChooser;
	}

	public ViewGroup getUpBarPtz() {
		return upBarPtz;
	}

	public CheckBox getPtzCkb() {
		// The indices follow the order of btoIDsland and btoIDs, because initView adds boxes in
		// array order; here landscape 6 and portrait 3 are both the PTZ selector.
		return isLand() ? landCheckBoxs.get(6) : checkBoxs.get(3);

	}

	public CheckBox getQualityCkb() {
		return isLand() ? landCheckBoxs.get(4) : checkBoxs.get(1);

	}

	public CheckBox getStopAllCkb() {
		return isLand() ? landCheckBoxs.get(8) : checkBoxs.get(4);
	}

	public CheckBox getTalkCkb() {
		return isLand() ? landCheckBoxs.get(3) : checkBoxs.get(2);

	}

	public CheckBox getPageCkb() {
		// The landscape layout has no page selector, so callers get null in landscape.
		return isLand() ? null : checkBoxs.get(0);

	}

	public CheckBox getTrackCkb() {
		// In portrait, track, zoom, single-stop and record exist only as base-bar boxes bound by
		// initToolBarView, so these getters return null in portrait until that call.
		return isLand() ? landCheckBoxs.get(2) : ckTrack;

	}

	public CheckBox getZoomCkb() {
		return isLand() ? landCheckBoxs.get(5) : ckZoom;

	}

	public CheckBox getCkSingleStop() {
		return isLand() ? landCheckBoxs.get(7) : ckSingleStop;

	}

	public CheckBox getCkRecord() {
		return isLand() ? landCheckBoxs.get(1) : ckRecord;

	}

	public RadioGroup getUpBarQuality() {
		return upBarQuality;
	}

	public PageIndicatorsView getIndicatorsView() {
		return indicatorsView;
	}

	public CheckBox findUpBarPtzCbx(int res) {
		return (CheckBox) upBarPtz.findViewById(res);
	}

	/**
	 * 给Bar设置回调事件
	 * 
	 * @param listener
	 * @param longListener
	 */
	public void setClickListener(ToolBarClickListener listener,
			ToolBarLongClickListener longListener) {
		// Either listener may be null; clicks or long clicks are then ignored.
		this.callBack = listener;
		this.longClickListener = longListener;

	}

	/**
	 * 给上排顶条的分屏设置选择器
	 * 
	 * @param listener
	 */
	public void setUpBarPageChooserListener(PageChangeListener listener) {
		// The listener is handed this bar first so that its onCheckedChanged can reach upBarViews;
		// it is attached to the chooser bound at the time of this call.
		listener.initToolBar(this);
		this.upBarPageChooser.setOnCheckedChangeListener(listener);
	}

	/**
	 * 给上排顶条的清晰度设置选择器
	 * 
	 * @param listener
	 */
	public void setUpBarQualityListener(RadioGroup.OnCheckedChangeListener listener) {
		this.qualityListener = listener;
	}

	/**
	 * 设置对讲的监听事件
	 * 
	 * @param listener
	 */
	public void setTalkTouchListener(OnTouchListener listener) {
		this.talkButton.setOnTouchListener(listener);
	}

	/**
	 * 获取竖向工具Bar ResId获取Box
	 * 
	 * @param resId
	 * @return CheckBox
	 */
	public CheckBox getCheckBox(int resId) {
		// Searches only the portrait list, which stays empty in landscape, so a landscape bar
		// always gets null here.
		if (checkBoxs == null)
			return null;
		for (CheckBox temp : checkBoxs) {
			if (resId == temp.getId())
				return temp;
		}

		return null;
	}

	/**
	 * 竖向工具Bar ResId设置是否被选中
	 * 
	 * @param resId
	 * @param checked
	 */
	public void setCheckValue(int resId, boolean checked) {
		if (checkBoxs == null)
			return;
		// Like getCheckBox, this acts only on portrait boxes and stops at the first id match.
		for (CheckBox temp : checkBoxs) {
			if (resId == temp.getId()) {
				temp.setChecked(checked);
				return;
			}

		}
	}

	/**
	 * 初始化状态条
	 * 
	 * @param lastToolBar
	 */
	public void initStatus(MainToolBar lastToolBar) {
		// Panel visibility and the chosen page are copied first. The two lists index the same
		// buttons differently, so each pair is mapped by position: portrait 3, 1, 4 and 2 (PTZ,
		// quality, stop, talk) match landscape 6, 4, 8 and 3, and the portrait track, zoom,
		// single-stop and record boxes match landscape 2, 5, 7 and 1.
		if (lastToolBar == null)
			return;
		upBarPageChooser.check(lastToolBar.getUpBarPageChooser()
				.getCheckedRadioButtonId());
		upBarPtz.setVisibility(lastToolBar.upBarPtz.getVisibility());
		upBarQuality.setVisibility(lastToolBar.upBarQuality.getVisibility());
		upBarTalkBtn.setVisibility(lastToolBar.upBarTalkBtn.getVisibility());
		if (isLand()) {
			// An empty portrait list means the earlier bar was also landscape, so only the panel
			// state copied above carries over.
			if ((lastToolBar.checkBoxs == null)
					|| lastToolBar.checkBoxs.size() <= 0)
				return;
			landCheckBoxs.get(6).setChecked(
					lastToolBar.checkBoxs.get(3).isChecked());
			landCheckBoxs.get(4).setChecked(
					lastToolBar.checkBoxs.get(1).isChecked());
			landCheckBoxs.get(8).setChecked(
					lastToolBar.checkBoxs.get(4).isChecked());
			landCheckBoxs.get(3).setChecked(
					lastToolBar.checkBoxs.get(2).isChecked());
			landCheckBoxs.get(2).setChecked(
					lastToolBar.ckTrack.isChecked());
			landCheckBoxs.get(5).setChecked(
					lastToolBar.ckZoom.isChecked());
			landCheckBoxs.get(7).setChecked(
					lastToolBar.ckSingleStop.isChecked());
			landCheckBoxs.get(1).setChecked(
					lastToolBar.ckRecord.isChecked());

		} else {
			// After copying, the base bar is hidden when the product of the three panel
			// visibilities is 0. That happens only if at least one is VISIBLE (0): VISIBLE, GONE,
			// GONE gives 0*8*8 = 0, while GONE, GONE, INVISIBLE gives 8*8*4 = 256.
			if ((lastToolBar.landCheckBoxs == null)
					|| lastToolBar.landCheckBoxs.size() <= 0)
				return;
			checkBoxs.get(3).setChecked(
					lastToolBar.landCheckBoxs.get(6).isChecked());
			checkBoxs.get(1).setChecked(
					lastToolBar.landCheckBoxs.get(4).isChecked());
			checkBoxs.get(4).setChecked(
					lastToolBar.landCheckBoxs.get(8).isChecked());
			checkBoxs.get(2).setChecked(
					lastToolBar.landCheckBoxs.get(3).isChecked());

			ckTrack.setChecked(lastToolBar.landCheckBoxs.get(2)
					.isChecked());
			ckZoom.setChecked(lastToolBar.landCheckBoxs.get(5)
					.isChecked());
			ckSingleStop.setChecked(lastToolBar.landCheckBoxs.get(7)
					.isChecked());
			ckRecord.setChecked(lastToolBar.landCheckBoxs.get(1)
					.isChecked());

			// 任一上排容器可见时隐藏下排主控制容器
			if (0 == ((lastToolBar.upBarPtz.getVisibility()
					* lastToolBar.upBarQuality.getVisibility() * lastToolBar.upBarTalkBtn
						.getVisibility())))
				upBarBaseBtn.setVisibility(View.GONE);

		}
	}

	/**
	 * 初始化Bar资源
	 * 
	 * @param view
	 */
	public void initToolBarView(View view) {
		// Each panel is looked up in the new view. If a panel was already bound, the new one
		// inherits the old one's visibility, and for the chooser and quality groups its checked
		// radio id, before the field is replaced, so a second call moves state onto the new views.
		boolean land = isLand();
		talkButton = ((TextView) view.findViewById(R.id.tv_talking));

		topControlBar = ((FrameLayout) view
				.findViewById(R.id.liveview_controlbar));
		// 上排分屏控制条
		RadioGroup upBarPageChooserNew = (RadioGroup) view
				.findViewById(R.id.liveview_splite_page_frame);
		ViewGroup.LayoutParams params = upBarPageChooserNew.getLayoutParams();
		if (!land) {
			// In portrait the page chooser is stretched to the screen width held by AppPresenter.
			params.width = AppPresenter.screenWidth;
			upBarPageChooserNew.setLayoutParams(params);
		}
		// On the first binding there is no earlier chooser, so liveview_page_four_img is checked
		// by default.
		if (upBarPageChooser != null) {
			upBarPageChooserNew.check(upBarPageChooser
					.getCheckedRadioButtonId());
			upBarPageChooserNew.setVisibility(upBarPageChooser.getVisibility());
		} else
			upBarPageChooserNew.check(R.id.liveview_page_four_img);
		upBarPageChooser = upBarPageChooserNew;
		ViewGroup upBarPtzNew = (ViewGroup) view
				.findViewById(R.id.liveview_ptz_frame);
		if (upBarPtz != null) {
			upBarPtzNew.setVisibility(upBarPtz.getVisibility());
			// While the earlier PTZ panel is open, the chooser is kept hidden.
			if (upBarPtz.getVisibility() == View.VISIBLE)
				upBarPageChooser.setVisibility(View.GONE);
		}
		upBarPtz = upBarPtzNew;
		RadioGroup upBarQualityNew = (RadioGroup) view
				.findViewById(R.id.liveview_quality_frame);
		if (upBarQuality != null) {
			upBarQualityNew.setVisibility(upBarQuality.getVisibility());
			upBarQualityNew.check(upBarQuality.getCheckedRadioButtonId());
		}
		upBarQuality = upBarQualityNew;

		LinearLayout upBarTalkBtnNew = (LinearLayout) view
				.findViewById(R.id.liveview_talk_button_frame);

		if (upBarTalkBtn != null) {
			upBarTalkBtnNew.setVisibility(upBarTalkBtn.getVisibility());
		}
		upBarTalkBtn = upBarTalkBtnNew;
		upBarBaseBtn = ((LinearLayout) view
				.findViewById(R.id.liveview_base_fuction_frame));

		// Binds the portrait base-bar boxes; in landscape these buttons live in landCheckBoxs
		// instead.
		initBaseBar(view, land);

		indicatorsView = ((PageIndicatorsView) view
				.findViewById(R.id.liveview_pageindicator));

	        if (!land) {
	            // Uses semi-transparent black text (alpha 0xBB) in portrait and semi-transparent
	            // white in landscape.
	            indicatorsView.setTextColor(0xBB000000);
	        } else {
	            indicatorsView.setTextColor(0xBBFFFFFF);
	        }

		// This order (page, quality, talk, PTZ, base) must match the portrait checkbox order,
		// because setBarVisible uses one index for both arrays.
		upBarViews[0] = upBarPageChooser;
		upBarViews[1] = upBarQuality;
		upBarViews[2] = upBarTalkBtn;
		upBarViews[3] = upBarPtz;
		upBarViews[4] = upBarBaseBtn;

	}

	/**
	 * 初始化底层控制条
	 * 
	 * @param view
	 * @param land
	 */
	private void initBaseBar(View view, boolean land) {
		// Only the portrait layout has these five boxes. They report through their own listener,
		// which maps each id to its callback and does nothing while callBack is null.
		if (!land) {
			ckSingleStop = ((CheckBox) view
					.findViewById(R.id.ckBoxStopSingle));
			ckZoom = ((CheckBox) view.findViewById(R.id.ckBoxZoom));
			ckScreenShot = ((CheckBox) view
					.findViewById(R.id.ckBoxScreenShot));
			ckRecord = ((CheckBox) view.findViewById(R.id.ckBoxRecord));
			ckTrack = ((CheckBox) view.findViewById(R.id.ckBoxTrack));

			OnClickListener listener = new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (callBack != null) {
						switch (v.getId()) {
						case R.id.ckBoxScreenShot:
							callBack.onCapturePicClick((CheckBox) v);
							break;
						case R.id.ckBoxRecord:
							callBack.onRecordClick((CheckBox) v);
							break;
						case R.id.ckBoxTrack:
							callBack.onTrackBarClick(((CheckBox) v));
							break;
						case R.id.ckBoxZoom:
							callBack.onZoomBarClick(((CheckBox) v));
							break;
						case R.id.ckBoxStopSingle:
							callBack.onStopSingleBarClick((CheckBox) v);
							break;
						}
					}

				}
			};
			ckSingleStop.setOnClickListener(listener);
			ckZoom.setOnClickListener(listener);
			ckScreenShot.setOnClickListener(listener);
			ckRecord.setOnClickListener(listener);
			ckTrack.setOnClickListener(listener);

		}
	}

	/**
	 * Inflating into this view lets findViewById search the new children. Boxes are appended in
	 * ID-array order, which fixes the list indices used by the getters, and the stop-all button
	 * starts checked.
	 */
	private void initView(Context context) {
		this.mContext = context;
		if (isLand()) {
			View view = View.inflate(context, R.layout.landscape_toolbar_container, this);
			for (int i : btoIDsland) {
				CheckBox checkBox = (CheckBox) view.findViewById(i);
				checkBox.setOnClickListener(this);
				checkBox.setOnLongClickListener(this);
				landCheckBoxs.add(checkBox);
				if (R.id.landscape_stop_selector == i) {
					checkBox.setChecked(true);
				}
			}
		} else {
			View container = View.inflate(context, R.layout.toolbar_container,
					this);
			for (int i : btoIDs) {
				CheckBox checkBox = (CheckBox) container.findViewById(i);
				checkBox.setOnClickListener(this);
				checkBox.setOnLongClickListener(this);
				checkBoxs.add(checkBox);
				if (R.id.liveview_stop_selector == i) {
					// 默认选中停止按钮
					checkBox.setChecked(true);
				}

			}
		}
	}

	/**
	 * index names a slot in upBarViews: 0 page, 1 quality, 2 talk, 3 PTZ, 4 base.
	 */
	private void setBarVisible(int index) {
		if (isLand()) {
			// In landscape the chooser (0) and base bar (4) are left as they are; only quality,
			// talk and PTZ are hidden, and then the requested panel is shown unless the index is
			// 4.
			for (int i = 0; i < upBarViews.length; i++) {
				if (i != 0 && i != 4) {
					upBarViews[i].setVisibility(View.GONE);
				}
			}
			if (4 != index) {
				upBarViews[index].setVisibility(View.VISIBLE);
			}
		} else {
			// Portrait hides every panel, then unchecks every box except the requested one,
			// stop-all and talk; talk is also unchecked when the index is 4.
			for (View v : upBarViews) {
				v.setVisibility(View.GONE);
			}
			CheckBox talkBox = checkBoxs.get(2);
			CheckBox stopBox = checkBoxs.get(4);
			for (CheckBox temp : checkBoxs) {
				if ((talkBox == temp && 4 != index)
						|| checkBoxs.get(index) == temp || stopBox == temp)
					continue;
				temp.setChecked(false);
			}

			// If the requested box is checked, its panel opens; otherwise the base bar returns.
			// For example, index 3 with PTZ checked unchecks page and quality, leaves talk and
			// stop as they are, and shows the PTZ panel.
			if (checkBoxs.get(index).isChecked()) {
				upBarViews[index].setVisibility(View.VISIBLE);

			} else {
				upBarViews[4].setVisibility(View.VISIBLE);
			}

		}
		// When AppPresenter reports no PTZ bar is needed, the PTZ panel stays hidden whatever was
		// chosen, and in portrait the base bar is shown if the PTZ box is checked.
		if( !AppPresenter.CheckIfNeedPtzBar() ){
			upBarViews[3].setVisibility(View.GONE);
			if( !isLand() && getPtzCkb().isChecked() )
				upBarViews[4].setVisibility(View.VISIBLE);
		}
	}

	private boolean isLand() {
		return mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	@Override
	public boolean onLongClick(View v) {
		if (longClickListener != null) {
			longClickListener.onToolBarLongClick((CheckBox) v);
		}
		// Returning false reports the long press as not consumed.
		return false;
	}

	@Override
	public void onClick(View v) {
		// A CheckBox toggles itself before onClick runs, so each isChecked below reads the new
		// state; nothing happens while callBack is null.
		if (callBack != null) {
			switch (v.getId()) {
			case R.id.landscape_stop_single_selector:
				setBarVisible(0);
				callBack.onStopSingleBarClick((CheckBox) v);
				break;
			case R.id.landscape_ptz_selector:
				CheckBox ptzCkb = (CheckBox) v;
				// The callback decides whether PTZ may open; if it refuses, the box is unchecked
				// again.
				if (callBack.onPTZBarClick(ptzCkb)) {
					if (ptzCkb.isChecked())
						setBarVisible(3);
					else
						upBarViews[3].setVisibility(View.GONE);
				} else {
					ptzCkb.setChecked(false);
				}
				break;
			case R.id.landscape_capturepic_selector:
				callBack.onCapturePicClick((CheckBox) v);
				break;
			case R.id.landscape_voicetalk_selector:
				CheckBox LandTalkCkb = (CheckBox) v;
				// On a false result nothing changes here, and the box keeps its toggled state.
				if (callBack.onTalkBarClick(LandTalkCkb)) {
					if (LandTalkCkb.isChecked())
						setBarVisible(2);
					else
						upBarViews[2].setVisibility(View.GONE);
				}
				break;
			case R.id.landscape_record_selector:
				callBack.onRecordClick((CheckBox) v);
				break;
			case R.id.landscape_quality_selector:
			case R.id.liveview_quality_selector:
				// Both orientations share this branch. PTZ is unchecked, and the click's toggle is
				// undone after its new state picks the id sent to qualityListener; for example, an
				// unchecked box that becomes checked sends quality_high and is set back to
				// unchecked.
				getPtzCkb().setChecked(false);
				CheckBox liveQualityCkb = (CheckBox) v;
				callBack.onQualityBarClick(liveQualityCkb);
				int resId;
				if (liveQualityCkb.isChecked()) {
					resId = R.id.quality_high;
					liveQualityCkb.setChecked(false);
				} else {
					resId = R.id.quality_clear;
					liveQualityCkb.setChecked(true);
				}
				qualityListener.onCheckedChanged(null, resId);

				break;
			case R.id.landscape_enlarge_selector:
				callBack.onZoomBarClick((CheckBox) v);
				break;
			case R.id.landscape_sound_selector:
				callBack.onTrackBarClick((CheckBox) v);
				break;
			case R.id.landscape_stop_selector:
				setBarVisible(0);
				callBack.onStopBarClick((CheckBox) v);
				break;

			// Unlike in landscape, a refusal here also returns to the base bar through
			// setBarVisible(4).
			case R.id.liveview_ptz_selector:
				CheckBox ptzCbk = (CheckBox) v;
				if (callBack.onPTZBarClick(ptzCbk)) {
					setBarVisible(3);
				} else {
					ptzCbk.setChecked(false);
					setBarVisible(4);
				}

				break;
			case R.id.liveview_split_four_selector:
				CheckBox pageCkb = (CheckBox) v;
				callBack.onPageClick(pageCkb);
				// This opens the chooser if the page box is now checked, and the base bar
				// otherwise.
				setBarVisible(0);

				break;
			case R.id.liveview_voicetalk_selector:
				getPtzCkb().setChecked(false);
				CheckBox talkCkb = (CheckBox) v;
				// The callback is asked only when the box is now checked or the talk panel is
				// already open. Clicking a checked box while its panel is hidden just reopens the
				// panel and re-checks the box, without calling back.
				if (talkCkb.isChecked() || upBarViews[2].getVisibility() == View.VISIBLE) {
					if (callBack.onTalkBarClick(talkCkb)) {
						setBarVisible(2);
					}
				} else {
					for (View view : upBarViews) {
						view.setVisibility(View.GONE);
					}
					upBarViews[2].setVisibility(View.VISIBLE);
					talkCkb.setChecked(true);
				}

				break;
			case R.id.liveview_stop_selector:
				// Panels close first; if stop is checked after the callback, the talk, track and
				// PTZ boxes are cleared.
				setBarVisible(4);
				CheckBox stopCbk = (CheckBox) v;
				callBack.onStopBarClick(stopCbk);
				if (stopCbk.isChecked()) {
					getTalkCkb().setChecked(false);
					getTrackCkb().setChecked(false);
					getPtzCkb().setChecked(false);
				}
				break;

			}
		}
	}

	/**
	 * 点击事件回调接口
	 */
	public interface ToolBarClickListener {

		void onZoomBarClick(CheckBox checkBox);

		void onTrackBarClick(CheckBox checkBox);

		void onStopSingleBarClick(CheckBox checkBox);

		void onStopBarClick(CheckBox checkBox);

		/**
		 * Returning true lets the bar open the talk panel; false leaves the panels unchanged.
		 */
		boolean onTalkBarClick(CheckBox checkBox);

		void onRecordClick(CheckBox checkBox);

		/**
		 * Returning true lets the PTZ panel open; false makes the bar uncheck the box.
		 */
		boolean onPTZBarClick(CheckBox checkBox);

		void onPageClick(CheckBox checkBox);

		void onQualityBarClick(CheckBox checkBox);

		void onCapturePicClick(CheckBox checkBox);
	}

	/**
	 * 长时间点击回调接口
	 */
	public interface ToolBarLongClickListener {

		void onToolBarLongClick(CheckBox checkBox);
	}

	/**
	 * 分屏监听
	 */
	public static class PageChangeListener implements RadioGroup.OnCheckedChangeListener {

		/**
		 * Set by initToolBar, which setUpBarPageChooserListener calls before attaching;
		 * onCheckedChanged needs it.
		 */
		private MainToolBar toolBar;

		public void initToolBar(MainToolBar toolBar) {
			this.toolBar = toolBar;
		}

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// In landscape, a page pick changes nothing here. In portrait it closes the chooser,
			// restores the base bar and unchecks the page box.
			if (toolBar.isLand())
				return;
			toolBar.upBarViews[0].setVisibility(View.GONE);
			toolBar.upBarViews[4].setVisibility(View.VISIBLE);
			toolBar.getPageCkb().setChecked(false);

		}

	};

}
