/*
 * Runs the live-view screen: a paged grid of video windows plus a bottom toolbar for split mode,
 * stream quality, zoom, PTZ, talk, record, capture and stop controls. onCreateView registers with
 * EventBus and builds an empty root layout, then calls onConfigurationChanged, which inflates a
 * fresh layout and runs init. init wires the toolbar, PTZ popups and grid to one
 * LivePagedDropGridAdapter that is kept across rotations. Almost every toolbar action works on
 * gridAdapter.currentChooseItem, the selected window, and on gridview_container's zoom and move
 * interception. PlayInfoMessage events start or stop live play, and onAttach must run before the
 * view is built because mActivity is the inflation context.
 */
package com.jaldezo.monitor.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.jaldezo.goolink.R;
import com.jaldezo.monitor.MainActivity;
import com.jaldezo.monitor.activity.ChannelListActivity;
import com.jaldezo.monitor.entity.PlayInfoMessage;
import com.jaldezo.monitor.pagerdraggrid.OnPageChangedListener;
import com.jaldezo.monitor.pagerdraggrid.PagedDragDropGrid;
import com.jaldezo.monitor.pagerdraggrid.example.DeviceInfo;
import com.jaldezo.monitor.pagerdraggrid.example.LivePagedDropGridAdapter;
import com.jaldezo.monitor.ui.component.PlayItemContainer;
import com.jaldezo.monitor.ui.component.TouchInterceptLayout;
import com.jaldezo.monitor.ui.component.wheel.NumberPicker;
import com.jaldezo.monitor.util.LogUtil;
import com.jaldezo.monitor.util.ToastUtil;
import com.jaldezo.monitor.util.ViewUtil;
import com.jaldezo.monitor.widget.MainToolBar;
import com.jaldezo.monitorpresenter.AppPresenter;

import de.greenrobot.event.EventBus;

import glnk.media.AViewRenderer;

import java.util.ArrayList;
import java.util.List;

/**
 * Gets the PTZ checkbox changes through onCheckedChanged. Its onClick overrides a method it
 * inherits, which lets setOnClickListener(this) and gridview.setClickListener(this) send taps on
 * buttons and grid windows here.
 */
public class FragmentPreview extends FragmentWithListener implements  CompoundButton.OnCheckedChangeListener {
    /**
     * Set by onConfigurationChanged before init runs. It decides whether the bar auto-hides and
     * which upper toolbar rows are shown.
     */
    boolean isLand = true;
    TouchInterceptLayout gridview_container;
    /**
     * Holds the last value passed to showBar. In landscape, tapping the window that is already
     * selected flips it.
     */
    boolean isBarShowing = true;
    /**
     * Replaced on every init. Before the swap, the new bar's initStatus gets the old one so that
     * checkbox state survives a rotation.
     */
    MainToolBar bottomToolBar;
    PagedDragDropGrid gridview;
    /**
     * Set in onAttach. It is the context for inflating views and starting activities, and
     * onEventMainThread casts it to MainActivity.
     */
    private Context mActivity;
    /**
     * Digit wheels for the preset number: hundreds, tens and ones are joined as text, so "2", "5",
     * "6" read as 256.
     */
    NumberPicker.OnSelectListener onSelectListener = new NumberPicker.OnSelectListener() {

        @Override
        public void endSelect(int id, String text) {
            // String joining, not addition: wheels on 1, 0, 7 give "107", which parses to 107.
            String data = hundred_picker_view.getSelectedText() + ten_picker_view.getSelectedText() + one_picker_view.getSelectedText();

            if (Integer.parseInt(data) > 256) {
                ten_picker_view.setDefault(5);
                one_picker_view.setDefault(6);
            }
        }

        @Override
        public void selecting(int id, String text) {

        }
    };

    /**
     * 获取当前项目通道信息
     */
    public ArrayList<DeviceInfo> getCurrentPlayChildren() {
        if (gridAdapter != null) {
            return gridAdapter.getCurrentPlayChildren();
        } else {
            return null;
        }
    }

    /**
     * Static lookup through the last constructed fragment. It returns true as soon as one playing
     * channel's device number equals devNo. Any exception, for example when no fragment has been
     * built yet, is caught and gives false.
     */
    public static boolean isDevicePlaying(String devNo) {
        boolean isPlaying = false;
        try {
            ArrayList<DeviceInfo> currentPlayChildren = instance.getCurrentPlayChildren();
            if (currentPlayChildren != null) {
                for (DeviceInfo info : currentPlayChildren) {
                    if (devNo.equals(info.getDevno())) {
                        isPlaying = true;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        return isPlaying;
    }

    /**
     * Auto-hide timer for the toolbar. Message 0 is posted 4 seconds after the switch to
     * landscape, and message 1 forces the bar visible.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 0:
                    // Hides the bar only when in landscape with neither zoom nor PTZ move
                    // interception active; in every other case it shows the bar.
                    showBar(isLand && !gridview_container.isInterceptZoom() && !gridview_container.isPtzMove() ? false : true);
                    break;
                case 1:
                    showBar(true);
                    break;

                default:
                    break;
            }
        }
    };
    /**
     * Created once, on the first init, and reused afterwards. resetQualityCheck detaches it while
     * it checks a radio button in code, so that the stream does not switch.
     */
    RadioGroup.OnCheckedChangeListener qualityCheckListener;
    /**
     * Lives across orientation changes; init only points it at the new grid. Its currentChooseItem
     * is the window that toolbar actions target.
     */
    LivePagedDropGridAdapter gridAdapter;
    LinearLayout rootLayout;

    LinearLayout ptz_pop_focal_length_frame;
    ImageButton ptz_pop_focal_length_add;
    ImageButton ptz_pop_focal_length_subtract;
    LinearLayout ptz_pop_focus_frame;
    ImageButton ptz_pop_focus_add;
    ImageButton ptz_pop_focus_subtract;

    LinearLayout ptz_pop_aperture_frame;
    ImageButton ptz_pop_aperture_add;
    ImageButton ptz_pop_aperture_subtract;
    LinearLayout ptz_pop_preset_frame;
    /**
     * The three NumberPicker wheels below supply the ones, tens and hundreds digits of a PTZ
     * preset number.
     */
    NumberPicker one_picker_view;
    NumberPicker ten_picker_view;
    NumberPicker hundred_picker_view;
    Button ptz_pop_preset_set;
    Button ptz_pop_preset_del;
    Button ptz_pop_preset_get;

    CheckBox ptz_auto;
    CheckBox ptz_focal_length;
    CheckBox ptz_focus;
    CheckBox ptz_aperture;
    CheckBox ptz_preset_point;


    /**
     * Indexed by split-mode index 0 to 3, in the same order as the page chooser switch in init:
     * one, four, nine, sixteen.
     */
    private int[] pageSelectorArray = {R.drawable.liveview_split_one_selector, R.drawable.liveview_split_four_selector, R.drawable.liveview_split_nine_selector, R.drawable.liveview_split_sixteen_selector};
    /**
     * The last constructed instance, read only by the static isDevicePlaying.
     */
    private static FragmentPreview instance;
    public FragmentPreview() {
        super();
        instance = this;
    }
    /**
     * Static flag that is true while nothing plays. It is sent to ChannelListActivity as "isStop"
     * and changed by the Stop_Live and Play_Live events and by the stop-all button.
     */
    private static boolean playStop = true;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Fixed container given back to the framework. Each configuration change swaps its single
        // child for a freshly inflated layout.
        rootLayout = new LinearLayout(mActivity);

        // Paired with unregister in onDestroyView. While registered, onEventMainThread receives
        // PlayInfoMessage posts.
        EventBus.getDefault().register(this);
        // 获取配置信息
        Configuration cf = getResources().getConfiguration();

        // Calls onConfigurationChanged directly to build the first view. rootLayout has to be
        // assigned before this, or nothing is inflated and gridAdapter stays null on the next
        // line.
        onConfigurationChanged(cf);
        // On first creation, selects the first grid cell so that toolbar actions have a target
        // window.
        if (gridAdapter.currentChooseItem == null) {
            gridAdapter.currentChooseItem = (PlayItemContainer) gridview.getView(0, 0);
            gridAdapter.currentChooseItem.setChecked(true);
        }

        return rootLayout;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Posts Stop_Back each time the fragment becomes visible again. onEventMainThread here
        // reacts only to Stop_Live and Play_Live.
        if (!hidden) {
            EventBus.getDefault().post(new PlayInfoMessage(PlayInfoMessage.Stop_Back));
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Time of the last window tap or stop-all press. Double-tap detection in onClick and the
     * one-second guard in onStopBarClick share it.
     */
    private long lastClickTimeMills = 0;
    /**
     * Wires a freshly inflated layout. The toolbar is set up first because initPtz and the
     * listeners below read bottomToolBar, and the grid is bound after the PTZ views.
     */
    private void init(View view, boolean isLandScape) {
        MainToolBar bottomBar = (MainToolBar) view.findViewById(R.id.bottomToolBar);
        bottomBar.setClickListener(toolBarListener, toolBarLongListener);
        bottomBar.initToolBarView(view);
        // initStatus gets the previous toolbar, which is null on the first call, before the field
        // is overwritten on the next line.
        bottomBar.initStatus(bottomToolBar);
        bottomToolBar = bottomBar;

        // Read from the old container before it is replaced, because the new container starts out
        // of zoom. The delayed block at the end of init turns zoom back on.
        final boolean isInZoomMode = gridview_container != null ? gridview_container.isInterceptZoom() : false;
        gridview_container = (TouchInterceptLayout) view.findViewById(R.id.gridview_container);


        showBar(true);

        // initPtz uses gridview_container (through resetPtzBar) and bottomToolBar, so both must
        // already point at the new views.
        initPtz(view);
        // The PTZ checkbox state carried over by initStatus: if it is still checked, move
        // interception is turned back on for the selected window in the new container.
        if (bottomToolBar.getPtzCkb().isChecked()) {
            gridview_container.setInterceptMove(true);
            gridview_container.setItemContainer(gridAdapter.currentChooseItem);
        }
        bottomToolBar.setTalkTouchListener(talkTouchListener);

        // Empties the old grid before the adapter is bound to the new one, so that window views
        // are not left in the old grid.
        if (gridview != null) {
            gridview.removeAllViews();
        }
        gridview = (PagedDragDropGrid) view.findViewById(R.id.gridview);
        // The adapter is built once. Later calls only rebind it, which keeps the playing channels
        // and the selected window across rotation.
        if (gridAdapter == null) {
            gridAdapter = new LivePagedDropGridAdapter(mActivity, gridview);
        } else {

            gridAdapter.setGridView(gridview);
        }
        gridview.setAdapter(gridAdapter);
        gridview.setClickListener(this);
        gridview.setBackgroundColor(Color.LTGRAY);

        // Both callbacks refresh the page indicator and, if the PTZ row is open, close it and
        // uncheck PTZ. In portrait they also bring back the base buttons.
        gridview.setOnPageChangedListener(new OnPageChangedListener() {

            @Override
            public void onPageChanged(PagedDragDropGrid sender, int newPageNumber) {
                bottomToolBar.getIndicatorsView().setPageInfo(newPageNumber, gridAdapter.pageCount());
                if (bottomToolBar.getUpBarPtz().getVisibility() == View.VISIBLE) {
                    resetPtzBar();
                    resetPtzGone();
                    bottomToolBar.getPtzCkb().setChecked(false);
                    bottomToolBar.getUpBarPtz().setVisibility(View.GONE);
                    if (!isLand) {
                        bottomToolBar.getUpBarBaseBtn().setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onPageSizeChanged(PagedDragDropGrid sender, int newPageSize) {
                bottomToolBar.getIndicatorsView().setPageInfo(gridview.currentPage(), gridAdapter.pageCount());
                if (bottomToolBar.getUpBarPtz().getVisibility() == View.VISIBLE) {
                    resetPtzBar();
                    resetPtzGone();
                    bottomToolBar.getPtzCkb().setChecked(false);
                    bottomToolBar.getUpBarPtz().setVisibility(View.GONE);
                    if (!isLand) {
                        bottomToolBar.getUpBarBaseBtn().setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        bottomToolBar.setUpBarPageChooserListener(new MainToolBar.PageChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // index of the split mode: one, four, nine, sixteen windows
                int index = 1;
                switch (checkedId) {
                    case R.id.liveview_page_one_img:
                        index = 0;
                        break;
                    case R.id.liveview_page_four_img:
                        index = 1;
                        break;
                    case R.id.liveview_page_nine_img:
                        index = 2;
                        break;
                    case R.id.liveview_page_sixteen_img:
                        index = 3;
                        break;
                }

                gridAdapter.resetPages(index + 1);
                if (!isLand) {
                    // In portrait the chooser row is hidden, so the chosen mode is shown as the
                    // icon of the page checkbox.
                    bottomToolBar.getPageCkb().setButtonDrawable(pageSelectorArray[index]);
                }
                CheckBox ckZoom = bottomToolBar.getZoomCkb();
                // While zoomed, the box is set checked and then performClick toggles it back off.
                // The toolbar's click path then runs with the box unchecked, which leaves zoom.
                if (gridview_container != null && gridview_container.isInterceptZoom()) {
                    if (!isLandScape) {//竖屏

                        ckZoom.setChecked(true);
                        ckZoom.performClick();
                    } else {//横屏
                        ckZoom.setChecked(true);
                        ckZoom.performClick();
                    }
                }

                // The grid is redrawn before the indicator reads currentPage and pageCount, so the
                // indicator shows the new paging.
                gridview.notifyDataSetChanged();
                bottomToolBar.getIndicatorsView().setPageInfo(gridview.currentPage(), gridAdapter.pageCount());
                if (bottomToolBar.getUpBarPtz().getVisibility() == View.VISIBLE) {
                    resetPtzBar();
                    resetPtzGone();
                    bottomToolBar.getPtzCkb().setChecked(false);
                    bottomToolBar.getUpBarPtz().setVisibility(View.GONE);
                    if (!isLand) {
                        bottomToolBar.getUpBarBaseBtn().setVisibility(View.VISIBLE);
                    }
                }
                // The base PageChangeListener handling runs after the local work.
                super.onCheckedChanged(group, checkedId);
            }
        });
        if (qualityCheckListener == null) {
            qualityCheckListener = new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // Zoom and PTZ are closed before any stream switch.
                    closeZoom();
                    resetPtzBar();
                    resetPtzGone();
                    // Stays 0 if checkedId matches none of the four quality buttons.
                    int mode = 0;
                    switch (checkedId) {
                        case R.id.quality_low:
                            mode = PlayItemContainer.TLV_VIEWMODE_LLD;
                            break;
                        case R.id.quality_clear:
                            mode = PlayItemContainer.TLV_VIEWMODE_SD;
                            break;
                        case R.id.quality_high:
                            mode = PlayItemContainer.TLV_VIEWMODE_HD;
                            break;
                        case R.id.quality_fluent:
                            mode = PlayItemContainer.TLV_VIEWMODE_LD;
                            break;
                    }
                    // The stream switches only on a connected window whose current mode can be
                    // changed. If the requested mode is already active, nothing happens; otherwise
                    // the radio reverts to the window's real mode. With no connected window the
                    // choice snaps back to "clear".
                    if (gridAdapter.currentChooseItem != null && gridAdapter.currentChooseItem.isConnected()) {
                        ToastUtil.showToast(getActivity(), R.string.kSwitchingStream);
                        if (gridAdapter.currentChooseItem.isCurrentVideoModeEnable()) {

                            gridAdapter.currentChooseItem.setVideoMode(mode);
                        } else if (gridAdapter.currentChooseItem.getCurrentVideoMode() == mode) {

                        } else {
                            resetQualityCheck();
                        }
                    } else {
                        bottomToolBar.getUpBarQuality().check(R.id.quality_clear);

                    }
                }
            };
        }
        // The adapter reports status changes of the selected window here, and they are copied into
        // the toolbar checkboxes.
        gridAdapter.setWinStatueListener(new PlayItemContainer.OnWinStatueCheckListener() {
            @Override
            public void onPlayChange(boolean isplay) {
                Log.i("onPlayChange", "onPlayChange : " + isplay);
                final CheckBox mSingleCkb = bottomToolBar.getCkSingleStop();
                if (mSingleCkb != null) {
                    mSingleCkb.setChecked(isplay);
                }
            }

            @Override
            public void onCurrentWinTrackStatue(boolean isTrack) {
                final CheckBox cBox = bottomToolBar.getTrackCkb();

                // The track box follows isTrack. Tracking is re-applied through doTrack only when
                // a window is selected; otherwise the box is forced off.
                cBox.setChecked(isTrack);
                if (isTrack && gridAdapter.currentChooseItem != null) {
                    gridAdapter.currentChooseItem.doTrack(cBox);
                } else {
                    cBox.setChecked(false);
                }
            }

            @Override
            public void onCurrentWinStreamStatue(boolean isHDStream) {

                final CheckBox cBox = bottomToolBar.getQualityCkb();
                cBox.setChecked(isHDStream);
            }
        });
        gridAdapter.setIoControlListener(new PlayItemContainer.OnIOControlListener() {
            @Override
            public void onIOSucceed(int cmd) {
                // Only video-mode responses matter here. A success flips the quality checkbox, and
                // a failure or timeout shows a toast.
                if (cmd == PlayItemContainer.TLV_T_VIDEOMODE_RSP) {
                    bottomToolBar.getQualityCkb().setChecked(!bottomToolBar.getQualityCkb().isChecked());
                }
            }

            @Override
            public void onIOFailed(int cmd) {
                if (cmd == PlayItemContainer.TLV_T_VIDEOMODE_RSP)
                    ToastUtil.showToast(getActivity(), R.string.kSwitchingStreamFailed);
            }

            @Override
            public void onIOTimeOut(int cmd) {
                if (cmd == PlayItemContainer.TLV_T_VIDEOMODE_RSP)
                    ToastUtil.showToast(getActivity(), R.string.kSwitchingStreamTimeOut);
            }
        });
        gridAdapter.setSearchListener(new PlayItemContainer.OnRemoteSearchListener() {
            @Override
            public void onSearchResult(int fileSize) {

                // A size of zero or less means no recording was found.
                if (fileSize <= 0) {
                    ToastUtil.showToast(getActivity(), R.string.kErrorPlaybackNoRecording);
                }
            }
        });
        bottomToolBar.setUpBarQualityListener(qualityCheckListener);
        bottomToolBar.getIndicatorsView().setPageInfo(gridview.currentPage(), gridAdapter.pageCount());
        // The stop-all checkbox is given to the adapter as its empty-state indicator.
        gridAdapter.setEmptyIndicator(bottomToolBar.getStopAllCkb());
        // Re-enters zoom after the rebuild. The box is set unchecked and then performClick toggles
        // it on, so onZoomBarClick runs its zoom setup on the new views 500 ms later.
        if (isInZoomMode) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    CheckBox ckZoom = bottomToolBar.getZoomCkb();
                    ckZoom.setChecked(false);
                    ckZoom.performClick();
                }
            }, 500);
        }
    }

    /**
     * 关闭放大窗口
     */
    private void closeZoom() {
        if (isLand) {
            bottomToolBar.getUpBarQuality().setVisibility(View.GONE);
        }
        bottomToolBar.getUpBarPtz().setVisibility(View.GONE);
        bottomToolBar.getZoomCkb().setChecked(false);
        gridview_container.setInterceptZoom(false);
        gridview_container.clearMatrix();
    }

    private void initPtz(View view) {
        // A non-null ptz_auto means the view was built before, so the old PTZ checkboxes are reset
        // before the fields move to the new ones.
        if (ptz_auto != null) {
            resetPtzBar();
        }
        ptz_pop_focal_length_frame = (LinearLayout) view.findViewById(R.id.ptz_pop_focal_length_frame);
        ptz_pop_focus_frame = (LinearLayout) view.findViewById(R.id.ptz_pop_focus_frame);
        ptz_pop_aperture_frame = (LinearLayout) view.findViewById(R.id.ptz_pop_aperture_frame);
        ptz_pop_preset_frame = (LinearLayout) view.findViewById(R.id.ptz_pop_preset_frame);
        ptz_pop_focal_length_add = (ImageButton) view.findViewById(R.id.ptz_pop_focal_length_add);
        ptz_pop_focal_length_subtract = (ImageButton) view.findViewById(R.id.ptz_pop_focal_length_subtract);
        ptz_pop_focus_add = (ImageButton) view.findViewById(R.id.ptz_pop_focus_add);
        ptz_pop_focus_subtract = (ImageButton) view.findViewById(R.id.ptz_pop_focus_subtract);
        ptz_pop_aperture_add = (ImageButton) view.findViewById(R.id.ptz_pop_aperture_add);
        ptz_pop_aperture_subtract = (ImageButton) view.findViewById(R.id.ptz_pop_aperture_subtract);
        ptz_pop_focal_length_add.setOnClickListener(this);
        ptz_pop_focal_length_subtract.setOnClickListener(this);
        ptz_pop_focus_add.setOnClickListener(this);
        ptz_pop_focus_subtract.setOnClickListener(this);
        ptz_pop_aperture_add.setOnClickListener(this);
        ptz_pop_aperture_subtract.setOnClickListener(this);

        hundred_picker_view = (NumberPicker) view.findViewById(R.id.hundred_picker_view);
        ten_picker_view = (NumberPicker) view.findViewById(R.id.ten_picker_view);
        one_picker_view = (NumberPicker) view.findViewById(R.id.one_picker_view);

        // The hundreds wheel offers only 0, 1 and 2, so the joined value is at most 2xx, and
        // anything above 256 is pulled back. The tens and ones wheels keep the data they already
        // have.
        ArrayList<String> stringData = new ArrayList<String>();

        stringData.add("0");
        stringData.add("1");
        stringData.add("2");

        hundred_picker_view.setData(stringData);

        hundred_picker_view.setOnSelectListener(onSelectListener);
        ten_picker_view.setOnSelectListener(onSelectListener);
        one_picker_view.setOnSelectListener(onSelectListener);

        ptz_pop_preset_set = (Button) view.findViewById(R.id.ptz_pop_preset_set);
        ptz_pop_preset_del = (Button) view.findViewById(R.id.ptz_pop_preset_del);
        ptz_pop_preset_get = (Button) view.findViewById(R.id.ptz_pop_preset_get);
        ptz_pop_preset_set.setOnClickListener(this);
        ptz_pop_preset_del.setOnClickListener(this);
        ptz_pop_preset_get.setOnClickListener(this);

        ptz_auto = bottomToolBar.findUpBarPtzCbx(R.id.ptz_auto);
        ptz_focal_length = bottomToolBar.findUpBarPtzCbx(R.id.ptz_focal_length);
        ptz_focus = bottomToolBar.findUpBarPtzCbx(R.id.ptz_focus);
        ptz_aperture = bottomToolBar.findUpBarPtzCbx(R.id.ptz_aperture);
        ptz_preset_point = bottomToolBar.findUpBarPtzCbx(R.id.ptz_preset_point);

        ptz_auto.setOnCheckedChangeListener(this);
        ptz_focal_length.setOnCheckedChangeListener(this);
        ptz_focus.setOnCheckedChangeListener(this);
        ptz_aperture.setOnCheckedChangeListener(this);
        ptz_preset_point.setOnCheckedChangeListener(this);
    }

    /**
     * Reads the three wheels as one number. For example, "1", "2", "8" gives 128, while "2", "9",
     * "0" gives 290, which resets the lower wheels and returns 256.
     */
    private int getPresetNumber() {
        String data = hundred_picker_view.getSelectedText() + ten_picker_view.getSelectedText() + one_picker_view.getSelectedText();

        int presetNumber = Integer.parseInt(data);

        if (Integer.parseInt(data) > 256) {
            ten_picker_view.setDefault(5);
            one_picker_view.setDefault(6);
            presetNumber = 256;
        }

        return presetNumber;
    }

    /**
     * currentChooseItem must not be null here, since the record box reads its isRecording.
     */
    private void resetBasicBar() {
        bottomToolBar.getZoomCkb().setChecked(false);
        bottomToolBar.getTrackCkb().setChecked(false);
        bottomToolBar.getTalkCkb().setChecked(false);
        bottomToolBar.getCkRecord().setChecked(gridAdapter.currentChooseItem.isRecording());
    }

    /**
     * Listeners are detached while the boxes are unchecked. Otherwise each uncheck would run
     * onCheckedChanged, which turns move interception back on and forces single-window split. They
     * are reattached afterwards.
     */
    private void resetPtzBar() {
        gridview_container.setInterceptMove(false);
        ptz_auto.setOnCheckedChangeListener(null);
        ptz_focal_length.setOnCheckedChangeListener(null);
        ptz_focus.setOnCheckedChangeListener(null);
        ptz_aperture.setOnCheckedChangeListener(null);
        ptz_preset_point.setOnCheckedChangeListener(null);

        ptz_auto.setChecked(false);
        ptz_focal_length.setChecked(false);
        ptz_focus.setChecked(false);
        ptz_aperture.setChecked(false);
        ptz_preset_point.setChecked(false);

        ptz_auto.setOnCheckedChangeListener(this);
        ptz_focal_length.setOnCheckedChangeListener(this);
        ptz_focus.setOnCheckedChangeListener(this);
        ptz_aperture.setOnCheckedChangeListener(this);
        ptz_preset_point.setOnCheckedChangeListener(this);
    }

    /**
     * Hides all four PTZ popup panels; resetPtzBar and resetPtzGone are usually called together.
     */
    private void resetPtzGone() {
        ptz_pop_focal_length_frame.setVisibility(View.GONE);
        ptz_pop_focus_frame.setVisibility(View.GONE);
        ptz_pop_aperture_frame.setVisibility(View.GONE);
        ptz_pop_preset_frame.setVisibility(View.GONE);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.ptz_auto:
                if (isChecked) {
                    // Auto mode needs a connected selected window. Otherwise the box is reverted,
                    // which re-enters this method with isChecked false, and the switch is left.
                    if (gridAdapter.currentChooseItem != null && gridAdapter.currentChooseItem.isConnected()) {

                    } else {
                        ptz_auto.setChecked(false);
                        break;
                    }
                    ptz_focal_length.setChecked(false);
                    ptz_focus.setChecked(false);
                    ptz_aperture.setChecked(false);
                    ptz_preset_point.setChecked(false);
                    gridview_container.setAutoMove(true);
                    gridview_container.setItemContainer(gridAdapter.currentChooseItem);
                } else {
                    gridview_container.setAutoMove(false);
                }
                break;
            case R.id.ptz_focal_length:
                if (isChecked) {
                    ptz_pop_focal_length_frame.setVisibility(View.VISIBLE);
                    ptz_auto.setChecked(false);
                    ptz_focus.setChecked(false);
                    ptz_aperture.setChecked(false);
                    ptz_preset_point.setChecked(false);
                } else {
                    ptz_pop_focal_length_frame.setVisibility(View.GONE);
                }
                break;
            case R.id.ptz_focus:
                if (isChecked) {
                    ptz_pop_focus_frame.setVisibility(View.VISIBLE);
                    ptz_auto.setChecked(false);
                    ptz_focal_length.setChecked(false);
                    ptz_aperture.setChecked(false);
                    ptz_preset_point.setChecked(false);
                } else {
                    ptz_pop_focus_frame.setVisibility(View.GONE);
                }
                break;
            case R.id.ptz_aperture:
                if (isChecked) {
                    ptz_pop_aperture_frame.setVisibility(View.VISIBLE);
                    ptz_auto.setChecked(false);
                    ptz_focal_length.setChecked(false);
                    ptz_focus.setChecked(false);
                    ptz_preset_point.setChecked(false);
                } else {
                    ptz_pop_aperture_frame.setVisibility(View.GONE);
                }
                break;
            case R.id.ptz_preset_point:
                if (isChecked) {
                    ptz_pop_preset_frame.setVisibility(View.VISIBLE);
                    ptz_auto.setChecked(false);
                    ptz_focal_length.setChecked(false);
                    ptz_focus.setChecked(false);
                    ptz_aperture.setChecked(false);
                } else {
                    ptz_pop_preset_frame.setVisibility(View.GONE);
                }
                break;
        }
        // Any uncheck returns to manual move interception on the selected window. It stores the
        // current column count in currentCheckedMode and forces single-window split. A check turns
        // move interception off, and since the outer call runs this last, a check ends with
        // interception off.
        if (!isChecked) {
            gridview_container.setItemContainer(gridAdapter.currentChooseItem);
            gridview_container.setInterceptMove(true);
            currentCheckedMode = gridAdapter.columnCount();
            bottomToolBar.getUpBarPageChooser().check(R.id.liveview_page_one_img);
        } else {
            gridview_container.setInterceptMove(false);
        }
    }

    private View lastClickedView;

    /**
     * PTZ buttons send a command code to the selected window. The lens buttons pass 4 as the
     * second argument, and the preset buttons pass the number from getPresetNumber.
     * currentChooseItem must not be null for these branches.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ptz_pop_focal_length_add:
                gridAdapter.currentChooseItem.sentPtzCMD(6, 4);
                break;
            case R.id.ptz_pop_focal_length_subtract:
                gridAdapter.currentChooseItem.sentPtzCMD(5, 4);
                break;
            case R.id.ptz_pop_focus_add:
                gridAdapter.currentChooseItem.sentPtzCMD(7, 4);
                break;
            case R.id.ptz_pop_focus_subtract:
                gridAdapter.currentChooseItem.sentPtzCMD(8, 4);
                break;
            case R.id.ptz_pop_aperture_add:
                gridAdapter.currentChooseItem.sentPtzCMD(13, 4);
                break;
            case R.id.ptz_pop_aperture_subtract:
                gridAdapter.currentChooseItem.sentPtzCMD(14, 4);
                break;

            case R.id.ptz_pop_preset_set:
                gridAdapter.currentChooseItem.sentPtzCMD(17, getPresetNumber());
                break;
            case R.id.ptz_pop_preset_del:
                gridAdapter.currentChooseItem.sentPtzCMD(18, getPresetNumber());
                break;
            case R.id.ptz_pop_preset_get:
                gridAdapter.currentChooseItem.sentPtzCMD(16, getPresetNumber());
                break;
            case R.id.action_right_bto: {
                // Stops talk and track only on windows that are recording, together with the
                // recording. Then it resets the toolbar and opens the channel list with the stop
                // flag and the current channels.
                List<PlayItemContainer> currentPlayItems = gridAdapter.getCurrentPlayItems();
                for (PlayItemContainer it : currentPlayItems) {
                    if (it.isRecording()) {
                        it.stopRecord();
                        it.stopTalk();
                        it.stopTrack();
                    }
                }
                resetToolBar();
                Intent selectDevIntent = new Intent(mActivity, ChannelListActivity.class);
                selectDevIntent.putExtra("isStop", playStop);
                selectDevIntent.putExtra("beans", gridAdapter.getCurrentPlayChildren());
                startActivity(selectDevIntent);
                break;
            }
            default:
                // Two taps on the same window within 500 ms toggle between single-window and the
                // previous split. Example: in the four split, columnCount is 2, so the one-window
                // button is checked. On the next double tap, columnCount is 1, so
                // getUpBarCheckId(2) restores the four split.
                if (view instanceof PlayItemContainer) {
                    PlayItemContainer playItemContainer = (PlayItemContainer) view;
                    if (lastClickedView == playItemContainer && System.currentTimeMillis() - lastClickTimeMills < 500) {
                        lastCheckedMode = currentCheckedMode;
                        currentCheckedMode = gridAdapter.columnCount();
                        if (currentCheckedMode != 1) {
                            bottomToolBar.getUpBarPageChooser().check(R.id.liveview_page_one_img);
                        }else{
                            bottomToolBar.getUpBarPageChooser().check(getUpBarCheckId(lastCheckedMode));
                        }
                    } else {
                        // Only a single tap stores the time and view, so a double tap does not
                        // refresh them.
                        lastClickTimeMills = System.currentTimeMillis();
                        lastClickedView = playItemContainer;
                    }
                    // Selecting a different window unchecks the old one and reloads the toolbar
                    // and the quality radio from the new window's state.
                    if (playItemContainer != gridAdapter.currentChooseItem) {
                        gridAdapter.currentChooseItem.setChecked(false);
                        gridAdapter.currentChooseItem = playItemContainer;
                        resetToolBar();
                        resetQualityCheck();

                    }else {//同一个item点击
                        if(isLand) {
                            showBar(isBarShowing ? false : true);
                        }
                    }
                    DeviceInfo item = gridAdapter.currentChooseItem.getItem();
                    // An empty window, or one not set for single play, also opens the channel
                    // list. The tap is then forwarded to the window either way.
                    if (item == null || item.isEmpty() || !item.isSinglePlay()) {
                        Intent selectDevIntent = new Intent(mActivity, ChannelListActivity.class);
                        selectDevIntent.putExtra("isStop", playStop);
                        selectDevIntent.putExtra("beans", gridAdapter.getCurrentPlayChildren());
                        startActivity(selectDevIntent);
                    }
                    gridAdapter.currentChooseItem.click(mActivity);

                }
        }

    }

    /**
     * Maps a column count of 1 to 4 back to its split button. Any other value falls back to the
     * four-window button.
     */
    static int getUpBarCheckId(int lastCheckedMode) {
        int checkId = R.id.liveview_page_four_img;
        switch (lastCheckedMode){
            case 1:
                checkId = R.id.liveview_page_one_img;
                break;
            case 2:
                checkId = R.id.liveview_page_four_img;
                break;
            case 3:
                checkId = R.id.liveview_page_nine_img;
                break;
            case 4:
                checkId = R.id.liveview_page_sixteen_img;
                break;
        }
        return checkId;
    }

    /**
     * The quality listener is detached so that checking the radio in code does not send a stream
     * switch. A disconnected or missing window shows "clear", and a mode with no matching case
     * leaves the radio as it is.
     */
    private void resetQualityCheck() {
        bottomToolBar.setUpBarQualityListener(null);
        RadioGroup upBarQuality = bottomToolBar.getUpBarQuality();
        if (gridAdapter.currentChooseItem != null && gridAdapter.currentChooseItem.isConnected()) {
            switch (gridAdapter.currentChooseItem.getCurrentVideoMode()) {
                case PlayItemContainer.TLV_VIEWMODE_LD:
                    upBarQuality.check(R.id.quality_fluent);
                    break;
                case PlayItemContainer.TLV_VIEWMODE_SD:
                    upBarQuality.check(R.id.quality_clear);
                    break;
                case PlayItemContainer.TLV_VIEWMODE_HD:
                    upBarQuality.check(R.id.quality_high);
                    break;
                case PlayItemContainer.TLV_VIEWMODE_LLD:
                    upBarQuality.check(R.id.quality_low);
                    break;
            }
        } else {
            upBarQuality.check(R.id.quality_clear);
        }
        bottomToolBar.setUpBarQualityListener(qualityCheckListener);
    }

    /**
     * Called on the main thread by EventBus for each PlayInfoMessage posted. Stop_Live stops every
     * window and sets the indicator to page 0 of 1. Play_Live loads the selected channels,
     * switches the host MainActivity to live view and selects the first window.
     */
    public void onEventMainThread(PlayInfoMessage info) {
        if (info.ActionType == PlayInfoMessage.Stop_Live) {
            gridAdapter.stopPlay();
            gridview.notifyDataSetChanged();
            bottomToolBar.getIndicatorsView().setPageInfo(0, 1);
            playStop = true;
            resetToolBar();

        } else if (info.ActionType == PlayInfoMessage.Play_Live) {
            ArrayList<DeviceInfo> selectedInfo = info.selectedInfo;
            if (selectedInfo != null) {
                LogUtil.v("FreecamPro", "children size = " + selectedInfo.size());
                // An empty list still goes to addChildren, but playStop is cleared only when at
                // least one channel arrived.
                if (selectedInfo.size() > 0) {
                    playStop = false;
                }

                gridAdapter.addChildren(selectedInfo);
                MainActivity activity = (MainActivity) mActivity;
                activity.switchLiveShow();

                selectFirstWindow();

            }
        }
    }

    /**
     * 选中第一个item
     */
    private void selectFirstWindow() {
        gridAdapter.currentChooseItem = (PlayItemContainer) gridview.getView(0, 0);
        gridview.setSelectIndex(0);
        gridAdapter.currentChooseItem.setChecked(true);
    }

    /**
     * In landscape the page chooser stays visible; in portrait it is hidden and the base buttons
     * return. It hides the PTZ, quality and talk rows, ends zoom interception, and resets the PTZ
     * and basic boxes. That last step needs a selected window.
     */
    private void resetToolBar() {
        if (isLand) {
            bottomToolBar.getUpBarPageChooser().setVisibility(View.VISIBLE);
        } else {
            bottomToolBar.getUpBarPageChooser().setVisibility(View.GONE);
            bottomToolBar.getUpBarBaseBtn().setVisibility(View.VISIBLE);
        }
        bottomToolBar.getUpBarPtz().setVisibility(View.GONE);
        bottomToolBar.getUpBarQuality().setVisibility(View.GONE);
        bottomToolBar.getUpBarTalkBtn().setVisibility(View.GONE);

        bottomToolBar.getIndicatorsView().setPageInfo(gridview.currentPage(), gridAdapter.pageCount());
        gridview_container.setInterceptZoom(false);
        resetPtzBar();
        resetBasicBar();
    }

    /**
     * Column counts remembered for the double-tap toggle. Their start value 2 maps to the
     * four-window split in getUpBarCheckId.
     */
    private int lastCheckedMode = 2;
    private int currentCheckedMode = 2;

    /**
     * 显示/隐藏底栏
     *
     * @param isShow true--显示 false--隐藏
     */
    private void showBar(boolean isShow) {
        // The top control bar and the toolbar are always hidden or shown together.
        if (isShow ) {
            bottomToolBar.getTopControlBar().setVisibility(View.VISIBLE);
            bottomToolBar.setVisibility(View.VISIBLE);
        }else{
            bottomToolBar.getTopControlBar().setVisibility(View.GONE);
            bottomToolBar.setVisibility(View.GONE);
        }
        isBarShowing = isShow;
    }

    /**
     * Handlers for the toolbar's checkbox clicks. Most of them first close PTZ so that only one
     * control row is active.
     */
    private MainToolBar.ToolBarClickListener toolBarListener = new MainToolBar.ToolBarClickListener() {
        @Override
        public void onPageClick(CheckBox checkBox) {
            resetPtzBar();
            resetPtzGone();
        }

        @Override
        public void onCapturePicClick(CheckBox checkBox) {
            // The capture result is ignored. The picture goes to the media path from AppPresenter.
            if (gridAdapter.currentChooseItem != null && gridAdapter.currentChooseItem.doCapture(AppPresenter.getMediaPath())) {
            }
        }

        @Override
        public void onRecordClick(CheckBox checkBox) {
            // With no selected window the box is unchecked again, so it cannot show recording. The
            // track handler below works the same way.
            if (gridAdapter.currentChooseItem != null) {
                gridAdapter.currentChooseItem.doRecord(checkBox,AppPresenter.getMediaPath());
            } else {
                checkBox.setChecked(false);
            }

        }

        @Override
        public void onTrackBarClick(CheckBox checkBox) {
            if (gridAdapter.currentChooseItem != null) {
                gridAdapter.currentChooseItem.doTrack(checkBox);
            } else {
                checkBox.setChecked(false);
            }

        }

        // A missing or disconnected window reverts the box. Unchecking leaves zoom, and checking
        // closes PTZ, forces single split and builds the zoom transform from the renderer.
        @Override
        public void onZoomBarClick(CheckBox checkBox) {
            if (gridAdapter.currentChooseItem == null || !gridAdapter.currentChooseItem.isConnected()) {
                checkBox.setChecked(false);
                return;
            } else if (!checkBox.isChecked()) {
                if (isLand) {
                    bottomToolBar.getUpBarQuality().setVisibility(View.GONE);
                }
                bottomToolBar.getUpBarPtz().setVisibility(View.GONE);
                gridview_container.setInterceptZoom(false);
                gridview_container.clearMatrix();
                return;
            }

            bottomToolBar.getUpBarPtz().setVisibility(View.GONE);
            resetPtzBar();
            bottomToolBar.getUpBarPageChooser().check(R.id.liveview_page_one_img);
            gridview_container.setInterceptZoom(true);
            AViewRenderer videoRenderer = gridAdapter.currentChooseItem.getVideoRenderer();
            WindowManager wm = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
            int width = wm.getDefaultDisplay().getWidth();
            int height = wm.getDefaultDisplay().getHeight();

            // Landscape uses the full screen width and the height minus 19 dp. Portrait uses the
            // width minus 2 px and 1 dp, with a height of width × 10 / 16; for example, 1080 px
            // wide gives 675.
            if (isLand) {
                gridview_container.setMatrix(videoRenderer.getMatrix(), width, height - ViewUtil.dip2px(getActivity(), 19), videoRenderer.getVideoWidth(), videoRenderer.getVideoHeight(), gridAdapter.currentChooseItem.getTop(), null);

            } else {
                gridview_container.setMatrix(videoRenderer.getMatrix(), width - 2 - ViewUtil.dip2px(getActivity(), 1), width * 10 / 16, videoRenderer.getVideoWidth(), videoRenderer.getVideoHeight(), gridAdapter.currentChooseItem.getTop(), null);
            }
            bottomToolBar.getPtzCkb().setChecked(false);
        }

        @Override
        public boolean onPTZBarClick(CheckBox checkBox) {
            boolean isAdd = true;
            if (gridAdapter.currentChooseItem==null||!gridAdapter.currentChooseItem.isConnected() ) {
                resetPtzBar();
                resetPtzGone();
                isAdd = false;
            } else if (checkBox.isChecked()) {
                gridview_container.setItemContainer(gridAdapter.currentChooseItem);
                gridview_container.setInterceptMove(true);
                currentCheckedMode = gridAdapter.columnCount();
                bottomToolBar.getUpBarPageChooser().check(R.id.liveview_page_one_img);
            } else {
                gridview_container.setInterceptMove(false);
                resetPtzBar();
                resetPtzGone();
            }
            return isAdd;
        }

        @Override
        public void onQualityBarClick(CheckBox checkBox) {
            resetPtzBar();
            resetPtzGone();
        }

        @Override
        public void onStopBarClick(CheckBox checkBox) {
            Log.i("","间隔："+(System.currentTimeMillis() - lastClickTimeMills));
            if (System.currentTimeMillis() - lastClickTimeMills < 1000) {
                if(checkBox.isChecked()){
                    checkBox.setChecked(false);
                }else{
                    checkBox.setChecked(true);
                }
                ToastUtil.showToast(getActivity(), getResources().getString(R.string.kToast_Noquick));
                return;
            }
            lastClickTimeMills = System.currentTimeMillis();
            // Checked stops all windows and shows page 0 of 1. Unchecked replays them with the
            // adapter's page count. Either way the toolbar is reset and the first window selected.
            if (checkBox.isChecked()) {
                gridAdapter.stopPlay();
                gridview.notifyDataSetChanged();
                bottomToolBar.getIndicatorsView().setPageInfo(0, 1);
                playStop = true;
            } else {
                gridAdapter.rePlay();
                gridview.notifyDataSetChanged();
                bottomToolBar.getIndicatorsView().setPageInfo(0, gridAdapter.pageCount());
                playStop = false;
            }
            resetToolBar();
            selectFirstWindow();
            gridview_container.setInterceptMove(false);

        }

        @Override
        public void onStopSingleBarClick(CheckBox checkBox) {
            if (gridAdapter.currentChooseItem == null) {
                checkBox.setChecked(false);
                return;
            }else if (checkBox.isChecked()) {
                gridAdapter.replaySingleWin(checkBox);
            } else {
                gridAdapter.stopSingleWin(checkBox);
            }
            gridAdapter.currentChooseItem.setChecked(true);
            resetToolBar();
        }


        @Override
        public boolean onTalkBarClick(CheckBox checkBox) {
            boolean talkIsActive = false;
            if (gridAdapter.currentChooseItem != null && gridAdapter.currentChooseItem.isConnected()) {
                talkIsActive = true;
                if (checkBox.isChecked()) {
                    resetPtzBar();
                    resetPtzGone();
                }
                if (!gridAdapter.currentChooseItem.doTalk(checkBox, bottomToolBar.getTrackCkb()))
                    ToastUtil.showToast(mActivity, R.string.kErrorStartIntercomFail);
            } else {
                checkBox.setChecked(false);
            }
            return talkIsActive;
        }


    };

    private MainToolBar.ToolBarLongClickListener toolBarLongListener = new MainToolBar.ToolBarLongClickListener() {
        @Override
        public void onToolBarLongClick(CheckBox checkBox) {
        }
    };


    /**
     * Push-to-talk: the press state is true while the finger is down and false on release.
     * Returning true consumes each event, so the view keeps getting the events that follow
     * ACTION_DOWN.
     */
    private View.OnTouchListener talkTouchListener = new View.OnTouchListener() {
        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    gridAdapter.currentChooseItem.setPressTalk(true);
                    if (!isLand) {
                        ((TextView) view).setText(getResources().getString(R.string.btnTalking));
                        ((TextView) view).setTextColor(Color.parseColor("#FFFFFF"));
                        view.setBackgroundColor(Color.parseColor("#27BDBE"));
                    } else {
                        view.setBackground(getResources().getDrawable(R.drawable.land_speaking_sel));
                    }
                    bottomToolBar.setCheckValue(R.drawable.liveview_sound_selector, false);

                    break;
                case MotionEvent.ACTION_UP:
                    gridAdapter.currentChooseItem.setPressTalk(false);
                    if (!isLand) {
                        ((TextView) view).setText(getResources().getString(R.string.btnTalkPrompt));
                        view.setBackgroundColor(Color.parseColor("#7DCCCCCC"));
                        ((TextView) view).setTextColor(Color.parseColor("#111111"));
                    } else {
                        view.setBackground(getResources().getDrawable(R.drawable.land_speaking));
                    }
                    bottomToolBar.setCheckValue(R.drawable.liveview_sound_selector, true);
                    break;

                default:
                    break;
            }
            return true;
        }
    };
    /**
     * Each call inflates a new layout, swaps it into rootLayout and runs init for the orientation.
     * Landscape also schedules the 4-second auto-hide. Before onCreateView, rootLayout is null and
     * the inflated view is dropped.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        View mainView = View.inflate(mActivity, R.layout.fragment_preview, null);
        if (rootLayout != null) {
            rootLayout.removeAllViews();

            rootLayout.addView(mainView);

            switch (newConfig.orientation) {
                case Configuration.ORIENTATION_PORTRAIT:
                    isLand = false;
                    init(mainView, false);
                    break;

                case Configuration.ORIENTATION_LANDSCAPE:
                    isLand = true;
                    init(mainView, true);
                    handler.sendEmptyMessageDelayed(0, 4000);
                    break;
            }
        }
    }
    @Override
    public void onAttach(Activity activity) {
        // Stores the context before super runs. onCreateView and onConfigurationChanged need it to
        // inflate views.
        this.mActivity = activity;
        super.onAttach(activity);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        LogUtil.d("FreecamPro", "FragmentPreview onSaveInstanceState ...");
    }

}
