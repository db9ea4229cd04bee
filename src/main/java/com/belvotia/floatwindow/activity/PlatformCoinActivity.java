/*
 * Shows a recharge screen whose web view loads a support page and keeps any followed links inside
 * that view. updateByMoney picks a discount from the rebate list for an entered amount, updates
 * the discount and amount labels, and rounds the amount to pay up. EditTextWatcher cleans the
 * amount field by removing zero values and leading zeros, caps the value at 10000 with a toast,
 * and calls updateByMoney on each change. Both assume the label fields, the edit field and the
 * list they read are non-null.
 */
package com.belvotia.floatwindow.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.belvotia.floatwindow.util.Rebate;
import com.belvotia.util.Conet;
import com.belvotia.util.Util;

import java.util.ArrayList;

/**
 * 平台充值页面
 */
public class PlatformCoinActivity extends FatherActivity {

	Context			mContext;

	public static int	HANDLER_PLATFORMCOIN			= 1;
	public static int	HANDLER_PLATFORMCOIN_PAY_EPAY	= 2;
	public static int	HANDLER_PLATFORMCOIN_PAY_ZFBPAY	= 3;
	public static int	HANDLER_PLATFORMCOIN_PAY_CFTPAY	= 4;
	public static int	HANDLER_PLATFORMCOIN_PAY_WXPAY	= 5;

	private EditText	mEditRechargeCountElse;
	private TextView	mTextTile;
	private TextView	mTextRechargeHint;
	private TextView	mTextAfterRecharge;
	private TextView	mTextDiscount;
	private TextView	mTextRechargeMoney;
	private ArrayList<Rebate> mRebateList;
	private WebView webview;
	
	/**
	 * This is the payment multiplier, where 1 means no discount; mMoney holds the amount to pay
	 * and mPerMoney the amount entered.
	 */
	private float mReDiscount = 1f;
	private int mMoney = 0;
	private int mPerMoney = 0;

	@SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(Util.getResID(this,
				"float_window_platformcoinactivity", "layout"));
		mTextTile = (TextView) this.findViewById(Util.getResID(this,
				"float_window_title_text_msg", "id"));
		mTextTile.setText(Util.getResID(this, "float_window_recharge",
				"string"));

		webview = (WebView) findViewById(Util.getResID(this,
				"kefu_", "id"));

		webview.getSettings().setJavaScriptEnabled(true);

		webview.loadUrl("http://api.platform.example/kefu/rengong");

		webview.setWebViewClient(new HelloWebViewClient());
	}

	/**
	 * 根据输入金额修改相关信息
	 */
	private void updateByMoney(int money) {
		mPerMoney = money;
		// Rebates are tried in list order and the first one that does not return -1 wins; a null
		// entry stops the search and keeps the previous discount.
		if(mRebateList != null && mRebateList.size() != 0) {
			for(int i = 0; i < mRebateList.size(); i++) {
				Rebate rebate = mRebateList.get(i);
				if(rebate == null)
					break;
				int _rebate = rebate.getRebate(mPerMoney);
				if(_rebate == -1) {
					// The discount resets to 1 only when the last entry also fails, so an empty or
					// null list keeps whatever the previous call left.
					if(i == mRebateList.size() -1)
						mReDiscount = 1f;
					continue;
				}
				// A rebate of 85 gives 0.85, which the labels below show as 8.5.
				mReDiscount = (float)_rebate/100;
				break;
			}
		}
		mTextDiscount.setText(mReDiscount * 10+ "");
		mTextRechargeHint.setText(mReDiscount * 10+ "");
		// 刷新游戏币数
		if (Conet.gameInfor != null) {
			mTextAfterRecharge.setText(mPerMoney + "");
		}
		//上取整
		mMoney = (int)Math.ceil(money * mReDiscount);
	}
	private void showCustomToast() 
	{ 
		LayoutInflater inflater = getLayoutInflater(); 
		View layout = inflater.inflate( 
		Util.getResID(this,"float_window_platform_toast", "layout"), 
			null); 
		Toast toast = new Toast(getApplicationContext()); 
		toast.setDuration(Toast.LENGTH_LONG); 
		toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0); 
		toast.setView(layout); 
		toast.show(); 
	} 
	/**
	 * 输入文本限制
	 */
	class EditTextWatcher implements TextWatcher {
		private CharSequence	temp;
		private int				editStart;
		private int				editEnd;

		@Override
		public void afterTextChanged(Editable s) {

			String text = s.toString();
			int len = s.toString().length();

			// Any value that parses to zero, such as "0" or "00", empties the field;
			// Integer.parseInt throws on non-digit text or on values beyond int range.
			if ((len == 1 && text.equals("0")) || (!text.equals("") && Integer.parseInt(text) == 0)) {
				s.clear();
				mEditRechargeCountElse.setText(s);
			} else if (!text.equals("") && text.substring(0, 1).equals("0")) {
				s.delete(0, 1);
				mEditRechargeCountElse.setText(s);
			}

			editStart = mEditRechargeCountElse.getSelectionStart();
			editEnd = mEditRechargeCountElse.getSelectionEnd();
			// Above 10000, the character before the cursor is removed: typing 1 after 1000 gives
			// 10001, which reverts to 1000 before the toast shows.
			if(!text.equals("") && Integer.parseInt(text) > 10000) {
				s.delete(editStart - 1, editEnd); 
				mEditRechargeCountElse.setText(s); 
				mEditRechargeCountElse.setSelection(editStart);
				showCustomToast();
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			temp = s;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Each change recomputes the discount for the new value, counting empty input as 0,
			// then shows the amount to pay from updateByMoney.
			String _str = s.toString().trim();

			if (!"".equalsIgnoreCase(_str)) {
				updateByMoney(Integer.parseInt(_str));
			} else {
				updateByMoney(0);
			}
			mTextRechargeMoney.setText(mMoney + "");
		}
	}

	private class HelloWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true after loading here keeps every followed link inside this WebView.
			view.loadUrl(url);
			return true;
		}
	}
}
