/*
 * Plays a live stream from one device, whose GlobalShowBean arrives in the launch intent, inside a
 * single AView that is moved between a landscape and a portrait layout as the orientation changes.
 * onCreate inflates the layout for the current orientation and sizes the view, then play builds a
 * GlnkDataSource and an AViewRenderer and starts a GlnkPlayer. The data source reports connection
 * events back here, and they close the wait dialog; the renderer reports the video size, which is
 * stored with its matrix so initMatrix can refit the picture whenever rect changes. Check boxes
 * drive capture, recording, source tracking and adding to favorites, the last through
 * FavoriteNameActivity and a background thread.
 */
package com.jaldezo.monitor.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldezo.goolink.R;
import com.jaldezo.monitor.interactive.BeanCollections;
import com.jaldezo.monitor.interactive.ProtocolInteractive;
import com.jaldezo.monitor.util.BitmapUtil;
import com.jaldezo.monitor.util.DialogUtil;
import com.jaldezo.monitor.util.LogUtil;
import com.jaldezo.monitor.util.ViewUtil;
import com.jaldezo.monitorpresenter.AppPresenter;

import glnk.client.GlnkClient;
import glnk.media.AView;
import glnk.media.AViewRenderer;
import glnk.media.GlnkDataSource;
import glnk.media.GlnkDataSourceListener;
import glnk.media.GlnkPlayer;
import glnk.media.VideoRenderer;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

public class GlobalShowVideoPlayActivity extends BaseActivity
		implements  VideoRenderer.OnVideoSizeChangedListener,
		View.OnClickListener, GlnkDataSourceListener {
	private final String TAG = this.getClass().getSimpleName();

	private Context mContext;
	
	/**
	 * Built in play; doSound, stopTrack, onDestroy and onConfigurationChanged use it directly
	 * rather than through mPlayer.
	 */
	GlnkDataSource source;
	VideoRenderer renderer;
	
	/**
	 * One view for the activity's lifetime, created before any layout so each InitUI method can
	 * detach it from the old container and add it to the new one.
	 */
	AView mVideoView;
	
	RelativeLayout video_container;

	GlnkPlayer mPlayer = null;
	/**
	 * Picks the branch of initMatrix: false stretches each axis on its own to fill rect, true
	 * keeps the aspect ratio and centres the picture.
	 */
	private static boolean KEEP_SCALE = false;

    /**
     * Screen height is divided by this to get the video height: 2 in portrait gives the upper
     * half, 1 in landscape gives the full screen; changeLayout sets it.
     */
    private int heightDivisor=2;

	private String mComFrom;

	private BeanCollections.GlobalShowBean mGlobalShowItem;

	private DialogUtil mPdWait;

	private ImageButton mBtnBack;

	private TextView mTvTitle;

	private CheckBox mCbCollection;

	private CheckBox mCbCapture;

	private CheckBox mCbRecord;

	private CheckBox mCbSound;

    @SuppressLint("SimpleDateFormat")
    private DateFormat dateFormat = new SimpleDateFormat("HH:mm:ss.SSS");
    
    private StringBuffer infoBuffer = new StringBuffer();

    /**
     * Lets onActivityResult drop a new favorite request while the previous one is still running.
     */
    private Thread favoriteThread = null;
    
    private Handler mHandler = new Handler();
    
    /**
     * Written on the worker thread and read by the runnable posted to the main thread, where it
     * indexes the add_favorite_result string array.
     */
    private int mResult = 0;
    
    /**
     * videoWidth, videoHeight and matrix hold the last values from onVideoSizeChanged so
     * onConfigurationChanged can refit the picture; matrix stays null until the first size
     * arrives.
     */
    private int videoWidth = 0;
    
    private int videoHeight = 0;
    
    private Matrix matrix;
    
    /**
     * Area given to the video, with left and top always 0, so right and bottom serve as width and
     * height in videoviewLocateTo and initMatrix.
     */
    private Rect rect = new Rect();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// 设置屏幕随传感器方向改变
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		
		// The launching intent must carry the bean under "global"; portraitInitUI, play and the
		// capture, record and favorite paths all read it.
		mGlobalShowItem = (BeanCollections.GlobalShowBean) getIntent().getExtras().getSerializable("global");
		
		mVideoView = new AView(this);
		if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setContentView(R.layout.landscape_globalshow_video_play);
			landscapeInitUI();
        }else if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
        	setContentView(R.layout.globalshow_video_play);
        	portraitInitUI();
		}
		 
		 LogUtil.v("FreecamPro", "onCreate");
		 
		 mContext = this;

		 mPdWait = new DialogUtil(this);

		 // The InitUI call above sized the view with the default divisor 2; this sets the divisor
		 // from the orientation and resizes, so in landscape the view grows to full height.
		 changeLayout(getResources().getConfiguration());
		 // The wait dialog shown here is closed by onConnected or onDisconnected.
		 play();
	}
	
	/**
	 * The landscape layout has no back button, title or sound box, so mCbSound keeps whatever
	 * portraitInitUI last assigned, or null if portrait has never been shown.
	 */
	private void landscapeInitUI() {
		// After setContentView the view still belongs to the old container; adding a child that
		// already has a parent throws IllegalStateException, so it is removed first.
		if (mVideoView.getParent() != null) {
			if (video_container != null) {
				video_container.removeView(mVideoView);
			}
		}

		video_container = (RelativeLayout) findViewById(R.id.video_container);
		// videoviewLocateTo later replaces the width and height with exact
		// pixels.
		RelativeLayout.LayoutParams vp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		// videoviewLocateTo resets these margins to 0 as well.
		vp.leftMargin = 1;
		vp.topMargin = 0;
		vp.rightMargin = 1;

		video_container.addView(mVideoView, vp);

		
		initVideoWindowLayout(); 
		 //添加收藏操作
		mCbCollection = ViewUtil.getCheckBoxById(this, R.id.cb_collection);
		mCbCollection.setOnClickListener(this);
		//添加截图
		mCbCapture = ViewUtil.getCheckBoxById(this, R.id.cb_capture);
		mCbCapture.setOnClickListener(this);
		//添加录像
		mCbRecord = ViewUtil.getCheckBoxById(this, R.id.cb_record);
		mCbRecord.setOnClickListener(this);
		
	}

	/*
	 * stop play
	 */
	public void stop() {
		 if (mPlayer != null) {
		 mPlayer.stop();
		 mPlayer.release();
		 mPlayer = null;
		 }
	}
	
	private void portraitInitUI() {
		if (mVideoView.getParent() != null) {
			if (video_container != null) {
				video_container.removeView(mVideoView);
			}
		}

		video_container = (RelativeLayout) findViewById(R.id.video_container);
		RelativeLayout.LayoutParams vp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		vp.leftMargin = 1;
		vp.topMargin = 0;
		vp.rightMargin = 1;

		video_container.addView(mVideoView, vp);
		
		initVideoWindowLayout();
		
		 //返回
		mBtnBack = ViewUtil.getImageButtonById(this, R.id.button_back); 
		mBtnBack.setOnClickListener(this);
		mTvTitle = ViewUtil.getTextViewById(this, R.id.textview_title);
		mTvTitle.setText(mGlobalShowItem.devname);
		
		 //添加收藏操作
		mCbCollection = ViewUtil.getCheckBoxById(this, R.id.cb_collection);
		mCbCollection.setOnClickListener(this);
		//添加截图
		mCbCapture = ViewUtil.getCheckBoxById(this, R.id.cb_capture);
		mCbCapture.setOnClickListener(this);
		//添加录像
		mCbRecord = ViewUtil.getCheckBoxById(this, R.id.cb_record);
		mCbRecord.setOnClickListener(this);
		//添加音频操作
		mCbSound = ViewUtil.getCheckBoxById(this, R.id.cb_sound);
		mCbSound.setOnClickListener(this);
	}
	
	/**
	 * Example: a 1080x1920 portrait screen with divisor 2 gives rect 1080x960; a 1920x1080
	 * landscape screen with divisor 1 gives 1920x1080.
	 */
	private void initVideoWindowLayout() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		rect.left = 0;
		rect.top = 0;
		rect.right = dm.widthPixels;
		rect.bottom = dm.heightPixels / heightDivisor;

		setVideowindowLayoutParams(rect); // 设置窗口位置
	}

	private void setVideowindowLayoutParams(Rect r) {
		videoviewLocateTo(r.right, r.bottom);
	}

	private void videoviewLocateTo(int width, int height) {
		// The cast holds because both InitUI methods add the view to a RelativeLayout with
		// RelativeLayout.LayoutParams.
		RelativeLayout.LayoutParams vtp = (RelativeLayout.LayoutParams) mVideoView.getLayoutParams();
		vtp.leftMargin = 0;
		vtp.topMargin = 0;
		vtp.width = width;
		vtp.height = height;

		mVideoView.setLayoutParams(vtp);
		
		LogUtil.v("FreecamPro", "rect width = " +  width + " height = " + height);
	}
	

	

	/**
	 * Listeners are attached before start so the first connection and size callbacks reach this
	 * activity. The result is always true and onCreate ignores it.
	 */
	private boolean play() {

		mPdWait.showDialog();
		
		renderer = new AViewRenderer(this, mVideoView);
		
		source = new GlnkDataSource(GlnkClient.getInstance());
				
		// Any other gidtype splits devno on ":"; with exactly two parts the second is parsed as an
		// int (a non-number throws NumberFormatException), and with any other count no metadata is
		// set while the player still starts.
		if(mGlobalShowItem.gidtype.equals("1")){
			source.setMetaData(mGlobalShowItem.devno, mGlobalShowItem.devuser, mGlobalShowItem.devpwd, 0, 65536, 2);
		}else{
			String[] ipport=mGlobalShowItem.devno.split(":");
			if(ipport!=null && ipport.length==2){
				source.setMetaData2(ipport[0], Integer.parseInt(ipport[1]), mGlobalShowItem.devuser, mGlobalShowItem.devpwd, 0, 65536, 2);
			}
		}
		
		source.setGlnkDataSourceListener(this);
		renderer.setOnVideoSizeChangedListener(this);
		
		mPlayer = new GlnkPlayer();
		mPlayer.prepare();
		mPlayer.setDataSource(source);
		mPlayer.setDisplay(renderer);
		mPlayer.start();

		return true;
		
	}
	
	/**
	 * Works only while playing; otherwise the box is unticked so it never shows a recording. The
	 * box stays ticked while recording, and onDestroy and onConfigurationChanged read that state.
	 * Files go to the media path as devno-millis.mp4, for example "ABC-1234567890123.mp4".
	 */
	private void doRecord(CheckBox v,boolean isChecked) {
		if(mPlayer.isPlaying()){
			if (isChecked) {
				
				File dir = new File((AppPresenter.getMediaPath()));
				if (!dir.exists()) {
					dir.mkdirs();
				}
				String filename =
				 		AppPresenter.getMediaPath()+"/"+ mGlobalShowItem.devno+"-"+ System.currentTimeMillis() + ".mp4";
			    LogUtil.v("FreecamPro", "create file "+filename+" success");
				
				GlnkDataSource source =
						(GlnkDataSource)mPlayer.getDataSource();  
				source.startRecordVideo(2, filename);
				showMessage(this.getString(R.string.kStartRecord));
			} else {
				GlnkDataSource source =
						(GlnkDataSource)mPlayer.getDataSource();
				source.stopRecordVideo();
				showMessage(this.getString(R.string.kStopRecord));
            }
		}else{
			v.setChecked(false);
		}
		
	}

	/**
	 * The box works as a button: after a tick it is set back to unticked whether or not getFrame
	 * returned a bitmap. The saved bitmap is recycled afterwards, and the file is named like the
	 * recording but with .jpg.
	 */
	private void doCapture(CheckBox v,boolean isChecked) {
		if(mPlayer.isPlaying()){
			if (isChecked) {

				Bitmap bitmap = mPlayer.getFrame();
				if(bitmap!=null){
					File dir = new File((AppPresenter.getMediaPath()));
					
					if (!dir.exists()) {
						dir.mkdirs();
					}
					String filename =
							AppPresenter.getMediaPath()+"/"+ mGlobalShowItem.devno+"-"+ System.currentTimeMillis() + ".jpg";
					LogUtil.v("FreecamPro", "create file "+filename);
					
					BitmapUtil.saveBitmap(bitmap,filename);
					if(bitmap!=null && !bitmap.isRecycled()){
						bitmap.recycle();
					}
					showMessage(this.getString(R.string.kCaptureSuccess));
				}
				v.setChecked(!isChecked);
			}
		}else{
			v.setChecked(false);
		}
	}
	
	

	/**
	 * Only resultCode is checked; RESULT_OK comes from FavoriteNameActivity, started by
	 * doCollection, with the chosen name in "name".
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogUtil.v("FreecamPro","result ="+resultCode+" resultCode ="+resultCode);
		switch (resultCode) {
		case RESULT_OK:
			final String name = data.getStringExtra("name");
			
			// A result that arrives while the previous request is still running is dropped.
			if(favoriteThread != null && favoriteThread.isAlive()){
				break;
			}
			
			favoriteThread = new Thread(new Runnable() {
				
				@Override
				public void run() {
					BeanCollections.FavoriteDeviceBean favorite=new BeanCollections.FavoriteDeviceBean();
			        favorite.cname=name;
			        favorite.devno=mGlobalShowItem.devno;
			        favorite.rid=mGlobalShowItem.rid;
			        favorite.dtype=mGlobalShowItem.typeid;
			        favorite.chaname = mGlobalShowItem.chaname;
			        favorite.chano = mGlobalShowItem.chano;
					
			        // doCollection starts FavoriteNameActivity only when loginInstance is
			        // non-null.
			        String ua=AppPresenter.loginInstance.ua;  
					mResult = ProtocolInteractive.getInstance().favoriteDevice(ua, favorite);
					mHandler.post(new Runnable() {					
						@Override
						public void run() {
							// -1 is mapped to the first message; other values index the array
							// directly, so 2 shows its third string.
							if(mResult == -1){
								mResult = 0;
							}
							String msg = getResources().getStringArray(R.array.add_favorite_result)[mResult];
					        AppPresenter.showMessage(msg);
						}
					});
					
				}
			});
			
			favoriteThread.start();

			break;
		default:
			break;
		}
	}

	private boolean isTalking=false;
	/**
	 * Ticking the box starts source tracking and unticks it again if the call returns non-zero;
	 * unticking stops tracking. With no player or no playback the box is reset to unticked.
	 */
	public void doSound(CheckBox v) {
		if(mPlayer!=null && mPlayer.isPlaying()){
			if(isTalking){
				v.setChecked(true);
			}else{
				if(v.isChecked()){
					int result = source.startTracking();
					
					if(result != 0){
						v.setChecked(false);
					}				
				}else{
					stopTrack();
				}
			}
	
		}else{
			v.setChecked(false);
		}
	}
	
	/**
	 * Checks for null and for active tracking, so onDestroy can call it at any time.
	 */
	private void stopTrack(){
		if(source!=null){
			if(source.isTracking()){
				source.stopTracking();
			}
		}
	}
	
	/**
	 * When the user is logged in, a tick opens FavoriteNameActivity with the device name as the
	 * default; the box is then flipped back, so it does not stay ticked.
	 */
	private void doCollection(CheckBox v){
		
		if (AppPresenter.loginInstance==null)
        {
			Toast.makeText(mContext, getResources().getString(R.string.no_login), Toast.LENGTH_SHORT).show();
			
			mCbCollection.setChecked(false);
        }else{
        	boolean isChecked = v.isChecked();
    		if (isChecked) {
    			Intent intent=new Intent();    		
        		intent.putExtra("name", mGlobalShowItem.devname);    		
        		intent.setClass(this,FavoriteNameActivity.class);
    			this.startActivityForResult(intent, 0);
    			
    		}
    		v.setChecked(!isChecked);
        }				
	}
	
	private void initData() {
	}

	/**
	 * Any orientation other than landscape or portrait keeps the previous divisor.
	 */
	private void changeLayout(Configuration newConfig) {
 	    
 	    if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
 	    	heightDivisor=1;
        }
 	    else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
 	    	heightDivisor=2;
 	    }

 		initVideoWindowLayout(); 

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {

		super.onPause();
	}

	@Override
	protected void onDestroy() {

		// A running recording and listening end first, then the player is stopped and released.
		if (mCbRecord.isChecked()) {
			// mCbRecord is the box of the current layout, whose state onConfigurationChanged
			// carries over.
			source.stopRecordVideo();
		}
		stopTrack();
		stop();
		super.onDestroy();
	}
	public void showWindow() {
		
	}

	public void hideWindow() {

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		LogUtil.v("FreecamPro", "GlobalShowActivity");
		
		// Inflates the layout for the new orientation and moves the video view into it. The
		// picture is then refit using the stored video size. The new boxes show the running
		// recording and listening.
		boolean recording = mCbRecord.isChecked();
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setContentView(R.layout.landscape_globalshow_video_play);
			landscapeInitUI();
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			setContentView(R.layout.globalshow_video_play);
			portraitInitUI();
		}
		mCbRecord.setChecked(recording);
		// mCbSound is assigned only by portraitInitUI, so it stays null until portrait has been
		// shown.
		if (mCbSound != null) {
			mCbSound.setChecked(source.isTracking());
		}
		
		// Must follow the InitUI call, which sized the view with the old divisor.
		changeLayout(newConfig);
		// matrix is null until the first video size arrives, so there is nothing to refit before
		// then.
		if (matrix != null){
        	initMatrix(matrix, videoWidth, videoHeight);
        }

	}
	
	private void onBackToFore() {
		
	}
	
	private void showMessage(String msg) {
		Toast toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
	}
	
	@Override
	public void onVideoSizeChanged(VideoRenderer renderer, int width, int height) {

		initMatrix(((AViewRenderer)renderer).getMatrix(), width, height);
		LogUtil.v("FreecamPro", "width = "+width+" height = " + height);
		videoWidth = width;
        videoHeight = height;
        matrix = ((AViewRenderer)renderer).getMatrix();
	}
	
	
	
	/*
	 *    用于视频图像等比例放大或者缩小，使显示区可以最大限度的充满全屏
	 */
	private void initMatrix(Matrix matrix, int videoWidth, int videoHeight) {

		// Reset first so repeated calls, one for each size or orientation change, do not stack
		// transforms.
		matrix.reset();
		
		int winWidth = rect.right;
		int winHeight = rect.bottom;
		
		if (KEEP_SCALE)
		{
			// A video that fits in both directions is only centred, for example 640x360 in
			// 1080x960, which is moved by (220, 300).
			if (videoWidth <= winWidth && videoHeight <= winHeight)
		    {
				float x = (float)(winWidth - videoWidth) / 2;
				float y = (float)(winHeight - videoHeight) / 2;
				matrix.postTranslate(x, y);
		    }
		    else
		    {
			    // The axis is chosen by the larger overflow in pixels, not by ratio: 1920x1080
			    // into 1080x960 overflows by 840 against 120, so ratio 0.5625 gives a height of
			    // 607.5 and a top offset of 176.25.
			    if ((videoWidth - winWidth) > (videoHeight - winHeight))
			    {
			    	float ratio = winWidth / (videoWidth * 1.0f);
				    matrix.postScale(ratio, ratio);
				    float y = (winHeight - videoHeight * ratio) / 2;
				    matrix.postTranslate(0, y);
			    }
			    else
			    {
				    float ratio = winHeight / (videoHeight * 1.0f);
				    matrix.postScale(ratio, ratio);
				    float x = (winWidth - videoWidth * ratio) / 2;
				    matrix.postTranslate(x, 0);
			    }
		    }
		}
		else
			{
				// Each axis is scaled on its own, for example 1280x720 into 1080x960 gives 0.84375
				// by 1.333, so the picture fills rect but is distorted.
				float ratioX = (float)winWidth / videoWidth;
				float ratioY = (float)winHeight / videoHeight;
				matrix.postScale(ratioX, ratioY);
				matrix.postTranslate(0, 0);
			}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			// The back button exists only in the portrait layout.
			case R.id.button_back:
				onBackToFore();
				finish();
				break;
	
			case R.id.cb_collection:
				doCollection((CheckBox)v);
				break;
			case R.id.cb_capture:
				CheckBox cb_capture=(CheckBox)v;
				doCapture(cb_capture, cb_capture.isChecked());
				break;
			case R.id.cb_record:
				CheckBox cb_record=(CheckBox)v;
				doRecord(cb_record, cb_record.isChecked());
				break;
			case R.id.cb_sound:
				CheckBox cb_sound=(CheckBox)v;
				doSound(cb_sound);
				break;
		}
	}

	@Override
	public void onAuthorized(int ret)
	{
		LogUtil.i("FreecamPro", "onAuthorized 返回值："+ret);
	}

	@Override
	public void onPermision(int permission)
	{
	}

	@Override
	public void onConnected(int ret1,String ret2,int ret3)
	{
		LogUtil.i("FreecamPro", "onConnected ret1："+ret1);
		LogUtil.i("FreecamPro", "onConnected ret2："+ret2);
		LogUtil.i("FreecamPro", "onConnected ret3："+ret3);
		// A successful connection ends the wait dialog shown by play.
		mPdWait.dismiss();
	}

	@Override
	public void onConnecting()
	{
		 LogUtil.i("FreecamPro", "onConnecting 连接中...");
	}

	@Override
	public void onDataRate(int dataRate)
	{
	}
	
	@Override
	public void onDisconnected(int reason)
	{
		LogUtil.i("FreecamPro", "onDisconnected...");
		// A disconnect also closes the wait dialog, then reports the failure in a centred toast.
		mPdWait.dismiss();
		Toast toast = Toast.makeText(mContext, "Connect server failed", Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0); 
		toast.show();
	}

	@Override
	public void onModeChanged(int mode,String description,int value)
	{
	}

	@Override
	public void onReConnecting()
	{
		LogUtil.i("FreecamPro", "onReConnecting");
	}

	@Override
	public void onIOCtrl(int type, byte[] data)
	{
		
	}

	@Override
	public void onIOCtrlByManu(byte[] data)
	{
	    
	}

	@Override
	public void onRemoteFileEOF()
	{
		
	}

	@Override
	public void onEndOfFileCtrl(int status)
	{
	   
	}

	@Override
	public void onLocalFileOpenResp(int result, int length)
	{
		
	}

	@Override
	public void onLocalFilePlayingStamp(int stamp)
	{
	    
	}

	@Override
	public void onLocalFileEOF()
	{
	   
	}

	@Override
	public void onOpenVideoProcess(int progress)
	{
	   
	}

	@Override
	public void onVideoFrameRate(int rate)
	{
	    
	}

	@Override
	public void onAppVideoFrameRate(int appFrameRate)
	{
	   
	}

	@Override
	public void onRemoteFileResp(int result, int format, int speed)
	{
	   
	}

	@Override
	public void onTalkingResp(int result)
	{
	}

}
