/*
 * Shows a help page bundled in the assets in a WebView, Chinese for zh-CN locales and English
 * otherwise, under a custom action bar. The bar's left button and the hardware back key both step
 * back through page history and close the activity only when no history is left.
 */
package com.jaldezo.monitor.activity;

import android.app.ActionBar;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.jaldezo.goolink.R;

import java.util.Locale;

public class HelpActivity extends BaseActivity {

    private WebView contentWebView = null;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.kHelp);
        setContentView(R.layout.help_layout);
		
		// The custom view must be set here, before initActionBar looks up its buttons and title.
		getActionBar().setCustomView(R.layout.frame_action_bar);
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM); 
		getActionBar().setDisplayShowCustomEnabled(true);
		
        initActionBar();
        initWebView();
	}
	
    private void initActionBar() {
    	ImageButton btn_action_left = (ImageButton) getActionBar().getCustomView().findViewById(R.id.action_left_bto);
    	btn_action_left.setImageResource(R.drawable.back_selector);
    	btn_action_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

		        if(contentWebView.canGoBack()) {
		        	contentWebView.goBack();
		        }
		        else {
		        	finish();
		        }
			}
		});
		
    	ImageButton btn_action_right = 
    			(ImageButton)getActionBar().getCustomView().findViewById(R.id.action_right_bto);
    	// Only the left button is used, so the right one is hidden.
    	btn_action_right.setVisibility(View.GONE);
		
    	TextView tv_title = 
    			(TextView)getActionBar().getCustomView().findViewById(R.id.action_title_text);
    	tv_title.setText(getTitle());   	
    }

	private void initWebView() {
		contentWebView = (WebView) findViewById(R.id.version_info_webview);
		// Transparent, so the layout background shows through the page.
		contentWebView.setBackgroundColor(Color.TRANSPARENT);
		
		if(isCN()) {
			contentWebView.loadUrl("file:///android_asset/help_cn.html");
		}
		else {
			contentWebView.loadUrl("file:///android_asset/help_en.html");
		}

        // Returning false lets the WebView load tapped links itself rather than passing them to
        // another app.
        contentWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
            	return false;
            }
        });
	}

    /**
     * The language must end in "zh" and the country must be "cn" ignoring case, so zh_CN gives
     * true and zh_TW gives false, which shows the English page.
     */
    private boolean isCN() {
        Locale locale = getResources().getConfiguration().locale;

        if (locale.getLanguage().endsWith("zh")) {
            String country = locale.getCountry().toLowerCase();

            if ("cn".equals(country)) {
               return true;
            }
        }

        return false;
    }
    
    private boolean isZh() {
        Locale locale = getResources().getConfiguration().locale;

        return locale.getLanguage().endsWith("zh");
    }
    
    /**
     * The back key is consumed when the page has history; otherwise, and for every other key, the
     * default handling decides.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean result = true;

        if ((keyCode == KeyEvent.KEYCODE_BACK) && contentWebView.canGoBack()) {
        	contentWebView.goBack();
        }
        else {
            result = super.onKeyDown(keyCode, event);
        }

        return result;
    }
    
}
