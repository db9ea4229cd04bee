/*
 * Shows the customer-service web page in a WebView, reusing the more-games layout with its own
 * title.
 */
package com.belvotia.floatwindow.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.belvotia.util.Util;

/**
 * 客服页面
 */
public class ServiceActivity extends FatherActivity {

	private TextView mTextTile;
	private WebView mWebView;
	private String mUrl = "http://api.platform.example/kefu/index";

	@Override
	@SuppressLint("SetJavaScriptEnabled")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(Util.getResID(this, "float_window_moreactivity", "layout"));
		mTextTile = (TextView) findViewById(Util.getResID(this, "float_window_title_text_msg", "id"));
		// The title is set from a string resource id looked up by name.
		mTextTile.setText(Util.getResID(this, "float_window_custom_service", "string"));

		mWebView = (WebView) findViewById(Util.getResID(this, "float_window_webview_more", "id"));
		mWebView.getSettings().setJavaScriptEnabled(true);
		// Every link is loaded in the same WebView, so navigation never leaves the activity.
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		mWebView.loadUrl(mUrl);
	}
}
