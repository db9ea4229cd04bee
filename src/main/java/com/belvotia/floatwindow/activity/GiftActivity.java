/*
 * Shows the gift page bundled in the app assets in a WebView and exposes setClipboard to its
 * scripts as the object gift. Links inside the gift asset folder load in place, and any other link
 * goes to the system as a view intent. Back steps through page history first, and destroying the
 * activity clears web storage and the view.
 */
package com.belvotia.floatwindow.activity;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.belvotia.util.Util;

public class GiftActivity extends FatherActivity {

	private TextView mTextTile;
	private WebView mWebView;
	private WebSettings mSettings;
	private String mUrl = "file:///android_asset/float_window_gift/gift.html";

	@Override
	@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(Util.getResID(this, "float_window_moreactivity",
				"layout"));
		mTextTile = (TextView) findViewById(Util.getResID(this,
				"float_window_title_text_msg", "id"));
		mTextTile.setText(Util.getResID(this, "float_window_gift", "string"));

		mWebView = (WebView) findViewById(Util.getResID(this,
				"float_window_webview_more", "id"));
		mSettings = mWebView.getSettings();
		mSettings.setJavaScriptEnabled(true);
		// Page scripts can call gift.setClipboard(text); on newer platforms only methods marked
		// @JavascriptInterface are reachable this way.
		mWebView.addJavascriptInterface(this, "gift");
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url != null && url.startsWith("file:///android_asset/float_window_gift/")) {
					view.loadUrl(url);
				} else if (url != null) {
					try {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					} catch (ActivityNotFoundException e) {
						// If no app can handle the link, the failure is only logged and the page
						// stays where it is.
						e.printStackTrace();
					}
				}
				return true;
			}
		});
		mWebView.loadUrl(mUrl);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
			mWebView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@JavascriptInterface
	public void setClipboard(String text) {
		ClipboardManager clipboard = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setText(text);
		// The toast confirms the copy using a string resource looked up by name.
		Toast.makeText(this, Util.getResID(this, "float_window_txt_gift_code_copy", "string"), Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		WebStorage.getInstance().deleteAllData();
		mWebView.stopLoading();
		mWebView.destroy();
	}
}
