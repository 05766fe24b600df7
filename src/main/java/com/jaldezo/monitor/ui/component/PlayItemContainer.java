/*
 * Plays one device channel inside a grid cell, either as a live stream or as a recorded time
 * range, through a GlnkPlayer. The same cell also handles PTZ moves with arrow animations,
 * snapshots, local recording, talk and listen, stream-mode switching and IO alarm switches.
 * setItem builds the video surface and calls play() on a worker thread. play() either starts a
 * live GlnkDataSource or opens a search channel whose callbacks collect RemoteFile entries, sort
 * them and then call playRemoteFile. Library callbacks update shared fields (connected,
 * remoteFiles, intentremoteFile, the seek fields) and post what codes to handler, which sends the
 * follow-up request on the looper of the thread that built the view. Recording requests, seeks and
 * position math branch on RecordVersionManager's version type 0 or 1: type 1 addresses recordings
 * by date and time, and type 0 by file name or percentage.
 */
package com.jaldezo.monitor.ui.component;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.common.gooclient.R;
import com.goolink.protocol._TLV_V_VideoModeResponse;
import com.jaldezo.monitor.IConfigure;
import com.jaldezo.monitor.RecordVersionManager;
import com.jaldezo.monitor.entity.RemoteFile;
import com.jaldezo.monitor.pagerdraggrid.example.DeviceInfo;
import com.jaldezo.monitor.util.AppPreferences;
import com.jaldezo.monitor.util.BitmapUtil;
import com.jaldezo.monitor.util.LogUtil;
import com.jaldezo.monitor.util.ThreadPoolUtil;
import com.jaldezo.monitor.util.ViewUtil;

import glnk.client.DataSourceListener2;
import glnk.client.GlnkChannel;
import glnk.client.GlnkClient;
import glnk.client.RecPlayCtrl;
import glnk.media.AView;
import glnk.media.AViewRenderer;
import glnk.media.GlnkDataSource;
import glnk.media.GlnkDataSourceListener;
import glnk.media.GlnkPlayer;
import glnk.media.VideoRenderer;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

import make.r2d2.serialization.IOAlarmSetBean;
import make.r2d2.serialization.NArchive;

/**
 * Implements both listener interfaces so the container itself receives every event from its live
 * or playback data source and every size change from the renderer it creates.
 */
public class PlayItemContainer extends LinearLayout implements GlnkDataSourceListener, VideoRenderer.OnVideoSizeChangedListener {
    private static final String TAG = PlayItemContainer.class.getName();
    /**
     * Log tag for the date and time fields sent when a recording is requested by time.
     */
    private static final String TIMRBAR_TAG = "-----";

    /**
     * The REQ type is what setVideoMode passes to sendData. The RSP type is matched in onIOCtrl
     * and is also used as arg1 on messages and as the command value handed to OnIOControlListener
     * for stream switches.
     */
    public static final int TLV_T_VIDEOMODE_REQ = 431;
    public static final int TLV_T_VIDEOMODE_RSP = 432;
    /**
     * Video mode values that setVideoMode compares with currentVideoMode. On the reconnect path
     * only HD and SD lead to a new play(mode) call.
     */
    public static final int TLV_VIEWMODE_HD = 7;
    public static final int TLV_VIEWMODE_LD = 5;
    public static final int TLV_VIEWMODE_LLD = 4;
    public static final int TLV_VIEWMODE_SD = 6;

    private AView mVideoView;
    private LinearLayout window_record_frame;
    private TextView tvBottom;
    private ImageView imgViewAdd;
    private ImageView imgViewRefresh;
    private RelativeLayout video_container;
    private ImageView flash_imageview;
    private RelativeLayout focalAddLayout;
    private RelativeLayout focalSubLayout;

    private DeviceInfo item;

    /**
     * Time of the last onDisconnected call, in milliseconds since the epoch; it is refreshed on
     * every disconnect.
     */
    long lastDisconnectMills = 0;
    /**
     * Current playback engine. Each play variant replaces it, and stop() releases it and sets it
     * to null; most controls check it before acting.
     */
    private GlnkPlayer player = null;
    /**
     * Data source of the current live or recording stream. PTZ, talk, listen, recording and IO
     * requests all go through its channel, and most of them do nothing when it is null.
     */
    private GlnkDataSource source;
    private AViewRenderer renderer;
    /**
     * Search-only connection that exists while the item has VOD start and end times. play() stops
     * and releases any previous one before creating a new one, and stop() releases it too.
     */
    private MyGlnkVodSearchDataSource vodSource;
    private GlnkChannel vodChannel;

    /**
     * Set true by onConnected and onRemoteFileResp, false by onDisconnected. isConnected reports
     * false whenever player is null, whatever this holds.
     */
    private boolean connected = false;

    /**
     * Told about the play, listen and HD state each time this window becomes the selected one.
     */
    private OnWinStatueCheckListener checkChangeListener;
    /**
     * Receives the IO alarm get and set results. getAlarmSwitch stores it, and setAlarmSwitch
     * reuses whatever was stored last.
     */
    private IoAlarmCallback ioCallback;

    /**
     * Eight direction arrow views. Index i pairs with MOVE_PTZ_CMDS[i] and with moveAnmiImgs[i],
     * so both arrays must keep the same order and length.
     */
    private static final int[] MOVE_ANMI_IMG_IDS = {R.id.arrow_left_up, R.id.arrow_left, R.id.arrow_left_down, R.id.arrow_down, R.id.arrow_right_down, R.id.arrow_right, R.id.arrow_right_up, R.id.arrow_up};

    /**
     * Filled by the worker task started in setItem; the entries stay null until that task has run.
     */
    private ImageView[] moveAnmiImgs = new ImageView[8];

    // 与 MOVE_ANMI_IMG_IDS 一一对应的云台方向命令
    private static final int[] MOVE_PTZ_CMDS = {21, 11, 22, 10, 24, 12, 23, 9};
    /**
     * The single direction arrow now animating. showMoveAnmi replaces it, and handler message 0
     * hides and clears it.
     */
    private ImageView currentAnmiImgs;

    /**
     * Zoom-in overlay arrows, looked up from focalAddAnmiImgIds in setItem's worker task. The two
     * arrays must have equal length.
     */
    private ImageView[] focalAddAnmiImgs = new ImageView[4];
    private int[] focalAddAnmiImgIds = {R.id.arrow_add_left_up, R.id.arrow_add_left_down, R.id.arrow_add_right_down, R.id.arrow_add_right_up};

    /**
     * Zoom-out overlay arrows, filled the same way from focalSubAnmiImgIds.
     */
    private ImageView[] focalSubAnmiImgs = new ImageView[4];
    private int[] focalSubAnmiImgIds = {R.id.arrow_sub_left_up, R.id.arrow_sub_left_down, R.id.arrow_sub_right_down, R.id.arrow_sub_right_up};

    /**
     * Static, so one configuration is shared by every container. It decides isTaoshiAPP and
     * whether onAuthorized asks the search channel for the playback version.
     */
    private static IConfigure configure;

    /**
     * Video window size in pixels: left and top stay 0, right holds the width and bottom the
     * height. initMatrix reads it, so videoviewLocateTo must run before any matrix is built.
     */
    private Rect rect = new Rect();
    /**
     * Static and recomputed from preferences on every initMatrix call, so each container sees the
     * latest setting.
     */
    private static boolean KEEP_SCALE = true;

    /**
     * Last PTZ command sent by sentPtzCMD; stopPTZ resets it to -1.
     */
    private int lastCMD = -1;

    private OnIOControlListener ioControlListener;
    private OnRemoteSearchListener searchListener;
    /**
     * Time-of-day stamp put in front of each event appended to infoBuffer.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss", Locale.CHINESE);
    /**
     * Connection log shown in tvBottom. Each listener callback appends to it, and the whole buffer
     * is set as the text each time.
     */
    private StringBuffer infoBuffer = new StringBuffer();
    /**
     * Recordings found by the search, sorted once the search completes. play() replaces it with a
     * new empty list, and intentremoteFile indexes into it.
     */
    private ArrayList<RemoteFile> remoteFiles;
    /**
     * File count reported by the search response. onAuthorized requests a recording only while
     * this is above 0.
     */
    private int remoteFileCount = 0;
    /**
     * Index of the recording that was requested; onReConnecting, onRemoteFileEOF and
     * seekRemotePosition move it.
     */
    private int intentremoteFile = 0;
    /**
     * Index confirmed by the device; it is copied from intentremoteFile when a file response
     * arrives.
     */
    private int currentremoteFile = 0;

    /**
     * Playing and pausing flags for recorded playback, updated by file responses, end-of-file
     * events and pause or resume.
     */
    private boolean remoteFilePlaying = false;
    private boolean remoteFilePausing = false;

    /**
     * Seek target as a whole percentage, 0 to 100, of the file that holds the target. It is used
     * only by version-0 devices and is reset to 0 once it has been sent.
     */
    private int needseek = 0;//播放进度
    /**
     * Any message on this handler starts a recording search. The code only uses what 0, and stop()
     * and onDevRecVersion remove it so a queued search cannot run twice or run on a released
     * channel.
     */
    Handler mPlayBackHandle = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            sendToSearchPlayBack();
        }
    };

    private boolean first = true;

    /**
     * Last playback speed the player or device accepted, as set through setRemoteSpeed.
     */
    private int remoteSpeed = 1;

    /**
     * Stream mode in use. setVideoMode updates it before any reply arrives, and setChecked reports
     * HD to the listener when it equals TLV_VIEWMODE_HD.
     */
    private int currentVideoMode = TLV_VIEWMODE_SD;
    private boolean currentVideoModeEnable = true;
    /**
     * Position computed by the last getCurrentRemotePosition call on a version-1 device.
     * HANDLER_CONTINUE_PLAYBACK resumes from it, and onEndOfFileCtrl compares it with the end of
     * the last recording.
     */
    private long nLastPlayLocation = 0;
    /**
     * Seek target formatted as yyyy:MM:dd:HH:mm:ss, used only by version-1 devices and cleared
     * after the seek command is sent.
     */
    private String sSeekTime = null;

    /**
     * True from any play variant until stop(); it is reported through onPlayChange when the window
     * becomes selected.
     */
    private boolean isStartPlay = false;

    /**
     * Dispatches delayed UI work and protocol follow-ups. Codes 0 to 3 are plain numbers used for
     * animation and flash timeouts, and 4 upward are the named HANDLER_ constants declared below.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Posted 1200 ms after showMoveAnmi starts an arrow; it stops the arrow animation
                // and clears currentAnmiImgs.
                case 0:
                    if (currentAnmiImgs != null) {
                        currentAnmiImgs.setVisibility(View.GONE);
                        AnimationDrawable animationDrawable = (AnimationDrawable) currentAnmiImgs.getDrawable();
                        animationDrawable.stop();
                        currentAnmiImgs = null;
                    }
                    break;
                case 1: {
                    // Posted 100 ms after doCapture shows the white flash overlay.
                    flash_imageview.setVisibility(GONE);
                    break;
                }
                case 2: {
                    // Posted 1200 ms after each startFocalAddAnmi, and what 3 likewise for
                    // startFocalSubAnmi.
                    stopFocalAddAnmi();
                    break;
                }
                case 3: {
                    stopFocalSubAnmi();
                    break;
                }
                case HANDLER_PTZ_MV_STOP: {
                    // Posted 800 ms after every sentPtzCMD, so each move ends by itself unless the
                    // caller sends the command again.
                    stopPTZ();
                    break;
                }
                // Asks the current player's source to open recording intentremoteFile: version 0
                // by file name, version 1 by its start time. An index past the end of the list is
                // skipped without a request.
                case HANDLER_REMOTE_FILE_REQUEST:
                    Log.i("seekTime", "请求播放");
                    try {
                        if (player != null) {
                            GlnkDataSource localSource = (GlnkDataSource) player.getDataSource();
                            if (localSource != null) {
                                if (RecordVersionManager.getInstance().getVersionType() == 0) {//old ver
                                    if (intentremoteFile < remoteFiles.size()) {
                                        localSource.remoteFileRequest(remoteFiles.get(intentremoteFile).getFileName());
                                    }
                                } else if (RecordVersionManager.getInstance().getVersionType() == 1) {
                                    if (intentremoteFile < remoteFiles.size()) {
                                        // 使用回放时间查询
                                        long nStartMils = remoteFiles.get(intentremoteFile).getStartMills();
                                        Date sd = new Date(nStartMils);
                                        // The start time is formatted with colons and then split,
                                        // so the six fields are read by position. Integer.valueOf
                                        // removes leading zeros, so a month field of "05" becomes
                                        // 5. The format uses the default time zone, which matches
                                        // the Calendar used to build RemoteFile times.
                                        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy:MM:dd:HH:mm:ss");
                                        String sStartTime = sdf1.format(sd);
                                        String[] arrStartTime = sStartTime.split(":");
                                        int nStartYear = Integer.valueOf(arrStartTime[0]);
                                        int nStartMonth = Integer.valueOf(arrStartTime[1]);
                                        int nStartDay = Integer.valueOf(arrStartTime[2]);
                                        int nStartHour = Integer.valueOf(arrStartTime[3]);
                                        int nStartMinute = Integer.valueOf(arrStartTime[4]);
                                        int nStartSec = Integer.valueOf(arrStartTime[5]);
                                        Log.i(TIMRBAR_TAG, "请求播放 ："
                                                + nStartYear + "-"
                                                + nStartMonth + "-"
                                                + nStartDay + " "
                                                + nStartHour + ":"
                                                + nStartMinute + ":"
                                                + nStartSec);

                                        localSource.remoteFileRequest2(
                                                nStartYear,
                                                nStartMonth,
                                                nStartDay,
                                                nStartHour,
                                                nStartMinute,
                                                nStartSec);
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case HANDLER_SET_PERCENTAGE: {
                    Log.i("seekTime", "need seek = " + needseek);
                    // Version-0 devices seek by percentage, and only when needseek is above 0.
                    // Version-1 devices seek to an absolute time taken from sSeekTime.
                    if (needseek > 0 && RecordVersionManager.getInstance().getVersionType() == 0) {
                        Log.i("seekTime", "旧版本设置时间");//按老版本的性质直接设置时间
                        source.getGlnkChannel().remoteFileCtrlRequest(RecPlayCtrl.Play_Ctrl_SeekTo, needseek, 0, 0);
                        needseek = 0;
                    } else {
                        if (sSeekTime != null && RecordVersionManager.getInstance().getVersionType() == 1) {
                            String[] arrSeekTime = sSeekTime.split(":");
                            if (arrSeekTime.length >= 6) {
                                int nYear = Integer.valueOf(arrSeekTime[0]);
                                int nMonth = Integer.valueOf(arrSeekTime[1]);
                                int nDay = Integer.valueOf(arrSeekTime[2]);
                                int nHour = Integer.valueOf(arrSeekTime[3]);
                                int nMinute = Integer.valueOf(arrSeekTime[4]);
                                int nSec = Integer.valueOf(arrSeekTime[5]);
                                // Packs year into the high 16 bits, month into bits 8 to 15 and
                                // day into the low 8 bits; nTime packs hour, minute and second the
                                // same way. For example 13:05:30 gives (13<<16)|(5<<8)|30 =
                                // 851968+1280+30 = 853278.
                                int nDate = (0xffff & nYear) << 16 | (nMonth & 0x00ff) << 8 | (nDay & 0x00ff);
                                int nTime = (0xffff & nHour) << 16 | (nMinute & 0x00ff) << 8 | (nSec & 0x00ff);

                                Log.i("seekTime", "新版本设置时间，nDate = " + nDate + ",nTime:" + nTime);//按新版本的性质直接设置时间
                                source.getGlnkChannel().remoteFileCtrlRequest2(RecPlayCtrl.Play_Ctrl_SeekTo, 0, nDate, nTime);
                                sSeekTime = null;
                            }
                        }
                    }
                    break;
                }

                // Restarts playback on a worker thread, and only when a player exists and is not
                // connected, because repPlay blocks on the synchronized playback methods.
                case HANDLER_REQUEST_REPLAY:
                    Log.i("seekTime", "重新播放");
                    if (player != null && !connected) {
                        ThreadPoolUtil.execute(new Runnable() {
                            @Override
                            public void run() {
                                repPlay();
                            }
                        });
                    }
                    break;
                case HANDLER_IOALARM_CONTROL_TIME_OUT: {
                    // The IO alarm request timed out, so a late get result must not be delivered
                    // after the timeout. alarmType chooses between a null get result and a false
                    // set result.
                    handler.removeMessages(HANDLER_GET_IO_CHANNEL);
                    System.out.println(">>>>>alarmType : ==" + alarmType);
                    if (alarmType == 0) {
                        ioCallback.getCallback(null);
                    } else if (alarmType == 1) {
                        ioCallback.setCallback(false);
                    }
                    break;
                }
                // A get-switch reply arrived; its timeout is cancelled and the parsed result is
                // passed on.
                case HANDLER_GET_IO_CHANNEL: {
                    handler.removeMessages(HANDLER_IOALARM_CONTROL_TIME_OUT);
                    ioCallback.getCallback((IOAlarmSetBean._GetAlarmSwitchStrRst) msg.obj);
                    break;
                }
                case HANDLER_MODIFY_IO_CHANNEL: {
                    handler.removeMessages(HANDLER_IOALARM_CONTROL_TIME_OUT);
                    IOAlarmSetBean._SetAlarmSwitchStrRst IOResult = (IOAlarmSetBean._SetAlarmSwitchStrRst) msg.obj;
                    // The device reports success for a set-switch request when its result field
                    // equals 1.
                    ioCallback.setCallback(IOResult.result == 1 ? true : false);
                    break;
                }
                // Version-1 devices only: requests playback again from nLastPlayLocation, split
                // into date fields the same way HANDLER_REMOTE_FILE_REQUEST does it.
                case HANDLER_CONTINUE_PLAYBACK: {
                    try {
                        if (player != null) {
                            GlnkDataSource localSource = (GlnkDataSource) player.getDataSource();
                            if (localSource != null) {
                                if (RecordVersionManager.getInstance().getVersionType() == 1) {
                                    // 使用回放时间查询
                                    long nStartMils = nLastPlayLocation;
                                    Date sd = new Date(nStartMils);
                                    SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy:MM:dd:HH:mm:ss");
                                    String sStartTime = sdf1.format(sd);
                                    String[] arrStartTime = sStartTime.split(":");
                                    int nStartYear = Integer.valueOf(arrStartTime[0]);
                                    int nStartMonth = Integer.valueOf(arrStartTime[1]);
                                    int nStartDay = Integer.valueOf(arrStartTime[2]);
                                    int nStartHour = Integer.valueOf(arrStartTime[3]);
                                    int nStartMinute = Integer.valueOf(arrStartTime[4]);
                                    int nStartSec = Integer.valueOf(arrStartTime[5]);
                                    Log.i(TIMRBAR_TAG, "HANDLER_CONTINUE_PLAYBACK："
                                            + nStartYear + " "
                                            + nStartMonth + " "
                                            + nStartDay + " "
                                            + nStartHour + " "
                                            + nStartMinute + " "
                                            + nStartSec);

                                    localSource.remoteFileRequest2(
                                            nStartYear,
                                            nStartMonth,
                                            nStartDay,
                                            nStartHour,
                                            nStartMinute,
                                            nStartSec);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
                // A stream-mode reply arrived, so the 10-second timeout posted by setVideoMode is
                // cancelled. arg1 carries the request type to the listener.
                case HANDLER_IO_CONTROL_SUCCEED: {
                    handler.removeMessages(HANDLER_IO_CONTROL_TIME_OUT);
                    if (null != ioControlListener) {
                        ioControlListener.onIOSucceed(msg.arg1);
                    }
                    break;
                }
                case HANDLER_IO_CONTROL_FAILED: {
                    handler.removeMessages(HANDLER_IO_CONTROL_TIME_OUT);
                    if (null != ioControlListener) {
                        ioControlListener.onIOFailed(msg.arg1);
                    }
                    break;
                }
                // A timeout removes any success or failure still queued, so the listener hears
                // only one outcome for the request.
                case HANDLER_IO_CONTROL_TIME_OUT: {
                    handler.removeMessages(HANDLER_IO_CONTROL_SUCCEED);
                    handler.removeMessages(HANDLER_IO_CONTROL_FAILED);
                    if (null != ioControlListener) {
                        ioControlListener.onIOTimeOut(msg.arg1);
                    }
                    break;
                }
                case HANDLER_USER_BEYOND: {
                    // Posted by onRemoteFileResp when the device answers with result 5.
                    Toast.makeText(getContext(), "超过最大用户数", Toast.LENGTH_SHORT).show();
                    break;
                }
            }

            ;
        }
    };


    /**
     * These values follow the literal codes 0 to 3 used for animations and flash, and every code
     * must stay unique because all of them share the same handler.
     */
    private static final int HANDLER_PTZ_MV_STOP = 4;
    private static final int HANDLER_REMOTE_FILE_REQUEST = 5;
    private static final int HANDLER_SET_PERCENTAGE = 6;
    private static final int HANDLER_REQUEST_REPLAY = 7;
    private static final int HANDLER_IOALARM_CONTROL_TIME_OUT = 8;
    private static final int HANDLER_GET_IO_CHANNEL = 9;
    private static final int HANDLER_MODIFY_IO_CHANNEL = 10;
    private static final int HANDLER_CONTINUE_PLAYBACK = 11;
    private static final int HANDLER_IO_CONTROL_SUCCEED = 12;
    private static final int HANDLER_IO_CONTROL_FAILED = 13;
    private static final int HANDLER_IO_CONTROL_TIME_OUT = 14;
    private static final int HANDLER_USER_BEYOND = 15;


    /**
     * The constructors only pass through to LinearLayout; views and playback are set up later by
     * setItem.
     */
    public PlayItemContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlayItemContainer(Context context) {
        super(context);
    }

    public PlayItemContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Static setter, so the configuration applies to every container, including those that already
     * exist.
     */
    public static void setConfigure(IConfigure configure) {
        PlayItemContainer.configure = configure;
    }

    /**
     * Does nothing without an item. Selecting paints the window red and pushes its play, listen
     * and HD state to the listener. Deselecting uses a colour with zero alpha, which is fully
     * transparent, and ends any talk or listen session so only the selected window keeps audio.
     */
    public void setChecked(boolean Checked) {
        if (item != null) {
            item.setChecked(Checked);
            if (Checked) {
                setBackgroundColor(Color.RED);
                //当前选中窗口改变监听实现
                if (checkChangeListener != null) {
                    Log.i("PlayStatueChange", "on setChecked : " + isStartPlay);
                    checkChangeListener.onPlayChange(isStartPlay);
                    checkChangeListener.onCurrentWinTrackStatue(isTrackFlag);
                    checkChangeListener.onCurrentWinStreamStatue(currentVideoMode == TLV_VIEWMODE_HD);
                }
            } else {
                setBackgroundColor(0x00ffd700);
                stopTalk();
                stopTrack();
            }
        }
    }

    public void setCheckChangeListener(OnWinStatueCheckListener listener) {
        this.checkChangeListener = listener;
    }

    public void setIoControlListener(OnIOControlListener listener) {
        this.ioControlListener = listener;
    }

    public void setSearchListener(OnRemoteSearchListener listener) {
        this.searchListener = listener;
    }

    public DeviceInfo getItem() {
        return item;
    }

    /**
     * Only a non-empty single-play item sets up the window. With a device user, the AView is
     * created here and playback starts on a worker thread. Without a user, the refresh icon stays
     * visible and no player is created.
     */
    public void setItem(DeviceInfo _item) {
        item = _item;
        if(_item!=null) {
            setChecked(item.isChecked());
        }
        if (item != null && !item.isEmpty() && item.isSinglePlay()) {
            imgViewAdd = (ImageView) findViewById(R.id.window_addchannel_imageview);
            imgViewAdd.setVisibility(View.GONE);

            imgViewRefresh = (ImageView) findViewById(R.id.window_refresh_imageview);
            imgViewRefresh.setVisibility(View.VISIBLE);

            tvBottom = (TextView) findViewById(R.id.window_bottom_textview);
            tvBottom.setText(item.getDevname());

            if (item.getDevuser() != null) {
                imgViewRefresh.setVisibility(View.GONE);

                flash_imageview = (ImageView) findViewById(R.id.window_flash_imageview);
                focalAddLayout = (RelativeLayout) findViewById(R.id.arrow_add_frame);
                focalSubLayout = (RelativeLayout) findViewById(R.id.arrow_sub_frame);

                video_container = (RelativeLayout) findViewById(R.id.video_container);

                // The AView is made to fill the container first, then initVideoWindowLayout
                // resizes it from this view's explicit layout width and height. The parent must
                // therefore have set pixel sizes in the layout params before setItem runs.
                mVideoView = new AView(getContext());
                mVideoView.setBackgroundColor(Color.BLACK);
                RelativeLayout.LayoutParams viewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                viewParams.leftMargin = 0;
                viewParams.topMargin = 0;
                video_container.addView(mVideoView, viewParams);

                initVideoWindowLayout();

                // Arrow lookups and play() run off the calling thread, so the arrow arrays are not
                // yet filled when setItem returns.
                ThreadPoolUtil.execute(new Runnable() {

                    @Override
                    public void run() {
                        int i = 0;
                        for (i = 0; i < MOVE_ANMI_IMG_IDS.length; i++) {
                            moveAnmiImgs[i] = (ImageView) findViewById(MOVE_ANMI_IMG_IDS[i]);
                        }

                        for (i = 0; i < focalAddAnmiImgIds.length; i++) {
                            focalAddAnmiImgs[i] = (ImageView) findViewById(focalAddAnmiImgIds[i]);
                        }

                        for (i = 0; i < focalSubAnmiImgIds.length; i++) {
                            focalSubAnmiImgs[i] = (ImageView) findViewById(focalSubAnmiImgIds[i]);
                        }

                        play();
                    }
                });
            }
        }
    }

    /**
     * Selects the window. If the refresh icon is showing after a disconnect, the icon is hidden
     * and playback is restarted on a worker thread.
     */
    public void click(Context context) {
        setChecked(true);

        if (imgViewRefresh!=null && imgViewRefresh.getVisibility() == View.VISIBLE) {
            imgViewRefresh.setVisibility(View.GONE);
            ThreadPoolUtil.execute(new Runnable() {

                @Override
                public void run() {
                    repPlay();
                }
            });
        }
    }

    /**
     * Height reserved for tvBottom under the video: 18 dp, which is 36 px at a density of 2.
     */
    public int getBottomHeight() {
        return ViewUtil.dip2px(getContext(), 18);
    }

    /**
     * Video size is the layout size minus padding, and for height also minus the bottom bar. For
     * example a 400x300 layout with 2 px padding on every side at density 2 gives 396 by 300-36-4
     * = 260.
     */
    private void initVideoWindowLayout() {
        int ww = getLayoutParams().width - getPaddingLeft() - getPaddingRight();
        int wh = getLayoutParams().height - getBottomHeight() - getPaddingTop() - getPaddingBottom();
        videoviewLocateTo(ww, wh);
    }

    /**
     * Stores the size in rect for initMatrix and applies it to the AView with zero margins.
     */
    private void videoviewLocateTo(int ww, int wh) {
        rect.left = 0;
        rect.top = 0;
        rect.right = ww;
        rect.bottom = wh;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mVideoView.getLayoutParams();
        params.leftMargin = 0;
        params.topMargin = 0;
        params.width = ww;
        params.height = wh;
        mVideoView.setLayoutParams(params);
    }

    /**
     * Recomputes the window size and, once a renderer exists, rebuilds its matrix for the new
     * window.
     */
    public void resetVideoSize() {
        initVideoWindowLayout();
        if (player != null && !connected) {
            ThreadPoolUtil.execute(new Runnable() {

                @Override
                public void run() {
                }
            });
        }

        if (renderer != null) {
            initMatrix(renderer.getMatrix(), renderer.getVideoWidth(), renderer.getVideoHeight());
        }
    }

    public AViewRenderer getVideoRenderer() {
        if (renderer != null) {
            return renderer;
        } else {
            return null;
        }
    }

    /**
     * Fills the renderer matrix so the video fits rect. "原始比例" in the Video_Style preference keeps
     * the aspect ratio; any other value, including the default, stretches to fill. Synchronized so
     * two size changes cannot interleave reset and post calls on the same matrix.
     */
    private synchronized void initMatrix(Matrix matrix, int videoWidth, int videoHeight) {
        matrix.reset();
        int winWidth = rect.right;
        int winHeight = rect.bottom;

        if (AppPreferences.getPreferences(getContext(), "Settings").getStringPreferences("Video_Style", "铺满窗口").equals("原始比例")) {
            KEEP_SCALE = true;
        } else {
            KEEP_SCALE = false;
        }

        if (KEEP_SCALE) {
            // 保持比例缩放并居中
            if ((videoWidth - winWidth) > (videoHeight - winHeight)) {
                float ratio = winWidth / (videoWidth * 1.0f);
                matrix.postScale(ratio, ratio);
                float translateY = (winHeight - (videoHeight * ratio)) / 2f;
                matrix.postTranslate(0, translateY);
            } else {
                float ratio = winHeight / (videoHeight * 1.0f);
                matrix.postScale(ratio, ratio);
                float translateX = (winWidth - (videoWidth * ratio)) / 2f;
                matrix.postTranslate(translateX, 0);
            }
        } else {
            // Stretch mode scales each axis on its own, so 1280x720 into 640x480 gives ratioX 0.5
            // and ratioY about 0.667.
            float ratioX = winWidth / (videoWidth * 1.0f);
            float ratioY = winHeight / (videoHeight * 1.0f);
            System.out.println(">>>>>>>>>>>>>-====");
            System.out.println(">>>>>>>>>>>>>ratioX: = " + ratioX);
            System.out.println(">>>>>>>>>>>>>ratioY: = " + ratioY);
            System.out.println(">>>>>>>>>>>>>winWidth: = " + winWidth);
            System.out.println(">>>>>>>>>>>>>winHeight: = " + winHeight);
            System.out.println(">>>>>>>>>>>>>videoWidth: = " + videoWidth);
            System.out.println(">>>>>>>>>>>>>videoHeight: = " + videoHeight);

            matrix.postScale(ratioX, ratioY);
            matrix.postTranslate(0, 0);
        }
    }

    /**
     * Stops any running player, then play() builds a new player, source and renderer.
     */
    private synchronized void repPlay() {
        if (player != null) {
            player.stop();
            play();
        } else {
            play();
        }
    }

    /**
     * If recordings are already known, plays them first. Then, if the item has a VOD range, it
     * resets all recording state and starts a new search; otherwise it starts a live stream.
     * Searching does not start playback itself: checkIsSearchOver calls playRemoteFile once all
     * results are in.
     */
    private synchronized void play() {
        Log.i("click", "play....");
        isStartPlay = true;
        if (remoteFiles != null && remoteFiles.size() > 0) {
            playRemoteFile();
        }
        if (item.getVodStartTime() != null && item.getVodEndTime() != null) {
            remoteFileCount = 0;
            intentremoteFile = 0;
            currentremoteFile = 0;
            needseek = 0;
            sSeekTime = null;
            remoteFiles = new ArrayList<RemoteFile>();
            if (vodChannel != null) {
                vodChannel.stop();
                vodChannel.release();
            }
            vodSource = new MyGlnkVodSearchDataSource();
            vodChannel = new GlnkChannel(vodSource);
            // Gidtype "1" connects by device number; the search path treats every other type as an
            // ip and port connection.
            if (item.getGidtype().equals("1")) {
                vodChannel.setMetaData(item.getDevno(), item.getDevuser(), item.getDevpwd(), item.getChannel(), 2, 0);
            } else {
                vodChannel.setMetaData2(item.getIp(), item.getPort(), item.getDevuser(), item.getDevpwd(), item.getChannel(), 2, 0);
            }
            vodChannel.start();
        } else {
            renderer = new AViewRenderer(getContext(), mVideoView);
            renderer.setOnVideoSizeChangedListener(this);
            source = new GlnkDataSource(GlnkClient.getInstance());
            if (item.getGidtype().equals("1")) {
                source.setMetaData(item.getDevno(), item.getDevuser(), item.getDevpwd(), item.getChannel(), 1, 2);
            } else if (item.getGidtype().equals("2")) {
                source.setMetaData2(item.getIp(), item.getPort(), item.getDevuser(), item.getDevpwd(), item.getChannel(), 1, 2);
            }
            // Reconnection is enabled, so a dropped stream raises onReConnecting, which playback
            // uses to advance to the next recording.
            source.getGlnkChannel().setReconnectable(true);
            source.setGlnkDataSourceListener(this);
            // The player is prepared before it gets its source and display, and it is started
            // last.
            player = new GlnkPlayer();
            player.prepare();
            player.setDataSource(source);
            player.setDisplay(renderer);
            player.start();
        }
    }

    /**
     * Same setup as the live path but with a different leading stream argument. The file itself is
     * requested later, from onAuthorized, through HANDLER_REMOTE_FILE_REQUEST.
     */
    private synchronized void playRemoteFile() {
        isStartPlay = true;
        renderer = new AViewRenderer(getContext(), mVideoView);
        renderer.setOnVideoSizeChangedListener(this);
        source = new GlnkDataSource(GlnkClient.getInstance());
        if (item.getGidtype().equals("1")) {
            source.setMetaData(item.getDevno(), item.getDevuser(), item.getDevpwd(), item.getChannel(), 2, 2);
        } else {
            source.setMetaData2(item.getIp(), item.getPort(), item.getDevuser(), item.getDevpwd(), item.getChannel(), 2, 2);
        }
        Log.i("PlayBack", "Marlow>>>start playRemoteFile");
        source.getGlnkChannel().setReconnectable(true);
        source.setGlnkDataSourceListener(this);
        player = new GlnkPlayer();
        player.prepare();
        player.setDataSource(source);
        player.setDisplay(renderer);
        player.start();
    }

    /**
     * Live playback with a caller-chosen stream argument: setVideoMode passes 0 for HD and 1 for
     * SD. On the device-number path, gidtype values other than "1" and "2" leave the source
     * without metadata.
     */
    private synchronized void play(int mode) {
        Log.i("click", "play....");
        isStartPlay = true;
        renderer = new AViewRenderer(getContext(), mVideoView);
        renderer.setOnVideoSizeChangedListener(this);
        source = new GlnkDataSource(GlnkClient.getInstance());
        if (item.getGidtype().equals("1")) {
            source.setMetaData(item.getDevno(), item.getDevuser(), item.getDevpwd(), item.getChannel(), mode, 2);
        } else if (item.getGidtype().equals("2")) {
            source.setMetaData2(item.getIp(), item.getPort(), item.getDevuser(), item.getDevpwd(), item.getChannel(), mode, 2);
        }
        source.getGlnkChannel().setReconnectable(true);
        source.setGlnkDataSourceListener(this);
        player = new GlnkPlayer();
        player.prepare();
        player.setDataSource(source);
        player.setDisplay(renderer);
        player.start();
    }

    /**
     * Recording is stopped while the source still exists, then the player and any recording
     * search channel are released. Does nothing when there is no player.
     */
    public synchronized void stop() {
        Log.i("click", "stop....");
        if (player != null) {
            stopRecord();
            player.stop();
            player.release();
            player = null;
            if (vodChannel != null) {
                // Removes any pending search trigger before the search channel is released, so a
                // queued mPlayBackHandle message cannot search on a released channel.
                mPlayBackHandle.removeMessages(0);
                vodChannel.stop();
                vodChannel.release();
                vodChannel = null;
            }
            isStartPlay = false;
            // Clears the stream-switch flag, which is why setVideoMode sets it again only after
            // calling stop().
            isSwitchStreamMode = false;
        }
    }

    /**
     * Reports false while no player exists, even if connected was left true.
     */
    public boolean isConnected() {
        return (player != null) ? connected : false;
    }

    /**
     * Sends the raw command with no animation and no automatic stop message.
     */
    public void sentAutoPtzCMD(int cmd, int arg) {
        if (source != null) {
            int res = source.getGlnkChannel().sendPTZCmd(cmd, arg);
            Log.i("", "res = " + res);
        }
    }

    /**
     * Shows the direction arrow that matches the command, or the zoom overlay for 6 and 5. It then
     * sends the command and queues a stop 800 ms later; queued stops are not removed, so each call
     * produces its own stop.
     */
    public void sentPtzCMD(int cmd, int arg) {
        if (lastCMD == cmd) {
        }
        lastCMD = cmd;
        showMoveAnmi(lastCMD);

        if (cmd == 6) {
            startFocalAddAnmi();
        }
        if (cmd == 5) {
            startFocalSubAnmi();
        }
        if (source != null) {
            source.getGlnkChannel().sendPTZCmd(cmd, arg);
        }
        handler.sendEmptyMessageDelayed(HANDLER_PTZ_MV_STOP, 800);
    }

    /**
     * Sends command 0 with argument 4 to end the move, then clears lastCMD.
     */
    public void stopPTZ() {
        if (source != null) {
            source.getGlnkChannel().sendPTZCmd(0, 4);
        }
        lastCMD = -1;
    }

    /**
     * Finds the command in MOVE_PTZ_CMDS; a command that is not in the table leaves any current
     * arrow as it is. The previous arrow is hidden first, so only one arrow shows at a time.
     */
    private void showMoveAnmi(int PtzCMD) {
        for (int i = 0; i < MOVE_PTZ_CMDS.length; i++) {
            if (PtzCMD == MOVE_PTZ_CMDS[i]) {
                if (currentAnmiImgs != null) {
                    currentAnmiImgs.setVisibility(View.GONE);
                    AnimationDrawable animationDrawable = (AnimationDrawable) currentAnmiImgs.getDrawable();
                    animationDrawable.stop();
                }

                currentAnmiImgs = moveAnmiImgs[i];

                currentAnmiImgs.setVisibility(View.VISIBLE);
                AnimationDrawable animationDrawable = (AnimationDrawable) currentAnmiImgs.getDrawable();
                animationDrawable.start();

                handler.sendEmptyMessageDelayed(0, 1200);
                break;
            }
        }
    }

    /**
     * Stops the zoom-out overlay so only one zoom overlay is visible, then starts every zoom-in
     * frame and hides them 1200 ms later through what 2. It needs the arrays filled by setItem's
     * worker task.
     */
    public void startFocalAddAnmi() {
        stopFocalSubAnmi();
        focalAddLayout.setVisibility(View.VISIBLE);

        for (ImageView imageView : focalAddAnmiImgs) {
            AnimationDrawable animationDrawable = (AnimationDrawable) imageView.getDrawable();
            animationDrawable.start();
        }

        handler.sendEmptyMessageDelayed(2, 1200);
    }

    public void stopFocalAddAnmi() {
        focalAddLayout.setVisibility(View.GONE);

        for (ImageView imageView : focalAddAnmiImgs) {
            AnimationDrawable animationDrawable = (AnimationDrawable) imageView.getDrawable();
            animationDrawable.stop();
        }
    }

    /**
     * Mirror of startFocalAddAnmi for zoom-out; the hide uses what 3.
     */
    public void startFocalSubAnmi() {
        stopFocalAddAnmi();
        focalSubLayout.setVisibility(View.VISIBLE);

        for (ImageView imageView : focalSubAnmiImgs) {
            AnimationDrawable animationDrawable = (AnimationDrawable) imageView.getDrawable();
            animationDrawable.start();
        }

        handler.sendEmptyMessageDelayed(3, 1200);
    }

    public void stopFocalSubAnmi() {
        focalSubLayout.setVisibility(View.GONE);

        for (ImageView imageView : focalSubAnmiImgs) {
            AnimationDrawable animationDrawable = (AnimationDrawable) imageView.getDrawable();
            animationDrawable.stop();
        }
    }

    /**
     * Returns true only if a frame was saved while playing. The flash shows for 100 ms even if
     * getFrame returns null. Colons and dots in the device number become underscores, so "a:b.c"
     * becomes a_b_c-<millis>.jpg, and the bitmap is recycled once it is saved.
     */
    public boolean doCapture(String path) {
        boolean captured = false;

        if (player != null && player.isPlaying()) {
            flash_imageview.setVisibility(View.VISIBLE);
            handler.sendEmptyMessageDelayed(1, 100);

            Bitmap bitmap = player.getFrame();
            if (bitmap != null) {
                File dir = new File(path);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                String filename = path + "/" + item.getDevno().replace(":", "_").replace(".", "_") + "-" + System.currentTimeMillis() + ".jpg";
                LogUtil.v(TAG, "create file " + filename);
                BitmapUtil.saveBitmap(bitmap, filename);

                if (!bitmap.isRecycled()) {
                    bitmap.recycle();
                }

                captured = true;
            }
        }

        return captured;
    }

    private boolean isRecording;

    public boolean isRecording() {
        return isRecording;
    }

    /**
     * The checkbox state decides what happens: checked starts an mp4 recording, unchecked stops
     * it. A non-zero start result, or a window that is not playing, unchecks the box so it matches
     * the real state.
     */
    public void doRecord(CheckBox v, String path) {
        if (player != null && player.isPlaying()) {
            if (window_record_frame == null) {
                window_record_frame = (LinearLayout) findViewById(R.id.window_record_frame);
            }
            if (v.isChecked()) {
                File dir = new File(path);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                String filename = path + "/" + item.getDevno().replace(":", "_").replace(".", "_") + "-" + System.currentTimeMillis() + ".mp4";
                LogUtil.v(TAG, "create file " + filename + " success");
                int res = ((GlnkDataSource) player.getDataSource()).startRecordVideo(2, filename);
                if (res == 0) {
                    window_record_frame.setVisibility(View.VISIBLE);
                    isRecording = true;
                } else {
                    v.setChecked(false);
                    window_record_frame.setVisibility(View.GONE);
                }
            } else {
                stopRecord();
            }
        } else {
            v.setChecked(false);
        }
    }

    /**
     * The frame hide is posted to handler because stop() may call this from a worker thread.
     * isRecording is cleared only when a source exists.
     */
    public void stopRecord() {
        if (source != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (window_record_frame != null) {
                        window_record_frame.setVisibility(View.GONE);
                    }
                }
            });
            source.stopRecordVideo();
            isRecording = false;
        }
    }

    private boolean isTrackFlag = false;
    private boolean isTalkFlag = false;

    public boolean isTalkFlag() {
        return isTalkFlag;
    }

    /**
     * Half-duplex talk: turning talk on first turns listening off and mutes the speaker. Returns
     * false when the player is not playing or talking cannot start; every failure unchecks the
     * boxes.
     */
    public boolean doTalkHalfDup(CheckBox talk, CheckBox track) {
        boolean handled = false;
        if (player != null && player.isPlaying()) {
            if (track.isChecked()) {
                player.setSpeakerMute(true);
                track.setChecked(false);
            }

            if (talk.isChecked()) {
                if (!source.isTalking()) {
                    int res = source.startTalking();
                    // A non-zero result means the talk session did not open, so the microphone
                    // stays muted and the box is unchecked.
                    if (res != 0) {
                        player.setMicrophoneMute(true);
                        talk.setChecked(false);
                        isTalkFlag = false;
                        Log.w("", "对讲失败...");
                        return handled;
                    } else {
                        isTalkFlag = true;
                    }
                } else {
                    player.setMicrophoneMute(false);
                }
            } else {
                isTalkFlag = false;
                player.setMicrophoneMute(true);
                talk.setChecked(false);
            }
            handled = true;
        } else {
            talk.setChecked(false);
            track.setChecked(false);
            isTalkFlag = false;
        }
        return handled;
    }

    /**
     * Half-duplex listen: turning listening on first ends talking. Turning it off mutes the
     * speaker and stops tracking on the source, and it only clears isTrackFlag after doing so.
     */
    public boolean doTrackHalfDup(CheckBox talk, CheckBox track) {
        boolean handled = false;
        if (player != null && player.isPlaying()) {
            if (talk.isChecked()) {
                player.setMicrophoneMute(true);
                talk.setChecked(false);
                isTalkFlag = false;
            }

            if (track.isChecked()) {
                if (!source.isTracking()) {
                    int res = source.startTracking();
                    if (res != 0) {
                        track.setChecked(false);
                        Log.w("", "打开监听失败");
                        return handled;
                    } else {

                        player.setSpeakerMute(false);
                    }
                } else {
                    player.setSpeakerMute(false);
                }
                isTrackFlag = true;
            } else {
                player.setSpeakerMute(true);
                if (source.isTracking()) {
                    source.stopTracking();
                }
                track.setChecked(false);
                isTrackFlag = false;
            }
            handled = true;
        } else {
            talk.setChecked(false);
            track.setChecked(false);
            isTalkFlag = false;
        }
        return handled;
    }

    /**
     * Push-to-talk: mute true silences the speaker and opens the microphone, false does the
     * reverse.
     */
    public void setPressTalk(boolean mute) {
        if (player != null) {
            player.setSpeakerMute(mute);
            player.setMicrophoneMute(!mute);
        }
    }

    /**
     * While talking, listening is forced on whatever the box state. Otherwise the box decides, and
     * a failed start leaves the box unchecked and the speaker muted.
     */
    public void doTrack(CheckBox track) {
        if (player != null && player.isPlaying()) {
            if (isTalkFlag) {
                player.setSpeakerMute(false);
                track.setChecked(true);
            } else {
                if (track.isChecked()) {
                    boolean trackResult = startTrack();
                    if (trackResult) {
                        player.setSpeakerMute(false);
                        track.setChecked(true);
                    } else {
                        track.setChecked(false);
                    }
                    player.setSpeakerMute(!trackResult);
                    isTrackFlag = trackResult;
                } else {
                    player.setSpeakerMute(true);
                    isTrackFlag = false;
                }
            }
        } else {
            track.setChecked(false);
        }
    }

    /**
     * Full-duplex talk also starts listening. The microphone stays muted until onTalkingResp
     * confirms the session, because only that callback unmutes it while isTalkFlag is true.
     */
    public boolean doTalk(CheckBox talk, CheckBox track) {
        boolean handled = false;
        if (player != null && player.isPlaying()) {
            if (talk.isChecked()) {
                boolean talkResult = startTalk();
                if (!talkResult) {
                    talk.setChecked(false);
                    track.setChecked(false);
                    isTalkFlag = false;
                    return handled;
                }
                player.setMicrophoneMute(true);
                isTalkFlag = true;
                // A failed listen start does not undo the talk session; only the listen box stays
                // as it was.
                boolean trackResult = startTrack();
                if (trackResult) {
                    player.setSpeakerMute(false);
                    track.setChecked(true);
                }
            } else {
                stopTrack();
                stopTalk();
                talk.setChecked(false);
                track.setChecked(false);
                isTalkFlag = false;
                isTrackFlag = false;
            }
            handled = true;
        } else {
            talk.setChecked(false);
            track.setChecked(false);
            isTalkFlag = false;
        }
        return handled;
    }

    /**
     * Stops any running listen session first, which also clears isTrackFlag, then starts a new
     * one. Returns false only when startTracking reports non-zero, and callers set isTrackFlag
     * themselves.
     */
    private boolean startTrack() {
        stopTrack();
        if (!source.isTracking()) {
            int res = source.startTracking();
            if (res != 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Same restart pattern as startTrack for talking; isTalkFlag is cleared here and must be set
     * again by the caller.
     */
    private boolean startTalk() {
        stopTalk();
        if (!source.isTalking()) {
            int res = source.startTalking();
            if (res != 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * The flag is cleared even when there is no source, so the UI state resets without a
     * connection.
     */
    public void stopTrack() {
        isTrackFlag = false;
        if (source != null) {
            if (source.isTracking()) {
                source.stopTracking();
            }
        }
    }

    public void stopTalk() {
        isTalkFlag = false;
        if (source != null) {
            if (source.isTalking()) {
                source.stopTalking();
            }
        }
    }

    // 小端序：4字节通道掩码、1字节音频模式、3字节保留
    private byte[] getTaoShiV1() {
        // channel2 goes in the first reserve byte and the other two stay zero, which gives 4+1+3 =
        // 8 bytes, matching the allocation.
        int channel = 0x3039;
        byte audioFormate = 0;
        byte channel2 = 2;
        byte[] reserve = new byte[3];
        reserve[0] = channel2;
        ByteBuffer byteBuffer = ByteBuffer.allocate(8);
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        byteBuffer.putInt(channel);
        byteBuffer.put(audioFormate);
        byteBuffer.put(reserve);
        return byteBuffer.array();
    }

    /**
     * 按回放时间段查询远程录像文件
     */
    public void sendToSearchPlayBack() {
        // Needs the VOD times on item and a vodChannel created by play(). Calendar months start at
        // 0, so one is added. Minutes and seconds are sent as 0, so the search covers whole hours
        // from the start hour to the end hour.
        Calendar startDate = Calendar.getInstance();
        startDate.setTime(item.getVodStartTime());

        Calendar endDate = Calendar.getInstance();
        endDate.setTime(item.getVodEndTime());

        int rs = 0;

        if (RecordVersionManager.getInstance().getVersionType() == 0) {
            Log.i("PlayBack", "Marlow>>>start search old");
            // The channel mask sets one bit per channel, so channel 3 gives 1 << 3 = 8; the value
            // 255 is passed unchanged.
            rs = vodChannel.searchRemoteFile(
                    1 << item.getChannel(),
                    255,
                    startDate.get(Calendar.YEAR),
                    startDate.get(Calendar.MONTH) + 1,
                    startDate.get(Calendar.DAY_OF_MONTH),
                    startDate.get(Calendar.HOUR_OF_DAY),
                    0,
                    0,
                    endDate.get(Calendar.YEAR),
                    endDate.get(Calendar.MONTH) + 1,
                    endDate.get(Calendar.DAY_OF_MONTH),
                    endDate.get(Calendar.HOUR_OF_DAY), 0, 0);
        } else if (RecordVersionManager.getInstance().getVersionType() == 1) {
            Log.i("PlayBack", "Marlow>>>start search new");
            // Version 1 empties the list before searching so results from an earlier search are
            // not counted again by checkIsSearchOver.
            remoteFiles.clear();
            rs = vodChannel.searchRemoteFile2(
                    1 << item.getChannel(),//ChannelMask，1左移通道号
                    255,
                    startDate.get(Calendar.YEAR),
                    startDate.get(Calendar.MONTH) + 1,//月
                    startDate.get(Calendar.DAY_OF_MONTH), startDate.get(Calendar.HOUR_OF_DAY),
                    0,
                    0,
                    endDate.get(Calendar.YEAR),
                    endDate.get(Calendar.MONTH) + 1,//月
                    endDate.get(Calendar.DAY_OF_MONTH),
                    endDate.get(Calendar.HOUR_OF_DAY),
                    0, 0);
        }
        Log.e(TAG, "searchRemoteFile2 ++++++++++++++++++++++++++++++++++++++");
        // A negative result means the search could not be sent; the toast needs a looper thread,
        // and mPlayBackHandle provides one.
        if (rs < 0) {
            Toast.makeText(getContext(), getContext().getString(R.string.kSearchFailed), Toast.LENGTH_SHORT).show();
        }
    }

    //帐号是驼视APP的，有新的指令
    private boolean isTaoshiAPP() {
        // True only when a configuration is set and its app name equals one of five fixed names.
        // It chooses stream switching by reconnecting and the extra audio command after
        // authorization.
        boolean isTaoshi = false;
        if (configure != null) {
            String appName = configure.getAppName();
            if (appName.equals("XVR") || appName.equals("ZSUO") || appName.equals("i-sharp eye") || appName.equals("Robocam") || appName.equals("avseye")) {
                isTaoshi = true;
            }
        }
        return isTaoshi;
    }

    /**
     * The matrix is rebuilt on a worker thread; initMatrix is synchronized, so rapid size changes
     * run one after another.
     */
    @Override
    public void onVideoSizeChanged(final VideoRenderer renderer, final int width, final int height) {
        ThreadPoolUtil.execute(new Runnable() {

            @Override
            public void run() {
                initMatrix(((AViewRenderer) renderer).getMatrix(), width, height);
            }
        });
    }

    /**
     * Connection events add a timestamped entry to infoBuffer and show the whole log in tvBottom.
     */
    @Override
    public void onConnecting() {
        infoBuffer.append(String.format("\n[%s]onConnecting", dateFormat.format(new Date())));
        tvBottom.setText(infoBuffer.toString());
    }

    @Override
    public void onConnected(int mode, String ip, int port) {
        infoBuffer.append(String.format("\n[%s]onConnected\nmode: %d, ip: %s, port: %d", dateFormat.format(new Date()), mode, ip, port));
        tvBottom.setText(infoBuffer.toString());
        // The live stream counts as connected as soon as this arrives, before authorization.
        connected = true;
    }

    /**
     * When the search already reported files, requests the current recording. During a stream
     * switch, reports the authorization result as the switch outcome. For isTaoshiAPP
     * configurations, sends the 8-byte getTaoShiV1 payload as data type 77 on a worker thread.
     */
    @Override
    public synchronized void onAuthorized(int result) {
        Log.i("PlayBack", "Marlow>>>onAuthorized: " + result);
        infoBuffer.append(String.format("\n[%s]onAuthorized\nresult: %d", dateFormat.format(new Date()), result));
        tvBottom.setText(infoBuffer.toString());
        if (remoteFileCount > 0) {
            handler.sendEmptyMessage(HANDLER_REMOTE_FILE_REQUEST);
        }

        if (isSwitchStreamMode) {
            if (ioControlListener != null) {
                // Result 1 is treated as success for the stream switch; any other value reports
                // failure.
                if (result == 1) {
                    ioControlListener.onIOSucceed(TLV_T_VIDEOMODE_RSP);
                } else {
                    ioControlListener.onIOFailed(TLV_T_VIDEOMODE_RSP);
                }
            }
        }

        ThreadPoolUtil.execute(new Runnable() {
            @Override
            public void run() {
                if (isTaoshiAPP()) {
                    int ret = source.getGlnkChannel().sendData(77, getTaoShiV1());
                    Log.v("", "发送滔视1.0音频打开命令， ret =" + ret);
                }
            }
        });
    }

    @Override
    public void onPermision(int permision) {
    }

    /**
     * Shows the refresh icon so click() can restart playback, and records the time of this
     * disconnect.
     */
    @Override
    public void onDisconnected(int errcode) {
        System.out.println("Marlow>>>onDisconnected: " + errcode);
        infoBuffer.append(String.format("\n[%s]onDisconnected\nresult: %d", dateFormat.format(new Date()), errcode));
        tvBottom.setText(infoBuffer.toString());
        imgViewRefresh.setVisibility(View.VISIBLE);
        connected = false;

        if ((System.currentTimeMillis() - lastDisconnectMills) > 5000 && !remoteFilePausing) {

        }
        lastDisconnectMills = System.currentTimeMillis();
    }

    @Override
    public void onDataRate(int bytesPresecond) {
    }

    @Override
    public void onModeChanged(int mode, String ip, int port) {
        infoBuffer.append(String.format("\n[%s]onModeChanged\nmode: %d, ip: %s, port: %d", dateFormat.format(new Date()), mode, ip, port));
        tvBottom.setText(infoBuffer.toString());
    }

    /**
     * Playback moves to the next recording after a reconnect. For example with 3 files and index 2
     * the index becomes 3, and HANDLER_REMOTE_FILE_REQUEST then skips the request because 3 is not
     * below the size.
     */
    @Override
    public void onReConnecting() {
        infoBuffer.append(String.format("\n[%s]onReConnecting", dateFormat.format(new Date())));
        tvBottom.setText(infoBuffer.toString());

        if (remoteFiles != null && intentremoteFile < remoteFiles.size()) {
            intentremoteFile++;
            handler.sendEmptyMessage(HANDLER_REMOTE_FILE_REQUEST);
            remoteFilePlaying = false;
            remoteFilePausing = false;
        }
    }

    /**
     * Turns device IO replies into handler messages, so listeners and callbacks run on the
     * handler's looper.
     */
    @Override
    public void onIOCtrl(int type, byte[] data) {
        switch (type) {
            // The message outcome is settled inside the try, so a reply that fails to parse still
            // reports failure and clears the timeout.
            case TLV_T_VIDEOMODE_RSP: {
                currentVideoModeEnable = true;
                Message msg = new Message();
                msg.arg1 = TLV_T_VIDEOMODE_RSP;
                try {
                    _TLV_V_VideoModeResponse response = _TLV_V_VideoModeResponse.deserialize(data, 0);
                    // The device marks a successful stream switch by setting reserve to 1.
                    if (response.reserve == 1) {
                        msg.what = HANDLER_IO_CONTROL_SUCCEED;
                    } else {
                        msg.what = HANDLER_IO_CONTROL_FAILED;
                    }
                    System.out.println("Marlow>>>onIOCtrl: " + type + "-" + response.reserve);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    msg.what = HANDLER_IO_CONTROL_FAILED;
                } catch (IOException e) {
                    e.printStackTrace();
                    msg.what = HANDLER_IO_CONTROL_FAILED;
                }
                handler.sendMessage(msg);
                break;
            }
            // Type 1084 is parsed as a set-switch result and 1086 as a get-switch result; each is
            // passed to handler as the message object.
            case 1084:
                IOAlarmSetBean._SetAlarmSwitchStrRst result = new IOAlarmSetBean._SetAlarmSwitchStrRst(data);
                Message msg = new Message();
                msg.what = HANDLER_MODIFY_IO_CHANNEL;
                msg.obj = result;
                handler.sendMessage(msg);
                break;
            case 1086:
                IOAlarmSetBean._GetAlarmSwitchStrRst result1 = new IOAlarmSetBean._GetAlarmSwitchStrRst(data);
                Message msg1 = new Message();
                msg1.what = HANDLER_GET_IO_CHANNEL;
                msg1.obj = result1;
                handler.sendMessage(msg1);
                break;
            default:
                break;
        }
    }

    @Override
    public void onIOCtrlByManu(byte[] data) {
    }

    /**
     * Result 5 shows the user-limit toast after 200 ms. Any other result marks the file as
     * playing, confirms the requested index and runs the pending seek 200 ms later.
     */
    @Override
    public void onRemoteFileResp(int version, int result, int fileDuration) {
        if (result == 5) {
            handler.sendEmptyMessageDelayed(HANDLER_USER_BEYOND, 200);
        } else {
            imgViewRefresh.setVisibility(View.GONE);
            connected = true;
            remoteFilePlaying = true;
            remoteFilePausing = false;

            currentremoteFile = intentremoteFile;

            handler.sendEmptyMessageDelayed(HANDLER_SET_PERCENTAGE, 200);
        }
    }

    /**
     * Version-0 devices only: moves to the next file. For example with 2 files, index 1 becomes 2
     * and no request is sent, but the playing flags are still cleared.
     */
    @Override
    public void onRemoteFileEOF() {
        if (RecordVersionManager.getInstance().getVersionType() != 1) {
            intentremoteFile++;
            if (remoteFiles != null && intentremoteFile < remoteFiles.size()) {
                handler.sendEmptyMessage(HANDLER_REMOTE_FILE_REQUEST);
            }
            remoteFilePlaying = false;
            remoteFilePausing = false;
        }
    }

    /**
     * If the last recording ends after the last computed position, playback continues from that
     * position. This needs a non-empty list and a position set by getCurrentRemotePosition.
     */
    @Override
    public void onEndOfFileCtrl(int ctrl) {
        Log.e(TAG, "java -- onEndOfFileCtrl lasttime = %s");
        if (remoteFiles.get(remoteFiles.size() - 1).getEndMills() > nLastPlayLocation) {
            handler.sendEmptyMessage(HANDLER_CONTINUE_PLAYBACK);
        }
        remoteFilePlaying = false;
        remoteFilePausing = false;
    }

    @Override
    public void onLocalFileOpenResp(int result, int duration) {
    }

    @Override
    public void onLocalFilePlayingStamp(int stamp) {
    }

    @Override
    public void onLocalFileEOF() {
    }

    @Override
    public void onOpenVideoProcess(int progress) {
    }

    @Override
    public void onVideoFrameRate(int frameRate) {
    }

    @Override
    public void onAppVideoFrameRate(int frameRate) {

    }

    /**
     * Result 1 unmutes the microphone only if talking is still wanted; any other result clears
     * isTalkFlag.
     */
    @Override
    public void onTalkingResp(int result) {
        if (result == 1 && player != null) {
            Log.v("", "打开对讲成功...");
            player.setMicrophoneMute(isTalkFlag ? false : true);
        } else {
            Log.e("", "打开对讲失败...");
            isTalkFlag = false;
        }
    }

    /**
     * Listener for the search-only channel. Its connected and authorized fields shadow the outer
     * ones, so assignments to connected inside this class change only this class's own field.
     */
    class MyGlnkVodSearchDataSource extends DataSourceListener2 {
        private boolean connected = false;
        private boolean authorized = false;
        private int fileCount = 0;

        public MyGlnkVodSearchDataSource() {
            super();
        }

        @Override
        public void onConnected(int mode, String ip, int port) {
            PlayItemContainer.this.onConnected(mode, ip, port);
        }

        @Override
        public void onAuthorized(int result) {
            Log.i("PlayBack", "Marlow>>>onAuthorized: search-" + result);
            infoBuffer.append(String.format("\n[%s]onAuthorized:search\nresult: %d", dateFormat.format(new Date()), result));
            tvBottom.setText(infoBuffer.toString());
            // With result 1 and support level 2, the playback version is asked for first, with a
            // search queued 500 ms later as a fallback. onDevRecVersion cancels the fallback and
            // searches at once. Other levels search immediately, and a failed authorization is
            // reported as a disconnect.
            if (result == 1) {
                if (configure != null && configure.CheckRecordSupportVersion()==2) {
                    vodChannel.getPlayBackVersion();
                    mPlayBackHandle.sendEmptyMessageDelayed(0, 500);
                } else {
                    mPlayBackHandle.sendEmptyMessage(0);
                }

            } else {
                PlayItemContainer.this.onDisconnected(result);
            }
        }

        @Override
        public void onPermision(int permision) {
        }

        @Override
        public void onDisconnected(int errcode) {
            // A search channel that drops after results were found does not flag the window as
            // disconnected.
            if (remoteFiles == null || remoteFiles.size() == 0) {
                PlayItemContainer.this.onDisconnected(errcode);
            }
        }

        @Override
        public void onIOCtrlByManu(byte[] data) {
        }

        @Override
        public void onRemoteFileSearchItem(String framename,
                                           int recordType,
                                           int startYear,
                                           int startMonth,
                                           int startDay,
                                           int startHour,
                                           int startMinute,
                                           int startSecond,
                                           int startMs,
                                           int endYear,
                                           int endMonth,
                                           int endDay,
                                           int endHour,
                                           int endMinute,
                                           int endSecond,
                                           int endMs) {
            final String fitem = String.format("onRemoteFileSearchItem, fileName: %s, recordType:%d, startTime:%d-%d-%d %d:%d:%d.%d, endTime:%d-%d-%d %d:%d:%d.%d",
                    framename,
                    recordType,
                    startYear,
                    startMonth,
                    startDay,
                    startHour,
                    startMinute,
                    startSecond,
                    startMs,
                    endYear,
                    endMonth,
                    endDay,
                    endHour,
                    endMinute,
                    endSecond,
                    endMs);
            // The millisecond field is never set, so each time keeps the millisecond of the moment
            // the Calendar was created. Months from the device start at 1, so one is subtracted.
            Calendar startDate = Calendar.getInstance();
            startDate.set(Calendar.YEAR, startYear);
            startDate.set(Calendar.MONTH, startMonth - 1);
            startDate.set(Calendar.DATE, startDay);
            startDate.set(Calendar.HOUR_OF_DAY, startHour);
            startDate.set(Calendar.MINUTE, startMinute);
            startDate.set(Calendar.SECOND, startSecond);
            Calendar endDate = Calendar.getInstance();
            endDate.set(Calendar.YEAR, endYear);
            endDate.set(Calendar.MONTH, endMonth - 1);
            endDate.set(Calendar.DATE, endDay);
            endDate.set(Calendar.HOUR_OF_DAY, endHour);
            endDate.set(Calendar.MINUTE, endMinute);
            endDate.set(Calendar.SECOND, endSecond);

            RemoteFile file = new RemoteFile(framename, recordType, startDate.getTimeInMillis(), endDate.getTimeInMillis());
            // Items can arrive before or after the count response; each one calls
            // checkIsSearchOver, which waits until the count is known and reached.
            remoteFiles.add(file);
            checkIsSearchOver();
        }

        @Override
        protected void onRemoteFileSearchItem2(final int recordType,
                                               final int startYear,
                                               final int startMonth,
                                               final int startDay,
                                               final int startHour,
                                               final int startMinute,
                                               final int startSecond,
                                               final int startMs,
                                               final int endYear,
                                               final int endMonth,
                                               final int endDay,
                                               final int endHour,
                                               final int endMinute,
                                               final int endSecond,
                                               final int endMs) {
            final String fitem = String.format("onRemoteFileSearchItem2, recordType:%d, startTime:%d-%d-%d %d:%d:%d.%d, endTime:%d-%d-%d %d:%d:%d.%d",
                    recordType,
                    startYear,
                    startMonth,
                    startDay,
                    startHour,
                    startMinute,
                    startSecond,
                    startMs,
                    endYear,
                    endMonth,
                    endDay,
                    endHour,
                    endMinute,
                    endSecond,
                    endMs);
            Log.i("PlayBack", "Marlow>>>onRemoteFileSearchItem2 result");
            Log.i("PlayBack", fitem);
            Calendar startDate = Calendar.getInstance();
            startDate.set(Calendar.YEAR, startYear);
            startDate.set(Calendar.MONTH, startMonth - 1);
            startDate.set(Calendar.DATE, startDay);
            startDate.set(Calendar.HOUR_OF_DAY, startHour);
            startDate.set(Calendar.MINUTE, startMinute);
            startDate.set(Calendar.SECOND, startSecond);
            Calendar endDate = Calendar.getInstance();
            endDate.set(Calendar.YEAR, endYear);
            endDate.set(Calendar.MONTH, endMonth - 1);
            endDate.set(Calendar.DATE, endDay);
            endDate.set(Calendar.HOUR_OF_DAY, endHour);
            endDate.set(Calendar.MINUTE, endMinute);
            endDate.set(Calendar.SECOND, endSecond);

            // These items carry no file name, so only version-1 time-based requests can play them.
            RemoteFile file = new RemoteFile(null, recordType, startDate.getTimeInMillis(), endDate.getTimeInMillis());
            remoteFiles.add(file);
            checkIsSearchOver();
        }

        /**
         * A positive count is stored and may complete the search if the items already arrived. A
         * count of 0 ends playback setup through onDisconnected with the result code.
         */
        @Override
        public void onRemoteFileSearchResp(int result, int count) {
            fileCount = count;
            infoBuffer.append(" onRemoteFileSearchResp: " + result + ", count: " + count);
            tvBottom.setText(infoBuffer.toString());
            if (count > 0) {
                remoteFileCount = count;
                checkIsSearchOver();
            } else {
                remoteFileCount = 0;
                PlayItemContainer.this.onDisconnected(result);
            }
        }

        @Override
        protected void onRemoteFileResp2(int version, int result, int fileDuration) {
            // The parent handler runs first; then, as in onRemoteFileResp, the requested index is
            // confirmed and the seek is scheduled 200 ms later.
            super.onRemoteFileResp2(version, result, fileDuration);
            Log.i("PlayBack", "Marlow>>>onRemoteFileResp2");
            imgViewRefresh.setVisibility(View.GONE);
            connected = true;
            remoteFilePlaying = true;
            remoteFilePausing = false;

            currentremoteFile = intentremoteFile;

            handler.sendEmptyMessageDelayed(HANDLER_SET_PERCENTAGE, 200);
        }

        @Override
        protected void onRemoteFileSearchResp2(int result, int count) {
            // Version-1 counterpart of onRemoteFileSearchResp, with the same handling of the
            // count.
            super.onRemoteFileSearchResp2(result, count);
            Log.i(TAG, "onRemoteFileSearchResp2: " + result + ", count: " + count);

            fileCount = count;
            infoBuffer.append(" onRemoteFileSearchResp: " + result + ", count: " + count);
            tvBottom.setText(infoBuffer.toString());
            if (count > 0) {
                remoteFileCount = count;
                checkIsSearchOver();
            } else {
                remoteFileCount = 0;
                PlayItemContainer.this.onDisconnected(result);
            }
        }

        private void checkIsSearchOver() {
            // Runs once the known count is reached. The list is sorted with RemoteFile's own
            // ordering before the listener hears the size and playRemoteFile starts playback.
            if (remoteFileCount > 0 && remoteFiles.size() >= remoteFileCount) {
                Log.i("PlayBack", "Marlow>>>search over:" + remoteFiles.size() + "-" + remoteFileCount);
                Collections.sort(remoteFiles);
                if (searchListener != null) {
                    searchListener.onSearchResult(remoteFiles.size());
                }
                playRemoteFile();
            }
        }

        @Override
        protected void onDevRecVersion(int nVersion, int nReverse)//获取回放版本的回调
        {
            super.onDevRecVersion(nVersion, nReverse);
            // Cancels the 500 ms fallback search queued in onAuthorized, stores the version so
            // every later branch uses it, and then searches at once.
            mPlayBackHandle.removeMessages(0);
            RecordVersionManager.getInstance().setVersionType(nVersion);
            mPlayBackHandle.sendEmptyMessage(0);
            Log.e(TAG, "onDevRecVersion mVersion : " + nVersion + ",nReverse = " + nReverse);
        }
    }

    //region 对外接口
    // 切换播放码流

    private boolean isSwitchStreamMode = false;
    /**
     * Does nothing when mode equals the current one. isTaoshiAPP configurations reconnect with
     * play(0) for HD or play(1) for SD, and other modes leave the window stopped. Otherwise a
     * 12-byte request is sent: int 0, short channel, short 0, int mode. A timeout that reaches the
     * listener is queued for 10 seconds later.
     */
    public void setVideoMode(int mode) {
        //驼视APP通过重新连接切换码流
        if (isTaoshiAPP() && mode != currentVideoMode) {
            currentVideoMode = mode;
            stop();
            // Set after stop() because stop() clears it.
            isSwitchStreamMode = true;
            if (mode == TLV_VIEWMODE_HD) {
                play(0);
            } else if (mode == TLV_VIEWMODE_SD) {
                play(1);
            }
        } else if (source != null && (mode != currentVideoMode)) {
            byte videoModeRequest[] = new byte[12];
            NArchive ar = NArchive.createFromBuffer(videoModeRequest, false);
            ar.writeInt(0);
            ar.writeShort((short) item.getChannel());
            ar.writeShort((short) 0);
            ar.writeInt(mode);
            source.getGlnkChannel().sendData(TLV_T_VIDEOMODE_REQ, videoModeRequest);
            currentVideoMode = mode;
            currentVideoModeEnable = true;
            Message msg = new Message();
            msg.what = HANDLER_IO_CONTROL_TIME_OUT;
            msg.arg1 = TLV_T_VIDEOMODE_RSP;
            handler.sendMessageDelayed(msg, 10 * 1000);
        }
    }

    // 获得当前视频流类型
    public int getCurrentVideoMode() {
        return currentVideoMode;
    }

    // 判断是否可以切换
    public boolean isCurrentVideoModeEnable() {
        return currentVideoModeEnable;
    }

    /**
     * Tells HANDLER_IOALARM_CONTROL_TIME_OUT which callback to use for a timeout: 0 for get, 1 for
     * set.
     */
    private int alarmType = 0; // 回调函数的类型 0代表获取；1代表设置

    /**
     * Sends the mask and reserve as data type 1083 with a 10-second timeout. The reply goes to the
     * callback stored by the last getAlarmSwitch, because this method takes none.
     */
    public void setAlarmSwitch(int mask, int reserve) {
        alarmType = 1;
        if (source != null) {
            IOAlarmSetBean._SetAlarmSwitchStr ar = new IOAlarmSetBean._SetAlarmSwitchStr();
            ar.AlarmMask = mask;
            ar.reserve = reserve;
            source.getGlnkChannel().sendData(1083,
                    ar.serialize());
            handler.sendEmptyMessageDelayed(HANDLER_IOALARM_CONTROL_TIME_OUT, 10 * 1000);
        }
    }

    /**
     * The callback is stored even when not playing, but a request with an empty payload and a
     * timeout is sent only while the player is playing.
     */
    public void getAlarmSwitch(IoAlarmCallback callback) {
        alarmType = 0;
        ioCallback = callback;
        if (source != null && player != null && player.isPlaying()) {
            source.getGlnkChannel().sendData(1085,
                    new byte[]{});
            handler.sendEmptyMessageDelayed(HANDLER_IOALARM_CONTROL_TIME_OUT, 10 * 1000);
        }
    }

    /**
     * Set and get results for IO alarm switches; a get timeout passes null and a set timeout
     * passes false.
     */
    public interface IoAlarmCallback {
        void setCallback(boolean result);

        void getCallback(IOAlarmSetBean._GetAlarmSwitchStrRst result);
    }

    /**
     * cmd is the request type; stream switches use TLV_T_VIDEOMODE_RSP.
     */
    public interface OnIOControlListener {
        void onIOSucceed(int cmd);

        void onIOFailed(int cmd);

        void onIOTimeOut(int cmd);
    }

    public interface OnRemoteSearchListener {
        void onSearchResult(int count);
    }

    /**
     * Called from setChecked each time this window becomes selected.
     */
    public interface OnWinStatueCheckListener {
        void onCurrentWinStreamStatue(boolean isHd);

        void onCurrentWinTrackStatue(boolean isTracking);

        void onPlayChange(boolean isPlaying);
    }

    /**
     * Returns the list itself, so changes by the caller affect playback indexing and seeking.
     */
    public ArrayList<RemoteFile> getRemoteFiles() {
        return remoteFiles;
    }

    /**
     * 远程文件（录像回放）是否正在播放
     *
     * @return true:正在播放，false:暂停或未播放
     */
    public boolean isRemoteFilePlaying() {
        return remoteFilePlaying;
    }

    /**
     * 恢复远程文件（录像回放）播放
     */
    public boolean remoteResume() {
        // Returns true only when the player returns 0. A missing player raises an exception, which
        // is caught and gives false.
        try {
            int result = player.resume();
            if (result == 0) {
                remoteFilePlaying = true;
                remoteFilePausing = false;

                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 暂停远程文件（录像回放）播放
     */
    public boolean remotePause() {
        try {
            // Pausing sets remoteFilePausing, which the disconnect time check in onDisconnected
            // reads.
            int result = player.pause();
            if (result == 0) {
                remoteFilePlaying = false;
                remoteFilePausing = true;
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 远程录像文件播放速度改变
     */
    public boolean setRemoteSpeed(int speed) {
        // Changes the local decoder speed, then sends the device Plus with the speed or Minus with
        // its magnitude; for example -2 sends Minus 2. The speed is kept if the device returns 0
        // or the local call returns a positive frame rate.
        try {
            if (RecordVersionManager.getInstance().getVersionType() == 0) {
                int fps = player.speed(speed);
                int result;
                if (speed < 0) {
                    result = source.getGlnkChannel().remoteFileCtrlRequest(RecPlayCtrl.Play_Ctrl_Minus, speed * -1, 0, 0);
                } else {
                    result = source.getGlnkChannel().remoteFileCtrlRequest(RecPlayCtrl.Play_Ctrl_Plus, speed, 0, 0);
                }

                if (result == 0) {
                    remoteSpeed = speed;
                    return true;
                } else if (fps > 0) {
                    remoteSpeed = speed;
                    return true;
                }
            } else if (RecordVersionManager.getInstance().getVersionType() == 1) {
                int fps = player.speed(speed);
                int result;
                if (speed < 0) {
                    result = source.getGlnkChannel().remoteFileCtrlRequest2(RecPlayCtrl.Play_Ctrl_Minus, speed * -1, 0, 0);
                } else {
                    result = source.getGlnkChannel().remoteFileCtrlRequest2(RecPlayCtrl.Play_Ctrl_Plus, speed, 0, 0);
                }

                if (result == 0) {
                    remoteSpeed = speed;
                    return true;
                } else if (fps > 0) {
                    remoteSpeed = speed;
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 获取远程文件（录像回放）播放速度
     */
    public int getRemoteSpeed() {
        return remoteSpeed;
    }
    //endregion

    //region 设备录像回放时间跳转
    //功能：录像回放时间跳转
    //参数：nSeekTargetTime:回放时间的时间戳 精度：毫秒
    public boolean seekRemotePosition(long nSeekTargetTime) {
        boolean bFlag = false;
        try {
            if (remoteFiles != null && remoteFiles.size() > 0) {
                if (nSeekTargetTime > remoteFiles.get(0).getStartMills()
                        && nSeekTargetTime <= remoteFiles.get(remoteFiles.size() - 1).getEndMills()) {

                    for (int i = 0; i < remoteFiles.size(); i++) {
                        RemoteFile file = remoteFiles.get(i);

                        long fileTime;
                        long seekTime;

                        if (nSeekTargetTime >= file.getStartMills() && nSeekTargetTime < file.getEndMills()) {
                            Log.i("seekTime", "找到的文件是：" + i);
                            fileTime = file.getEndMills() - file.getStartMills();
                            seekTime = nSeekTargetTime - file.getStartMills();
                            needseek = (int) ((double) seekTime / (double) fileTime * 100);//百分比
                            Log.i("seekTime", "百分比是：" + needseek);

                            Date sd = new Date(nSeekTargetTime);
                            SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy:MM:dd:HH:mm:ss");
                            sSeekTime = sdf1.format(sd);
                            Log.e("seekTime", sSeekTime);

                            first = false;
                            bFlag = true;
                            // Handler messages run later, so intentremoteFile already points at
                            // the new file when they execute. Version 0 requests the new file and
                            // restarts playback; version 1 only seeks by time.
                            if (intentremoteFile != i) {
                                Log.i("", "设置新的文件源");
                                //这里决定了使用哪个版本的指令去控制对应设备的回放时间和速度
                                if (RecordVersionManager.getInstance().getVersionType() == 0) {//old ver
                                    handler.sendEmptyMessage(HANDLER_REMOTE_FILE_REQUEST);//发送播放文件设备
                                    handler.sendEmptyMessage(HANDLER_REQUEST_REPLAY);//重新播放
                                } else if (RecordVersionManager.getInstance().getVersionType() == 1) {
                                    Log.i("", "设置新的百分比");
                                    handler.sendEmptyMessage(HANDLER_SET_PERCENTAGE);
                                }

                                intentremoteFile = i;
                            } else {
                                Log.i("", "设置新的百分比");
                                handler.sendEmptyMessage(HANDLER_SET_PERCENTAGE);//发送播放进度
                            }

                            break;
                        }
                    }

                } else {
                    bFlag = false;
                }
            } else {
                bFlag = false;
            }

        } catch (Exception e) {
            e.printStackTrace();
            bFlag = false;
        }

        return bFlag;
    }

    /**
     * Version 0 adds the player position in milliseconds to the file's start. Version 1 reads the
     * position as a time of day and puts it on the file's start date: 37815000 ms becomes
     * 10:30:15. The result is stored for HANDLER_CONTINUE_PLAYBACK.
     */
    public long getCurrentRemotePosition() {
        if (player != null) {
            try {
                long endTime = 0;
                if (player.getCurrentPosition() > 0) {
                    endTime = player.getCurrentPosition();
                }
                long nStartTime = remoteFiles.get(intentremoteFile).getStartMills();
                if (RecordVersionManager.getInstance().getVersionType() == 0) {// old ver
                    return nStartTime + endTime;
                } else if (RecordVersionManager.getInstance().getVersionType() == 1) {
                    long nHour = endTime / (1000 * 60 * 60);
                    long nMinute = endTime / (1000 * 60) % 60;
                    long nSec = endTime / 1000 % 60;

                    Calendar now = Calendar.getInstance();
                    now.setTimeInMillis(nStartTime);

                    if (0 != endTime) {
                        int nCurrentHour = (int) nHour;
                        int nCurrentMinute = (int) nMinute;
                        int nCurrentSec = (int) nSec;

                        now.set(Calendar.HOUR_OF_DAY, nCurrentHour);
                        now.set(Calendar.MINUTE, nCurrentMinute);
                        now.set(Calendar.SECOND, nCurrentSec);
                    }

                    nLastPlayLocation = now.getTimeInMillis();
                    return nLastPlayLocation;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // With no player, an unknown version or an exception, returns the start of the current
        // recording instead.
        return remoteFiles.get(intentremoteFile).getStartMills();
    }
    //endregion

}
