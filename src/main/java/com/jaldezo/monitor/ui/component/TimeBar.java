/*
 * Draws a scrubbable timeline covering four hours, two on each side of centerTime, and lets the
 * user drag it to pick a playback time. onDraw paints the date and time at the centre, hourly
 * ticks, a bar for each RemoteFile in range, and a centre marker. Dragging moves centerTime, and a
 * finger lift posts a delayed handler message that runs seekTime. seekTime snaps the time into a
 * recorded file and asks the listener to accept it. While isSeeking is set, setCenterTime holds
 * back outside time updates until they catch up with the chosen time.
 */
package com.jaldezo.monitor.ui.component;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.jaldezo.monitor.entity.RemoteFile;
import com.jaldezo.monitor.util.PickTimeUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class TimeBar extends View {

    /**
     * 字体大小
     */
    private final int TEXT_SIZE_UP_PX = (int) dp2px(14);
    /**
     * Field initialisers run after the View constructor, so dp2px can already reach the resources
     * here.
     */
    private final int TEXT_SIZE_DOWN_PX = (int) dp2px(12);
    /**
     * 日期格式
     */
    private final String DAY_FORMAT = "yyyy-MM-dd";
    private final String HOUR_FORMAT = "HH:mm:ss";
    private final String HOUR_FORMAT_SHORT = "HH:mm";

    private Paint paint;
    /**
     * Index 0 is for text, 1 for the centre marker, 2 for the baseline and ticks, and 3 for file
     * bars; setTextColor overwrites index 0.
     */
    private int[] colorArray = {0xff343434, 0xffffaa00, 0xffbfbfbf, 0xff27bdbe};
    /**
     * 宽度 高度
     */
    private int width;
    private boolean isSeeking = false;
    private int height;

    /**
     * 中心时间 时间戳
     */
    private long centerTime;
    /**
     * Holds the time at ACTION_DOWN, which is put back when the listener rejects the chosen time.
     */
    private long beforeCenterTime;

    private ArrayList<RemoteFile> remoteFiles;

    private TimeBarListener timeBarListener;

    private float oldX;
    private long lastDragTimeMills = 0;
    /**
     * Message 0 is posted one second after each finger lift and runs seekTime on the thread that
     * created the bar.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            seekTime();
        }
    };
    /**
     * Counts setCenterTime calls while seeking; the 30th call ends the wait even if the times
     * never meet.
     */
    private int seekWaitCount = 0;



    public TimeBar(Context context) {
        super(context);
        initPaint();
    }

    public TimeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public TimeBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(colorArray[0]);
        // Starts from the time PickTimeUtil.getWeekStart(0) gives, until setCenterTime or a drag
        // replaces it.
        centerTime = PickTimeUtil.getWeekStart(0).getTimeInMillis();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The size is read on each frame, and onTouchEvent reuses this width for its pixel-to-time
        // conversion.
        width = getWidth();
        height = getHeight();
        paint.setColor(colorArray[2]);
        canvas.drawLine(0, height * 5 / 8, width, height * 5 / 8, paint);
        drawTitle(canvas);
        drawScale(canvas);
        drawValidBar(canvas);
        paint.setColor(colorArray[1]);
        paint.setStrokeWidth(2);
        canvas.drawLine(width / 2, 0, width / 2, height, paint);
    }

    /**
     * 画顶部的时间
     */
    @SuppressLint("SimpleDateFormat")
    private void drawTitle(Canvas canvas) {
        SimpleDateFormat dayFormat = new SimpleDateFormat(DAY_FORMAT);
        SimpleDateFormat hourFormat = new SimpleDateFormat(HOUR_FORMAT);
        //设置文字颜色

        paint.setTextSize(TEXT_SIZE_UP_PX);
        paint.setColor(colorArray[0]);
        Paint.FontMetrics fmUp = paint.getFontMetrics();
        Rect mBound = new Rect();
        paint.getTextBounds(DAY_FORMAT, 0, DAY_FORMAT.length(), mBound);
        // A baseline at -ascent puts the top of the text at the top of the view. The date ends at
        // the centre, using the measured width of the pattern string as its width, and the time
        // starts 3 dp right of centre.
        canvas.drawText(dayFormat.format(new Date(centerTime)), width / 2 + mBound.left - mBound.right, -fmUp.ascent, paint);
        canvas.drawText(hourFormat.format(new Date(centerTime)), (width / 2) + (int) dp2px(3), -fmUp.ascent, paint);
    }

    /**
     * 画下方的刻度
     */
    @SuppressLint("SimpleDateFormat")
    private void drawScale(Canvas canvas) {
        paint.setTextSize(TEXT_SIZE_DOWN_PX);
        Paint.FontMetrics fmDown = paint.getFontMetrics();
        Rect mBound = new Rect();
        paint.getTextBounds("00:00", 0, 5, mBound);
        long startMills = centerTime - 120 * 60 * 1000;
        SimpleDateFormat format = new SimpleDateFormat(HOUR_FORMAT_SHORT);
        for (int i = 0; i < 5; i++) {
            // This is the distance from the window start to each hour boundary. With the centre at
            // 10:20 the window starts at 8:20: i=0 gives -20 min and is skipped, and i=1 gives 40
            // min, drawn at width*40/240 and labelled 9:00. The last tick is 11:00 at i=4.
            long offset = 60 * 60 * 1000 * i - centerTime % (60 * 60 * 1000);
            float scale = width * offset / (60 * 60 * 1000 * 4);
            if (scale >= 0) {
                paint.setColor(colorArray[2]);
                canvas.drawLine(scale, height / 2, scale, height * 5 / 8, paint);
                paint.setColor(colorArray[0]);
                String text = format.format(new Date(startMills + offset));
                canvas.drawText(text, scale - (mBound.right - mBound.left) / 2, height / 2 - fmDown.descent, paint);
            }

        }
    }

    /**
     * 画有文件能下载的地方
     */
    @SuppressLint("SimpleDateFormat")
    private void drawValidBar(Canvas canvas) {
        if (remoteFiles == null || remoteFiles.size() < 1) {
            return;
        }
        long startMills = centerTime - 120 * 60 * 1000;
        long endMills = centerTime + 120 * 60 * 1000;
        paint.setColor(colorArray[3]);
        for (int index = 0; index < remoteFiles.size(); index++) {
            RemoteFile file = remoteFiles.get(index);
            // Files wholly outside the window are skipped; partly visible files get coordinates
            // beyond 0 or width, and the canvas clips them.
            if (file.getStartMills() > endMills || file.getEndMills() < startMills) continue;

            float scaleLeft = (file.getStartMills() - startMills) * width / (60 * 60 * 1000 * 4);
            float scaleRight = (file.getEndMills() - startMills) * width / (60 * 60 * 1000 * 4);
            // The extra pixel keeps a very short file visible as a thin bar.
            canvas.drawRect(scaleLeft, height * 11 / 16, scaleRight + 1, height * 15 / 16, paint);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                isSeeking = true;
                seekWaitCount = 0;
                oldX = event.getX();
                postInvalidate();
                if (timeBarListener != null) {
                    timeBarListener.onUserTouchDown();
                }
                beforeCenterTime = centerTime;
                break;
            case MotionEvent.ACTION_MOVE:
                float x = event.getX();
                // Width pixels equal four hours, so a 100 px drag to the right on a 1000 px bar
                // moves centerTime 24 minutes earlier.
                long timeOffset = (long) ((x - oldX) * 4 * 3600 * 1000 / width);
                centerTime = centerTime - timeOffset;
                oldX = x;
                postInvalidate();
                break;
            case MotionEvent.ACTION_UP:
                // A second lift within 800 ms cancels the pending seek, so quick drags produce a
                // single seek one second after the last lift.
                if((System.currentTimeMillis()-lastDragTimeMills)<800){
                    mHandler.removeMessages(0);
                }
                x = event.getX();
                timeOffset = (long) ((x - oldX) * 4 * 3600 * 1000 / width);
                centerTime = centerTime - timeOffset;
                oldX = x;
                mHandler.sendEmptyMessageDelayed(0, 1000);
                lastDragTimeMills = System.currentTimeMillis();
                break;
        }
        return true;
    }

    /**
     * Snaps the time first, then lets the listener accept it; a false return puts back the time
     * from the drag start. Without a listener only a redraw happens.
     */
    private void seekTime() {
        postInvalidate();
        if (timeBarListener != null) {
            centerTime = betweenFile(centerTime);
            Log.i("TimeBar","时间轴拖动时间:" + timeStampToData(centerTime));
            if (!timeBarListener.onTimeChoose(centerTime)) {
                centerTime = beforeCenterTime;
            }
        }
    }

    /**
     * Moves a time lying strictly inside the gap between two neighbouring files to the start of
     * the later file. Only adjacent pairs are compared, so gaps are found only when the list is in
     * time order. Times before the first file or after the last file come back unchanged.
     */
    private long betweenFile(long time) {
        if (remoteFiles != null){
            for (int i = 0; i < remoteFiles.size(); i++) {
                if (i+1 < remoteFiles.size()) {
                    RemoteFile beforeFile = remoteFiles.get(i);
                    RemoteFile nextFile = remoteFiles.get(i+1);
                    if (time > beforeFile.getEndMills() && time < nextFile.getStartMills()) {
                        time = nextFile.getStartMills();
                        return time;
                    }
                }
            }
        }
        return time;
    }

    /**
     * listener
     */
    public void setTimeBarListener(TimeBarListener timeBarListener) {
        this.timeBarListener = timeBarListener;
    }

    /**
     * 设置文字颜色
     */
    public void setTextColor(int color) {
        colorArray[0] = color;
        postInvalidate();
    }

    public interface TimeBarListener {
        public boolean onTimeChoose(long time);

        public void onUserTouchDown();
    }

    /*
    设置时间
    */
    public long getCenterTime() {
        return centerTime;
    }

    public void setCenterTime(long centerTime) {
        Log.i("TimeBar","centerTime ："+timeStampToData(centerTime));
        Log.i("TimeBar","isSeeking :"+ isSeeking + ",seekWaitCount:"+ seekWaitCount);
        // After a user seek, incoming times are not applied until one lands within a second of the
        // chosen time or 30 calls pass; the call that ends the wait is not applied either.
        if(isSeeking){
            Log.i("TimeBar","文件给的时间："+ timeStampToData(centerTime));
            Log.i("TimeBar","时间轴的时间:" + timeStampToData(this.centerTime));
            if(Math.abs(this.centerTime-centerTime)<1000||seekWaitCount >= 30){
                Log.i("TimeBar","完成");
                isSeeking = false;
            }
            seekWaitCount++;
        } else{
            seekWaitCount = 0;
            this.centerTime = centerTime;
        }
        postInvalidate();
    }
    private String timeStampToData(long time){
        SimpleDateFormat sdr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String data = sdr.format(time);
        try {
            sdr.parse(data);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return  data;
    }

    public ArrayList<RemoteFile> getRemoteFiles() {
        return remoteFiles;
    }

    public void setRemoteFiles(ArrayList<RemoteFile> remoteFiles) {
        this.remoteFiles = remoteFiles;
    }

    /**
     * Ends the seek wait, so the next setCenterTime call is applied.
     */
    public void reset() {
        isSeeking = false;
    }

    public void clearTimebar() {
        Log.i("TimeBar", "清除时间轴");
        centerTime = PickTimeUtil.getWeekStart(0).getTimeInMillis();
        reset();
        postInvalidate();
    }
    private float dp2px(int input) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, input, getResources().getDisplayMetrics());
    }
}
