/*
 * Reads a QR code from the camera preview and returns its text. The camera opens in onResume or
 * after the permission is granted. The preview starts only once both the camera and the surface
 * holder exist, and whichever arrives second calls startPreview. Each preview frame goes to
 * onPreviewFrame, where the first successful decode sets the result and finishes. onPause releases
 * the camera, so onResume opens it again.
 */
package com.jaldezo.monitor.scan;

import android.Manifest;
import android.app.ActionBar;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.jaldezo.goolink.R;
import com.jaldezo.monitor.activity.BaseActivity;
import com.jaldezo.monitor.util.ToastUtil;
import com.jaldezo.monitorpresenter.base.tools.PermissionsChecker;

/**
 * Reads a device id from a QR code in the camera's preview frames and returns it to the caller
 * as the "scanresult" extra.
 */
public class ScanQRCodeActivity extends BaseActivity implements SurfaceHolder.Callback,
        Camera.PreviewCallback, View.OnClickListener {

    /**
     * The camera is null whenever it is not open. openCamera and onPause keep at most one open
     * instance.
     */
    private Camera camera;
    private SurfaceHolder holder;
    /**
     * One reader serves every frame, and it is reset after each attempt.
     */
    private final QRCodeReader reader = new QRCodeReader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_qrcode);
        getActionBar().setCustomView(R.layout.frame_action_bar);
        getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        View bar = getActionBar().getCustomView();
        ((TextView) bar.findViewById(R.id.action_title_text)).setText(R.string.act_scan_title);
        bar.findViewById(R.id.action_right_bto).setVisibility(View.INVISIBLE);
        ((ImageButton) bar.findViewById(R.id.action_left_bto)).setImageResource(R.drawable.back_selector);
        bar.findViewById(R.id.action_left_bto).setOnClickListener(this);
        ((SurfaceView) findViewById(R.id.scan_preview)).getHolder().addCallback(this);
        if (PermissionsChecker.lacksPermission(this, Manifest.permission.CAMERA)) {
            // The request code is not checked when the answer arrives; the permission itself is
            // checked again there.
            requestPermissions(new String[]{Manifest.permission.CAMERA}, 1);
        }
    }

    @Override
    public void onClick(View v) {
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The permission state is read again instead of grantResults. Without it, the page shows a
        // toast and closes.
        if (PermissionsChecker.lacksPermission(this, Manifest.permission.CAMERA)) {
            ToastUtil.showToast(this, R.string.act_no_camera);
            finish();
        } else {
            openCamera();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!PermissionsChecker.lacksPermission(this, Manifest.permission.CAMERA)) {
            openCamera();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (camera != null) {
            // The frame callback is cleared before stopping and releasing, so no frame arrives for
            // a released camera.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    private void openCamera() {
        // onResume and the permission result can both call this method, and the guard keeps a
        // second open from happening.
        if (camera != null) {
            return;
        }
        try {
            camera = Camera.open();
            // This only rotates the on-screen preview for portrait; the frames handed to
            // onPreviewFrame are not rotated.
            camera.setDisplayOrientation(90);
            camera.setPreviewCallback(this);
            startPreview();
        } catch (RuntimeException e) {
            ToastUtil.showToast(this, R.string.act_no_camera);
            finish();
        }
    }

    private void startPreview() {
        // Both the camera and the surface are needed, and the later of the two to arrive starts
        // the preview.
        if (camera == null || holder == null) {
            return;
        }
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (java.io.IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        holder = surfaceHolder;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // The holder is cleared so a later openCamera does not attach the preview to a destroyed
        // surface.
        holder = null;
    }

    /** Each NV21 preview frame's luminance plane is searched for a QR code; the first one found is returned. */
    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        // Frames can still arrive after a successful decode, before the activity is gone, and they
        // are ignored here.
        if (isFinishing()) {
            return;
        }
        Camera.Size size = cam.getParameters().getPreviewSize();
        try {
            String text = reader.decode(new BinaryBitmap(new HybridBinarizer(new PlanarYUVLuminanceSource(
                    data, size.width, size.height, 0, 0, size.width, size.height, false)))).getText();
            setResult(RESULT_OK, new Intent().putExtra("scanresult", text));
            // Only the first decoded code is returned; the activity closes right after.
            finish();
        } catch (ReaderException e) {
            // no readable code in this frame, wait for the next one
        } finally {
            reader.reset();
        }
    }
}
