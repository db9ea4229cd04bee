/*
 * Shows the platform's more-games page in a WebView with JavaScript turned on. Links ending in
 * .apk become background downloads through DownloaderService, and other links open in the same
 * view.
 */
package com.belvotia.floatwindow.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.belvotia.floatwindow.service.DownloaderService;
import com.belvotia.floatwindow.util.Const;
import com.belvotia.util.Conet;
import com.belvotia.util.Util;

import java.io.File;

/**
 * 更多游戏页面，点击apk链接后台下载
 */
public class MoreGamesActivity extends FatherActivity {

	private TextView mTextTile;
	private WebView mWebView;
	/**
	 * Built when the activity object is constructed, so Conet.gid must already be set by then.
	 */
	private String mUrl = "http://api.platform.example/game/more?gid=" + Conet.gid;

	@Override
	@SuppressLint("SetJavaScriptEnabled")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(Util.getResID(this, "float_window_moreactivity", "layout"));
		mTextTile = (TextView) findViewById(Util.getResID(this, "float_window_title_text_msg", "id"));
		// setText with an int treats the value as a string resource id.
		mTextTile.setText(Util.getResID(this, "float_window_more_games", "string"));

		mWebView = (WebView) findViewById(Util.getResID(this, "float_window_webview_more", "id"));
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.endsWith(".apk")) {
					// 下载目录，下载器不建目录
					new File(Const.EXTRA_BOOTPATH).mkdirs();
					// The URL goes to the service as the extra url, and the page stays where it
					// is.
					Intent _intent = new Intent(MoreGamesActivity.this, DownloaderService.class);
					_intent.putExtra("url", url);
					startService(_intent);
				} else {
					view.loadUrl(url);
				}
				// Returning true stops the WebView from loading the link itself in both branches.
				return true;
			}
		});
		mWebView.loadUrl(mUrl);
	}
}
