/*
 * Turns the typed network name and password into a Wi-Fi join QR code and shows it as a bitmap.
 * onCreate wires the action bar's back button and the generate button to onClick, and fills the
 * name field with the network the phone is on. onClick tells the two buttons apart by id, builds
 * the WIFI: text through escape, encodes it with ZXing and paints the resulting matrix into the
 * image view.
 */
package com.jaldezo.monitor.activity;

import android.app.ActionBar;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.jaldezo.goolink.R;
import com.jaldezo.monitor.util.ToastUtil;

/**
 * Shows the typed Wi-Fi name and password as a QR code (standard "WIFI:" form) for a camera to
 * read and join that network.
 */
public class WifiConfigActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The side in pixels of both the ZXing matrix and the bitmap, so the pixel array holds 480 *
     * 480 = 230400 ints.
     */
    private static final int QR_SIZE = 480;
    private EditText et_ssid, et_pwd;
    private ImageView iv_qr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_config);
        getActionBar().setCustomView(R.layout.frame_action_bar);
        getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        View bar = getActionBar().getCustomView();
        ((TextView) bar.findViewById(R.id.action_title_text)).setText(R.string.act_wifi_qr_title);
        bar.findViewById(R.id.action_right_bto).setVisibility(View.INVISIBLE);
        ((ImageButton) bar.findViewById(R.id.action_left_bto)).setImageResource(R.drawable.back_selector);
        bar.findViewById(R.id.action_left_bto).setOnClickListener(this);

        et_ssid = (EditText) findViewById(R.id.et_wifi_ssid);
        et_pwd = (EditText) findViewById(R.id.et_wifi_pwd);
        iv_qr = (ImageView) findViewById(R.id.iv_wifi_qr);
        findViewById(R.id.btn_wifi_qr).setOnClickListener(this);
        // The phone's current network is offered as the name.
        WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifi != null && wifi.getConnectionInfo() != null && wifi.getConnectionInfo().getSSID() != null) {
            // Android reports a UTF-8 name wrapped in double quotes, so the quotes are stripped.
            // UNKNOWN_SSID is replaced by "" so the field stays empty when no network is known.
            et_ssid.setText(wifi.getConnectionInfo().getSSID().replace("\"", "").replace(WifiManager.UNKNOWN_SSID, ""));
        }
    }

    @Override
    public void onClick(View v) {
        // Only two views send clicks here, so anything other than the generate button is the back
        // button, which closes the page.
        if (v.getId() != R.id.btn_wifi_qr) {
            finish();
            return;
        }
        String ssid = et_ssid.getText().toString();
        // With no name no code is built, and any earlier code stays on screen.
        if (ssid.length() == 0) {
            ToastUtil.showToast(this, R.string.act_wifi_ssid_empty);
            return;
        }
        String pwd = et_pwd.getText().toString();
        // An empty password gives type nopass, any other gives WPA. For example, name "Home;1"
        // with no password gives "WIFI:S:Home\;1;T:nopass;P:;;".
        String text = "WIFI:S:" + escape(ssid) + ";T:" + (pwd.length() == 0 ? "nopass" : "WPA")
                + ";P:" + escape(pwd) + ";;";
        try {
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE);
            int[] pixels = new int[QR_SIZE * QR_SIZE];
            for (int y = 0; y < QR_SIZE; y++) {
                for (int x = 0; x < QR_SIZE; x++) {
                    // BitMatrix.get takes column then row, while the pixel array is filled row by
                    // row at y * QR_SIZE + x.
                    pixels[y * QR_SIZE + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            // Only black and white are used, so RGB_565 holds every pixel exactly.
            iv_qr.setImageBitmap(Bitmap.createBitmap(pixels, QR_SIZE, QR_SIZE, Bitmap.Config.RGB_565));
        } catch (WriterException e) {
            // When encoding fails, a toast is shown and the previous image is left as it was.
            ToastUtil.showToast(this, R.string.kFail);
        }
    }

    private static String escape(String s) {
        // Each backslash, semicolon, comma, colon or double quote gets a backslash put before it,
        // so "a:b" becomes "a\:b". In the replacement, the escaped backslash is literal and $1 is
        // the matched character.
        return s.replaceAll("([\\\\;,:\"])", "\\\\$1");
    }
}
