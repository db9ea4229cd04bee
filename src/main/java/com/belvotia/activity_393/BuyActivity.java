package com.belvotia.activity_393;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belvotia.util.Conet;
import com.belvotia.util.Operate;
import com.belvotia.util.Util;

import java.util.Timer;

public class BuyActivity extends Activity {

	private WebView mWebView;
	private long timeout = 10000;
	private String urls;
	private String orderid;
	private Dialog dialog;
	private Handler mHandler = new Handler();
	private Timer timer;
	/**
	 * Set only when the success address is seen; onDestroy reads it to choose between paySuccess
	 * and payFail.
	 */
	private boolean ispaySuccess = false;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Layouts and ids are looked up by name through Util.getResID, not through R constants.
		setContentView(Util.getResID(this, "ledi_g_buy", "layout"));
		Intent intent = getIntent();
		// urls is loaded at the end of onCreate; orderid is only forwarded to the service.
		urls = intent.getStringExtra("url");
		orderid = intent.getStringExtra("orderid");
		// 初始化控件
		mWebView = (WebView) findViewById(Util.getResID(this, "webview", "id"));
		mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		mWebView.getSettings().setSupportZoom(true);
		mWebView.getSettings().setDomStorageEnabled(true);
		mWebView.getSettings().setAllowFileAccess(true);
		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.getSettings().setBuiltInZoomControls(true);
		mWebView.getSettings().setLoadWithOverviewMode(true);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.requestFocus();
		// onPageStarted runs at the start of each navigation, so the success scheme is caught
		// before any content for it loads.
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				if (url.startsWith("payment://success")) {
					// setPackage limits the action to a service inside this app; the intent is
					// kept in a static field of Operate, replacing any earlier one.
					Operate.startServiceIntent = new Intent(
							"com.test.intentservice").setPackage(getPackageName());
					Bundle bundle = new Bundle();
					bundle.putString("orderid", orderid);
					Operate.startServiceIntent
							.putExtras(bundle);
					startService(Operate.startServiceIntent);
					// Set before finish() so that onDestroy reports success rather than failure.
					ispaySuccess = true;
					if (Operate.payCallBack != null) {
						Operate.payCallBack.paySuccess(Conet.uid, Conet.money);
					}
					finish();
				}
			};

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			};
		});
		mWebView.loadUrl(urls);
	}

	@Override
	protected void onDestroy() {
		// onDestroy is where the final outcome is reported. With the flag set it calls paySuccess
		// with Conet.uid and Conet.money, otherwise payFail, each only when a callback is
		// registered.
		if (ispaySuccess) {
			if (Operate.payCallBack != null) {
				Operate.payCallBack.paySuccess(Conet.uid, Conet.money);
			}
		} else {
			if (Operate.payCallBack != null) {
				Operate.payCallBack.payFail("支付失败");
			}
		}
		finish();
		super.onDestroy();
	}

	/**
	 * Each call builds a new Dialog; dialogDismiss only closes the one made most recently.
	 */
	public void dialogShow() {
		dialog = new Dialog(this,
				Util.getResID(this, "ledi_myDialogTheme", "style"));
		dialog.setContentView(Util.getResID(this, "ledi_load_dialog", "layout"));
		Window dialogWindow = dialog.getWindow();
		dialogWindow.setGravity(Gravity.CENTER);

		dialog.show();

	}

	public void dialogDismiss() {
		if (dialog != null)
			dialog.dismiss();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first Back event counts, since repeats are skipped. It notifies the service
		// with the order id but leaves ispaySuccess false, so onDestroy reports failure.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			Operate.startServiceIntent = new Intent("com.test.intentservice").setPackage(getPackageName());
			Bundle bundle = new Bundle();
			bundle.putString("orderid", orderid);
			Operate.startServiceIntent.putExtras(bundle);
			startService(Operate.startServiceIntent);
			finish();
		}

		// Returns true for every key, so default key handling, Back included, never runs here.
		return true;
	}
}
