/*
 * Drives a playback screen: a paged grid of video windows, a time bar for the chosen window's
 * remote files, a speed radio bar and a row of seven check boxes for capture, record, pause,
 * speed, stop, sound and zoom. Each orientation change inflates a fresh layout, and init() copies
 * the old widgets' state into the new ones while keeping one grid adapter. Playback starts and
 * stops through PlayInfoMessage events handled in onEventMainThread. While playing, a handler loop
 * refreshes the time bar and the pause box every 500 ms. Most controls act on
 * gridAdapter.currentChooseItem, which window taps change, and a static instance lets the static
 * queries read the newest fragment.
 */
package com.jaldezo.monitor.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.jaldezo.goolink.R;
import com.jaldezo.monitor.activity.ChannelListPlayBackActivity;
import com.jaldezo.monitor.entity.PlayInfoMessage;
import com.jaldezo.monitor.pagerdraggrid.OnPageChangedListener;
import com.jaldezo.monitor.pagerdraggrid.PagedDragDropGrid;
import com.jaldezo.monitor.pagerdraggrid.example.DeviceInfo;
import com.jaldezo.monitor.pagerdraggrid.example.LivePagedDropGridAdapter;
import com.jaldezo.monitor.ui.component.PageIndicatorsView;
import com.jaldezo.monitor.ui.component.PlayItemContainer;
import com.jaldezo.monitor.ui.component.TimeBar;
import com.jaldezo.monitor.ui.component.TouchInterceptLayout;
import com.jaldezo.monitor.util.ToastUtil;
import com.jaldezo.monitor.util.ViewUtil;
import com.jaldezo.monitorpresenter.AppPresenter;

import de.greenrobot.event.EventBus;

import glnk.media.AViewRenderer;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Of the listener callbacks implemented here, onTimeChoose is the only one with a body;
 * onCheckedChanged and onUserTouchDown are empty.
 */
public class FragmentPlayback extends FragmentWithListener implements CompoundButton.OnCheckedChangeListener, TimeBar.TimeBarListener {

    PagedDragDropGrid gridview;
    LivePagedDropGridAdapter gridAdapter;
    PageIndicatorsView indicatorsView;
    LinearLayout rootLayout;
    /**
     * Starts true and is reset from the configuration on each rebuild; it picks the icon set, the
     * toolbar box width and the zoom viewport.
     */
    boolean isLand = true;
    /**
     * Assigned in the constructor, so it refers to the most recently constructed fragment; the
     * static methods read through it.
     */
    private static FragmentPlayback instance;
    RadioGroup upBarPageChooser,upBarSpeed;
    RelativeLayout bottomToolBar;
    FrameLayout topControlBar;
    ViewGroup upBarTimer;
    TimeBar timeBar;
    TouchInterceptLayout gridview_container;
    /**
     * Mirrors the last showBar call so that a tap on the chosen window in landscape can flip the
     * bars.
     */
    boolean isBarShowing = true;
    /**
     * Index-aligned with btoIDsland: slot i of both holds the icon for the same toolbar box. The
     * portrait id also becomes that box's view id in both orientations, which is why onClick
     * switches on drawable ids; slots 0 to 6 are capture, record, play/pause, speed, stop, sound
     * and zoom.
     */
    int[] btoIDs = new int[]{
            R.drawable.liveview_capturepic_selector,
            R.drawable.playback_cut_s,
            R.drawable.playback_playpause_s,
            R.drawable.playback_speed_one_s,
            R.drawable.liveview_stop_selector,
            R.drawable.liveview_sound_selector,
            R.drawable.liveview_enlarge_selector
    };
    int[] btoIDsland = new int[]{
            R.drawable.landscape_capturepic_selector,
            R.drawable.fullscreen_playback_cut_s,
            R.drawable.fullscreen_playback_playpause_s,
            R.drawable.fullscreen_playback_speed_one_s,
            R.drawable.landscape_stop_selector,
            R.drawable.landscape_sound_selector,
            R.drawable.landscape_enlarge_selector
    };
    /**
     * Allocated once and kept across rebuilds; each rebuild stores the new boxes in the same slots
     * after copying the old checked states.
     */
    CheckBox[]  checkBoxs;
    /**
     * Compares gid with getDevno of each entry in the newest fragment's play list and stops at the
     * first match. A null list gives false, and any exception, such as one from a null instance,
     * is printed and also gives false.
     */
    public static boolean isDevicePlaying(String gid){
        boolean isPlaying = false;
        try {
            ArrayList<DeviceInfo> infos = instance.getCurrentPlayChildren();
            if(infos != null){
                for(DeviceInfo beanDevice_play:infos){//判断输入的是否是正在播放的channel
                    if(gid.equals(beanDevice_play.getDevno())){
                        isPlaying = true;
                        break;
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();;
        }
        return isPlaying;
    }
    /**
     * True only when the adapter exists and reports playing. There is no catch here, so it needs a
     * constructed fragment.
     */
    public static boolean isWinPlaying(){
        return instance.gridAdapter != null && instance.gridAdapter.isPlaying();
    }
    public ArrayList<DeviceInfo> getCurrentPlayChildren(){
        return gridAdapter != null ? gridAdapter.getCurrentPlayChildren() : null;
    }
    /**
     * Handler message codes: 0 may hide the bars, 1 shows them, 2 runs the time-bar loop and 3
     * selects the first window.
     */
    private static final int Refresh_TimeBar = 2;
    private static final int Select_First_Win = 3;
    /**
     * Static, so it outlives a single fragment, and onCreateView reads it to decide whether to
     * send Stop_Back. Stop actions set it true; a non-empty Play_Back or a replay sets it false.
     */
    private static boolean playStop = true;
    /**
     * Last speed picked on the speed bar: -4 quarter, -2 half, 1 normal, 2 double, 4 fourfold.
     * onTimeChoose applies it when it has to resume a window.
     */
    int speed = 1;
    @SuppressLint("HandlerLeak")
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Sent 2000 ms after a landscape build. The bars stay in portrait or while
                    // zoom intercept is on, and hide otherwise.
                    showBar(!isLand || gridview_container.isInterceptZoom());
                    break;
                case 1:
                    showBar(true);
                    break;
                case Refresh_TimeBar:
                    // The try keeps an exception in refreshTimeBar from skipping the reschedule
                    // below.
                    try {
                        refreshTimeBar();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    // Runs on each tick so the pause box follows the chosen window's actual state.
                    resetPlayPause();
                    // Reschedules itself every 500 ms. The loop ends only when the message is
                    // removed, when hidden, stopped or the view is destroyed.
                    handler.sendEmptyMessageDelayed(Refresh_TimeBar, 500);
                    break;
                case Select_First_Win:
                    selectFirstWindow();
                    break;
            }
        }
    };
    /**
     * Posts a Runnable 500 ms later that reads grid view (0, 0), makes it the adapter's chosen
     * window and checks it.
     */
    private void selectFirstWindow() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                gridAdapter.currentChooseItem = (PlayItemContainer) gridview.getView(0, 0);
                gridAdapter.currentChooseItem.setChecked(true);
            }
        }, 500);

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootLayout must exist before onConfigurationChanged, which inflates and calls init only
        // when it is non-null. Without it, gridview and gridAdapter would still be null on the
        // next lines.
        rootLayout = new LinearLayout(getActivity());
        EventBus.getDefault().register(this);
        Configuration cf = this.getResources().getConfiguration();
        onConfigurationChanged(cf);
        // The first window of the new grid becomes the target of the toolbar.
        gridAdapter.currentChooseItem = (PlayItemContainer) gridview.getView(0, 0);
        gridAdapter.currentChooseItem.setChecked(true);
        // When nobody is logged in, or playback was left stopped, posts Stop_Back. This fragment
        // registered above, so its own onEventMainThread clears the grid, the time bar and the
        // loop.
        if (AppPresenter.loginInstance == null || playStop) {
            EventBus.getDefault().post(new PlayInfoMessage(PlayInfoMessage.Stop_Back));
            resetToolBar();
        }
        return rootLayout;
    }
    /**
     * Each new fragment replaces the static instance used by isDevicePlaying and isWinPlaying.
     */
    public FragmentPlayback() {
        instance = this;
    }

    @Override
    public void onDestroyView() {
        // Stops the loop before the rest, because its ticks use the timeBar and checkBoxs of this
        // view. Then it stops all windows and resets the indicator before leaving the event bus.
        handler.removeMessages(Refresh_TimeBar);
        gridAdapter.stopPlay();
        gridview.notifyDataSetChanged();
        indicatorsView.setPageInfo(0, gridAdapter.pageCount());
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding ends the time-bar loop. Showing posts Stop_Live, which this class's
        // onEventMainThread does not act on, so only other subscribers react to it.
        if(hidden){
            handler.removeMessages(Refresh_TimeBar);
        }else{
            //fragment重新显现时
            EventBus.getDefault().post(new PlayInfoMessage(PlayInfoMessage.Stop_Live));
        }
    }

    /**
     * Builds the controls for a freshly inflated layout. For each widget it reads the previous
     * instance (null on the first build) before overwriting the field, so the page split,
     * visibilities, time-bar centre, speed choice, box states and zoom mode carry over. Moving a
     * read after its field assignment would lose that state.
     */
    private void init(View rootView, boolean land) {
        topControlBar = (FrameLayout) rootView.findViewById(R.id.liveview_controlbar);
        bottomToolBar = (RelativeLayout) rootView.findViewById(R.id.toolbar_container);
        // Bars start visible after each rebuild; in landscape the delayed code-0 message may hide
        // them.
        showBar(true);
        RadioGroup upBarPageChooserNew = (RadioGroup) rootView.findViewById(R.id.liveview_splite_page_frame);
        if (upBarPageChooser != null) {
            int index = upBarPageChooser.getCheckedRadioButtonId();
            upBarPageChooserNew.check(index);
            upBarPageChooserNew.setVisibility(upBarPageChooser.getVisibility());
        } else
            upBarPageChooserNew.check(R.id.liveview_page_four_img);
        upBarPageChooser = upBarPageChooserNew;

        ViewGroup upBarTimerNew = (ViewGroup) rootView.findViewById(R.id.liveview_playback_timebar_frame);
        if (upBarTimer != null) {
            upBarTimerNew.setVisibility(upBarTimer.getVisibility());
        }
        upBarTimer = upBarTimerNew;
        TimeBar newTimeBar = (TimeBar) rootView.findViewById(R.id.playback_timebar);
        if (timeBar != null) {
            // Carries the shown time position across rotation.
            newTimeBar.setCenterTime(timeBar.getCenterTime());
        }
        timeBar = newTimeBar;
        if (land)
            timeBar.setTextColor(Color.WHITE);
        timeBar.setTimeBarListener(this);


        RadioGroup upBarSpeedNew = (RadioGroup) rootView.findViewById(R.id.playback_speed_bar_layout);
        if (upBarSpeed != null) {
            upBarSpeedNew.setVisibility(upBarSpeed.getVisibility());
            // This check is made before the listener is attached below, so speedBarSet is applied
            // by hand there.
            upBarSpeedNew.check(upBarSpeed.getCheckedRadioButtonId());
        }
        upBarSpeed = upBarSpeedNew;

        indicatorsView = (PageIndicatorsView) rootView.findViewById(R.id.liveview_pageindicator);
        if (land)
            indicatorsView.setTextColor(0xBBffffff);
        else
            indicatorsView.setTextColor(0xBB000000);

        /*下方工具栏*/
        LinearLayout scrollInnerLayout = (LinearLayout) rootView.findViewById(R.id.base_toolbar_inner_layout);
        HorizontalScrollView horizontalScrollView = (HorizontalScrollView) rootView.findViewById(R.id.base_toolbar);
        rootView.findViewById(R.id.base_toolbar_container_arrowleft).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.base_toolbar_container_arrowright).setVisibility(View.VISIBLE);

        // Portrait boxes are 72 dp wide and all share this one params object; landscape makes a
        // new 110 dp params object for each box inside the loop.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewUtil.dip2px(getActivity(), 72),
                ViewGroup.LayoutParams.MATCH_PARENT);
        if (checkBoxs == null) {
            checkBoxs = new CheckBox[btoIDs.length];
        }
        for (int i = 0; i < btoIDs.length; i++) {
            CheckBox cBox = new CheckBox(getActivity());
            if (land) {
                cBox.setButtonDrawable(btoIDsland[i]);
                getActivity().getResources().getDisplayMetrics();
                layoutParams = new LinearLayout.LayoutParams(ViewUtil.dip2px(getActivity(), 110),
                        ViewGroup.LayoutParams.MATCH_PARENT);
            } else
                cBox.setButtonDrawable(btoIDs[i]);
            cBox.setId(btoIDs[i]);
            // Clicks go to this fragment's onClick, which tells the boxes apart by the id set on
            // the previous line.
            cBox.setOnClickListener(this);
            cBox.setLayoutParams(layoutParams);
            // A rebuilt box takes the checked state of the box in the same slot. On the first
            // build only slot 4, stop, starts checked.
            if(checkBoxs[i] != null){
                cBox.setChecked(checkBoxs[i].isChecked());
            }else{
                if (i == 4)
                    //缺省情况下是停止状态
                    cBox.setChecked(true);
            }
            checkBoxs[i] = cBox;
            scrollInnerLayout.addView(cBox);
        }
        /*下方工具栏...*/

        boolean isInZoomMode = false;
        // Zoom state is read from the old container before the field moves to the new one, so it
        // can be restored at the end of init.
        if (gridview_container != null)
            isInZoomMode = gridview_container.isInterceptZoom();
        gridview_container = (TouchInterceptLayout) rootView.findViewById(R.id.gridview_container);
        // Empties the old grid before the adapter is bound to the new grid.
        if (gridview != null) gridview.removeAllViews();

        gridview = (PagedDragDropGrid) rootView.findViewById(R.id.gridview);
        // A single adapter lives across rebuilds. Later builds only point it at the new grid, so
        // the windows and the chosen item are kept.
        if (gridAdapter == null)
            gridAdapter = new LivePagedDropGridAdapter(getActivity(), gridview);
        else
            gridAdapter.setGridView(gridview);
        gridview.setAdapter(gridAdapter);
        gridview.setClickListener(this);
        gridview.setBackgroundColor(0xffCCCCCC);
        gridview.setOnPageChangedListener(new OnPageChangedListener() {
            @Override
            public void onPageChanged(PagedDragDropGrid sender, int newPageNumber) {
                indicatorsView.setPageInfo(newPageNumber, gridAdapter.pageCount());
            }

            @Override
            public void onPageSizeChanged(PagedDragDropGrid sender, int newPageSize) {
                indicatorsView.setPageInfo(gridview.currentPage(), gridAdapter.pageCount());
            }
        });

        // For this app name the grid is fixed to one window and no split listener is attached, so
        // later checks on the chooser do not change the pages.
        if(AppPresenter.getAppName().equals("OnlyView")) {
                gridAdapter.resetPages(1);
                upBarPageChooser.check(R.id.liveview_page_one_img);
        }
        else{
            // Checked before the listener is attached, so this check does not call resetPages. It
            // shows the adapter's split, which is four windows on the first build.
            upBarPageChooser.check(FragmentPreview.getUpBarCheckId(gridAdapter.columnCount()));
            upBarPageChooser.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // resetPages gets 1, 2, 3 or 4 for the one, four, nine and sixteen choices.
                    // init maps this value back to a radio id through columnCount() after a
                    // rotation.
                    switch (checkedId) {
                        case R.id.liveview_page_one_img:
                            gridAdapter.resetPages(1);
                            break;
                        case R.id.liveview_page_four_img:
                            gridAdapter.resetPages(2);
                            break;
                        case R.id.liveview_page_nine_img:
                            gridAdapter.resetPages(3);
                            break;
                        case R.id.liveview_page_sixteen_img:
                            gridAdapter.resetPages(4);
                            break;
                    }
                    gridview.notifyDataSetChanged();
                    indicatorsView.setPageInfo(gridview.currentPage(), gridAdapter.pageCount());
                }
            });
        }

        // Sets the speed box icon for the carried-over speed by hand. An id with no case, such as
        // -1 when nothing is checked, leaves the icon unchanged.
        speedBarSet(upBarSpeed.getCheckedRadioButtonId());
        upBarSpeed.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.playback_speed_quarter:
                        speed = -4;
                        break;
                    case R.id.playback_speed_half:
                        speed = -2;
                        break;
                    case R.id.playback_speed_one:
                        speed = 1;
                        break;
                    case R.id.playback_speed_double:
                        speed = 2;
                        break;
                    case R.id.playback_speed_fourfold:
                        speed = 4;
                        break;
                }
                // Only a window that is playing a remote file gets the new speed at once;
                // otherwise speed waits for onTimeChoose. Example: picking half sets speed to -2,
                // and a playing window then gets setRemoteSpeed(-2).
                if(gridAdapter.currentChooseItem != null && gridAdapter.currentChooseItem.isRemoteFilePlaying()){
                    gridAdapter.currentChooseItem.setRemoteSpeed(speed);
                }
                speedBarSet(checkedId);
            }
        });
        indicatorsView.setPageInfo(gridview.currentPage(), gridAdapter.pageCount());
        // The stop box is handed to the adapter as its empty indicator.
        gridAdapter.setEmptyIndicator(checkBoxs[4]);
        // Unchecking and then calling performClick toggles slot 6 back to checked and runs the
        // zoom branch of onClick. That recomputes the zoom matrix for the new screen size.
        if (isInZoomMode) {
            checkBoxs[6].setChecked(false);
            checkBoxs[6].performClick();
        }
    }
    /**
     * Shared by the stop guard and window double-tap detection, so a window tap also counts as the
     * last click for the 1000 ms stop guard.
     */
    private long lastClickTimeMills = 0;
    private View lastClickedView;
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.drawable.liveview_capturepic_selector://截图
                // Captures into AppPresenter's media path; the returned result triggers nothing.
                if (gridAdapter.currentChooseItem != null && gridAdapter.currentChooseItem.doCapture(AppPresenter.getMediaPath())) {
                }
                break;
            case R.drawable.playback_cut_s://录像
                if (gridAdapter.currentChooseItem != null) {
                    gridAdapter.currentChooseItem.doRecord((CheckBox) v, AppPresenter.getMediaPath());
                } else {
                    ((CheckBox) v).setChecked(false);
                }
                break;
            case R.drawable.playback_playpause_s://播放暂停和继续
                CheckBox cBox = (CheckBox) v;
                // Checked means paused. The click has already toggled the box, so checked asks for
                // a pause and unchecked asks for a resume. A failed call flips the box back, and
                // with no connected window the box is forced unchecked.
                if (gridAdapter.currentChooseItem != null && gridAdapter.currentChooseItem.isConnected()) {
                    if (cBox.isChecked()) {
                        if (gridAdapter.currentChooseItem.isRemoteFilePlaying()) {
                            if(!gridAdapter.currentChooseItem.remotePause()){
                                //暂停失败，选中状态比较illegal
                                cBox.setChecked(false);
                            }
                        }
                    } else {
                        if (!gridAdapter.currentChooseItem.isRemoteFilePlaying()) {
                            if (!gridAdapter.currentChooseItem.remoteResume()) {
                                //播放失败，未选中状态比较illegal
                                cBox.setChecked(true);
                            }
                        }
                    }
                } else {
                    cBox.setChecked(false);
                }
                break;
            case R.drawable.playback_speed_one_s:
                // Checked shows the speed bar in place of the timer and page chooser, and
                // unchecked brings the timer back. In both cases zoom ends and the zoom box is
                // unchecked.
                if(checkBoxs[3].isChecked()) {
                    upBarTimer.setVisibility(View.GONE);
                    upBarPageChooser.setVisibility(View.GONE);
                    upBarSpeed.setVisibility(View.VISIBLE);
                }else{
                    upBarTimer.setVisibility(View.VISIBLE);
                    upBarPageChooser.setVisibility(View.GONE);
                    upBarSpeed.setVisibility(View.GONE);
                }
                //放大窗口将被关闭
                gridview_container.setInterceptZoom(false);
                checkBoxs[6].setChecked(false);
                break;
            case R.drawable.liveview_enlarge_selector:
                CheckBox checkBox = ((CheckBox) v);
                if (checkBox.isChecked()) {
                    // Zoom is allowed only on a connected window that is playing a remote file. It
                    // closes the speed bar and checks the one-window split, which rebuilds the
                    // pages through the split listener.
                    if (gridAdapter.currentChooseItem != null && gridAdapter.currentChooseItem.isConnected() && gridAdapter.currentChooseItem.isRemoteFilePlaying()) {
                        //播放快进快退等功能被关闭
                        upBarPageChooser.setVisibility(View.INVISIBLE);
                        checkBoxs[3].setChecked(false);
                        upBarSpeed.setVisibility(View.GONE);
                        upBarPageChooser.check(R.id.liveview_page_one_img);
                        //进入放大模式
                        gridview_container.setInterceptZoom(true);
                        AViewRenderer renderer = gridAdapter.currentChooseItem.getVideoRenderer();
                        WindowManager wm = (WindowManager) getActivity().getSystemService(getActivity().WINDOW_SERVICE);
                        int screenWidth = wm.getDefaultDisplay().getWidth();
                        int screenHeight = wm.getDefaultDisplay().getHeight();
                        // Viewport passed to setMatrix: landscape uses the screen width by the
                        // height minus 19 dp, and portrait uses the width minus 2 px and 1 dp by a
                        // 16:10 height. Example: a 1080 px wide portrait screen gives a height of
                        // 1080 * 10 / 16 = 675 px.
                        if (isLand) {
                            gridview_container.setMatrix(renderer.getMatrix(), screenWidth, screenHeight - ViewUtil.dip2px(getActivity(), 19), renderer.getVideoWidth(), renderer.getVideoHeight(), gridAdapter.currentChooseItem.getTop(), null);
                        } else {
                            gridview_container.setMatrix(renderer.getMatrix(), screenWidth - 2 - ViewUtil.dip2px(getActivity(), 1), screenWidth * 10 / 16, renderer.getVideoWidth(), renderer.getVideoHeight(), gridAdapter.currentChooseItem.getTop(), null);
                        }
                    } else {
                        ((CheckBox) v).setChecked(false);
                    }
                } else {
                    gridview_container.setInterceptZoom(false);
                }
                break;
            case R.drawable.liveview_stop_selector://点击停止之后，播放暂停按钮会被选中
                Log.i("","间隔："+(System.currentTimeMillis()-lastClickTimeMills));
                // A click within 1000 ms of the last one is undone: the box is flipped back, a
                // toast is shown and the time is not updated. Example: after a stop at 0 ms, a
                // click at 600 ms is reverted, and a click at 1100 ms goes through.
                if(System.currentTimeMillis()-lastClickTimeMills < 1000){
                    if (checkBoxs[4].isChecked()) {
                        checkBoxs[4].setChecked(false);
                    }else{
                        checkBoxs[4].setChecked(true);
                    }
                    ToastUtil.showToast(getActivity(),getResources().getString(R.string.kToast_Noquick));
                    break;
                }
                // Checked means stopped: windows stop, the indicator shows page 0 of 1 and the
                // loop ends. Unchecked replays, restores the page count and restarts the loop.
                if (checkBoxs[4].isChecked()) {
                    gridAdapter.stopPlay();
                    gridview.notifyDataSetChanged();
                    indicatorsView.setPageInfo(0, 1);
                    playStop = true;
                    timeBar.clearTimebar();
                    handler.removeMessages(Refresh_TimeBar);
                } else {
                    gridAdapter.rePlay();
                    gridview.notifyDataSetChanged();
                    indicatorsView.setPageInfo(0, gridAdapter.pageCount());
                    playStop = false;
                    handler.sendEmptyMessage(Refresh_TimeBar);
                }
                // Runs after both branches; the click time is then recorded for the guard above.
                timeBar.reset();
                resetToolBar();
                lastClickTimeMills = System.currentTimeMillis();
                break;
            case R.drawable.liveview_sound_selector:
                if (gridAdapter.currentChooseItem != null) {
                    gridAdapter.currentChooseItem.doTrack((CheckBox) v);
                } else {
                    ((CheckBox) v).setChecked(false);
                }
                break;
            case R.drawable.liveview_alarm_selector://报警
                break;
            // Opens the channel list with the current play list as the "beans" extra.
            case R.id.action_right_bto:
                Intent topBtoIntent = new Intent(getActivity(), ChannelListPlayBackActivity.class);
                topBtoIntent.putExtra("beans", gridAdapter.getCurrentPlayChildren());
                startActivity(topBtoIntent);
                break;
            default:
                if (v instanceof PlayItemContainer) {
                    final PlayItemContainer playItemContainer = (PlayItemContainer) v;
                    // A second tap on the same window within 500 ms toggles between one and four
                    // windows through the split listener. A first tap only records the time and
                    // the view.
                    if (lastClickedView == playItemContainer && (System.currentTimeMillis() - lastClickTimeMills) < 500) {
                        if (upBarPageChooser.getCheckedRadioButtonId() == R.id.liveview_page_one_img) {
                            //当前单画面,当前处于放大的状态，则切换到四分屏，否则直接放大
                            upBarPageChooser.check(R.id.liveview_page_four_img);
                        } else {
                            //当前非单画面，则放大
                            upBarPageChooser.check(R.id.liveview_page_one_img);
                        }
                    } else {
                        lastClickTimeMills = System.currentTimeMillis();
                        lastClickedView = playItemContainer;
                    }
                    // Tapping another window moves the selection and refreshes the toolbar for it.
                    // Tapping the chosen window in landscape flips the bars instead.
                    if (playItemContainer != gridAdapter.currentChooseItem) {
                        //恢复正在选中的图标到未选中的状态, 同时更新已选中的Window
                        gridAdapter.currentChooseItem.setChecked(false);
                        gridAdapter.currentChooseItem = playItemContainer;
                        //更新底部工具栏状态
                        resetToolBar();
                        resetSpeedCheck();
                    } else {
                        //点击的是当前通道，改变显示状况
                        if (isLand) {
                            showBar(!isBarShowing);
                        }
                    }
                    //添加视频
                    DeviceInfo curinfo = gridAdapter.currentChooseItem.getItem();
                    // A missing or empty device on the chosen window opens the channel list to
                    // pick one; click still runs afterwards.
                    if (curinfo == null || curinfo.isEmpty()) {
                        Intent intent = new Intent(getActivity(), ChannelListPlayBackActivity.class);
                        intent.putExtra("beans", gridAdapter.getCurrentPlayChildren());
                        startActivity(intent);
                    }
                    gridAdapter.currentChooseItem.click(getActivity());
                }
                break;
        }
    }
    /**
     * Landscape only swaps the speed icon. Portrait also shows the timer, hides both radio bars
     * and unchecks the speed box, so picking a speed there returns to the time bar.
     */
    private void speedBarSet(int checkedId) {
        if(isLand) {
            switch (checkedId) {
                case R.id.playback_speed_quarter:
                    checkBoxs[3].setButtonDrawable(R.drawable.fullscreen_playback_speed_quarter_s);
                    break;
                case R.id.playback_speed_half:
                    checkBoxs[3].setButtonDrawable(R.drawable.fullscreen_playback_speed_half_s);
                    break;
                case R.id.playback_speed_one:
                    checkBoxs[3].setButtonDrawable(R.drawable.fullscreen_playback_speed_one_s);
                    break;
                case R.id.playback_speed_double:
                    checkBoxs[3].setButtonDrawable(R.drawable.fullscreen_playback_speed_double_s);
                    break;
                case R.id.playback_speed_fourfold:
                    checkBoxs[3].setButtonDrawable(R.drawable.fullscreen_playback_speed_fourfold_s);
                    break;

            }
        }
        else {
            upBarTimer.setVisibility(View.VISIBLE);
            upBarPageChooser.setVisibility(View.GONE);
            upBarSpeed.setVisibility(View.GONE);
            switch (checkedId) {
                case R.id.playback_speed_quarter:
                    checkBoxs[3].setButtonDrawable(R.drawable.playback_speed_quarter_s);
                    break;
                case R.id.playback_speed_half:
                    checkBoxs[3].setButtonDrawable(R.drawable.playback_speed_half_s);
                    break;
                case R.id.playback_speed_one:
                    checkBoxs[3].setButtonDrawable(R.drawable.playback_speed_one_s);
                    break;
                case R.id.playback_speed_double:
                    checkBoxs[3].setButtonDrawable(R.drawable.playback_speed_double_s);
                    break;
                case R.id.playback_speed_fourfold:
                    checkBoxs[3].setButtonDrawable(R.drawable.playback_speed_fourfold_s);
                    break;
            }
            checkBoxs[3].setChecked(false);
        }
    }

    /**
     * Puts the toolbar in a neutral state for the chosen window: record, speed and sound boxes
     * unchecked, timer shown and zoom intercept off. The pause box and speed radio are then taken
     * from the window.
     */
    private void resetToolBar() {
        checkBoxs[1].setChecked(false);
        upBarTimer.setVisibility(View.VISIBLE);
        upBarPageChooser.setVisibility(View.GONE);
        upBarSpeed.setVisibility(View.GONE);
        indicatorsView.setPageInfo(gridview.currentPage(), gridAdapter.pageCount());
        checkBoxs[3].setChecked(false);
        checkBoxs[5].setChecked(false);
        gridview_container.setInterceptZoom(false);
        resetPlayPause();
        resetSpeedCheck();
    }

    private void resetSpeedCheck() {
        // Checks the radio that matches the chosen window's remote speed and returns on a match.
        // Example: speed 2 checks the double radio, which through the listener sets speed to 2.
        // Any other value, no selection or no remote playback falls through to normal speed.
        if(gridAdapter.currentChooseItem != null && gridAdapter.currentChooseItem.isRemoteFilePlaying()){
            switch (gridAdapter.currentChooseItem.getRemoteSpeed()){
                case -4:
                    upBarSpeed.check(R.id.playback_speed_quarter);
                    return;
                case -2:
                    upBarSpeed.check(R.id.playback_speed_half);
                    return;
                case 1:
                    upBarSpeed.check(R.id.playback_speed_one);
                    return;
                case 2:
                    upBarSpeed.check(R.id.playback_speed_double);
                    return;
                case 4:
                    upBarSpeed.check(R.id.playback_speed_fourfold);
                    return;
            }
        }
        upBarSpeed.check(R.id.playback_speed_one);
    }
    /**
     * Defaults to checked, meaning paused, and unchecks only for a connected window that is
     * playing a remote file.
     */
    private void resetPlayPause(){
        checkBoxs[2].setChecked(true);
        if (gridAdapter.currentChooseItem != null && gridAdapter.currentChooseItem.isConnected()) {
            if (gridAdapter.currentChooseItem.isRemoteFilePlaying()) {
                checkBoxs[2].setChecked(false);
            }
        }
    }
    /**
     * EventBus delivers each PlayInfoMessage here on the main thread; action types other than the
     * two tested are ignored.
     */
    public void onEventMainThread(PlayInfoMessage info) {
        // ActionType 3 stops every window and the time bar loop. ActionType 0 with a list adds
        // those channels and starts the time bar loop.
        if (info.ActionType == PlayInfoMessage.Stop_Back) {
            gridAdapter.stopPlay();
            gridview.notifyDataSetChanged();
            indicatorsView.setPageInfo(0, 1);
            playStop = true;
            timeBar.clearTimebar();
            handler.removeMessages(Refresh_TimeBar);
            resetToolBar();
        } else if (info.ActionType == PlayInfoMessage.Play_Back && info.selectedInfo != null) {
            ArrayList<DeviceInfo> selectedInfo = info.selectedInfo;
            // playStop turns false only when the list has entries; an empty list still schedules
            // the first-window selection and the loop.
            gridAdapter.addChildren(selectedInfo);
            if (selectedInfo.size() > 0) {
                playStop = false;
            }
            //发送选中第一个小窗口消息
            handler.sendEmptyMessage(Select_First_Win);
            //发送更新时间轴
            handler.sendEmptyMessage(Refresh_TimeBar);
            timeBar.reset();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

    }

    /**
     * Passes the chosen window's remote file list to the time bar and centres it on the current
     * remote position only when that list has entries. With no window chosen, the list is cleared
     * and the bar redrawn.
     */
    private void refreshTimeBar() {
        if (gridAdapter.currentChooseItem != null) {
            timeBar.setRemoteFiles(gridAdapter.currentChooseItem.getRemoteFiles());
            if(gridAdapter.currentChooseItem.getRemoteFiles() != null && gridAdapter.currentChooseItem.getRemoteFiles().size() > 0){//有回放文件
                timeBar.setCenterTime(gridAdapter.currentChooseItem.getCurrentRemotePosition());
            }
        } else {
            timeBar.setRemoteFiles(null);
            timeBar.postInvalidate();
        }
    }

    private void showBar(boolean show) {
        if (show) {
            topControlBar.setVisibility(View.VISIBLE);
            bottomToolBar.setVisibility(View.VISIBLE);
        } else {
            topControlBar.setVisibility(View.GONE);
            bottomToolBar.setVisibility(View.GONE);
        }
        isBarShowing = show;
    }

    /**
     * Rebuilds the whole screen: inflates a new layout into rootLayout and calls init for the
     * orientation. An orientation other than landscape or portrait leaves the new layout without
     * init. Landscape also schedules code 0 to hide the bars after 2000 ms.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        View rootView = View.inflate(getActivity(), R.layout.fragment_playback, null);
        if (rootLayout != null) {
            rootLayout.removeAllViews();
            rootLayout.addView(rootView);
            switch (newConfig.orientation) {
                case Configuration.ORIENTATION_LANDSCAPE:
                    isLand = true;
                    init(rootView, true);
                    handler.sendEmptyMessageDelayed(0, 2000);
                    break;
                case Configuration.ORIENTATION_PORTRAIT:
                    isLand = false;
                    init(rootView, false);
                    break;
            }
        }
    }

    @Override
    public void onUserTouchDown() {

    }

    @Override
    public boolean onTimeChoose(long time) {
        boolean set = false;
        // Returns false when no window is selected. A window that is not playing is resumed, at the
        // chosen speed, before the seek.
        if (gridAdapter.currentChooseItem != null){
            if(!gridAdapter.currentChooseItem.isRemoteFilePlaying()){
                if (!gridAdapter.currentChooseItem.remoteResume()) {
                    checkBoxs[2].setChecked(true);
                } else {
                    gridAdapter.currentChooseItem.setRemoteSpeed(speed);
                }
            }
           // The seek runs even after a failed resume, and its result goes back to the time bar.
           set = gridAdapter.currentChooseItem.seekRemotePosition(time);//修改当前播放器的Seek
        }
        return set;
    }
}
