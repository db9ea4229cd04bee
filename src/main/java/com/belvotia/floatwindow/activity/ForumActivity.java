/*
 * Shows the forum web page in a WebView under a titled header, with JavaScript on and every link
 * opened inside the same view. The back key walks back through page history before it leaves the
 * screen, and destroying the activity clears web storage and tears the view down.
 */
package com.belvotia.floatwindow.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.belvotia.util.Util;

public class ForumActivity extends FatherActivity {

	private TextView mTextTile;
	private WebView mWebView;
	private WebSettings mSettings;
	private String mUrl = "http://bbs.forum.example";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(Util.getResID(this, "float_window_forumactivity",
				"layout"));

		mTextTile = (TextView) this.findViewById(Util.getResID(this,
				"float_window_title_text_msg", "id"));
		mTextTile.setText(Util.getResID(this, "float_window_forum", "string"));

		mWebView = (WebView) findViewById(Util.getResID(this,
				"float_window_webview_forum", "id"));
		mSettings = mWebView.getSettings();
		mSettings.setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the link here and returning true keeps navigation in this WebView rather
				// than passing it to an outside browser.
				view.loadUrl(url);
				return true;
			}
		});
		mWebView.loadUrl(mUrl);
	} 

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
			mWebView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// WebStorage is a process-wide singleton, so this clears stored web data for every origin,
		// not just this page.
		WebStorage.getInstance().deleteAllData();
		mWebView.stopLoading();
		mWebView.destroy();
	}
}
