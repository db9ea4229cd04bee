/*
 * Static helpers for a game activity, sharing state through fields here and in Conet. Two
 * main-dialog paths exist: startMain_sdk shows the main dialog, first showing a notice dialog when
 * the game info asks for one. getMobileIP fetches the public IP on a background thread, stores it
 * in ip and Conet.ip_imei, and signals hande. WelcomePopWindow shows a welcome popup that dims the
 * activity and closes itself after five seconds. dialogShow and dialogDismiss must be called in
 * pairs on the shared dialog field.
 */
package com.belvotia.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.belvotia.activity_393.MainPagerActivityDialog;
import com.belvotia.bean.IPBean;
import com.belvotia.view.Ledi_dialog;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Scanner;

public class UtilOthers {
	/**
	 * Set by the first initPopuptWindow call and never reset to null here, so every later
	 * WelcomePopWindow call only dismisses this popup.
	 */
	private static PopupWindow mPopupWindow;
	/**
	 * Written by the getMobileIP thread and read by hande; stays null until a non-empty response
	 * has been parsed.
	 */
	static IPBean ip;

	/**
	 * A no-argument Handler binds to the Looper of the thread that creates it, here the thread
	 * that first loads this class.
	 */
	static Handler hande = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// the lookup may have returned nothing
			if (ip == null) {
				return;
			}
			System.out.println("3333--ip:" + ip.getIp());
			Conet.ip_imei = ip.getIp();
		}
	};
/**显示盒子的方法
 * @param activity
 */
public   static void startMain_sdk(final Activity activity) {
	 // Built before any branch so the notice button's listener can open it after closing the
	 // notice.
	 final MainPagerActivityDialog dialog = new MainPagerActivityDialog(activity,
			 Util.getResID(activity, "ledi_myDialogTheme", "style"));
	dialog.setCanceledOnTouchOutside(true);
	
	// With notice status 1 the main dialog opens only from the notice button; otherwise, including
	// when gameInfor is null, it opens at once.
	if (Conet.gameInfor != null&&Conet.gameInfor.getNoticeStatus()==1) {
		 final Ledi_dialog log_dialog=new Ledi_dialog(activity,Util.getResID(activity, "ledi_dialog_fullscrean", "style"));
			log_dialog.show();
			Button btn=(Button) log_dialog.findViewById(Util.getResID(activity, "c1wan_log_dialog_btn", "id"));
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					log_dialog.dismiss();
					dialog.show();
				}
			});
		}else{
			dialog.show();
		}
	
	
}
	/**
	 * Caches the telephony device ID in Conet.imei2 and returns that same value.
	 */
	public static String InitImei(Context context) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		Conet.imei2 = tm.getDeviceId();
		return Conet.imei2;

	}
	/**
	 * Loading dialog shared by dialogShow and dialogDismiss.
	 */
	public static Dialog dialog;
	/**
	 * 获取用户的ip地址
	 */
	public static void getMobileIP() {
		// Network I/O runs on its own thread; the result reaches Conet.ip_imei directly and again
		// through hande.
		new Thread() {
			@SuppressLint("NewApi") public void run() {
				super.run();
				URL url = null;
				HttpURLConnection urlConnection = null;
				try {
					url = new URL("http://ip.chinaz.com/getip.aspx");
					urlConnection = (HttpURLConnection) url.openConnection();
					InputStream in = new BufferedInputStream(
							urlConnection.getInputStream());
					String result = readInStream(in);
					// An empty body skips parsing and leaves ip as it was, but the handler is
					// still signalled.
					if (!result.isEmpty()) {
						ip = new Gson().fromJson(result, IPBean.class);
						Conet.ip_imei = ip.getIp();
					}
					// Skipped when an IOException is thrown before it, so hande then gets no
					// message.
					hande.sendEmptyMessage(0);
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					urlConnection.disconnect(); // 释放连接
				}
			}

			private String readInStream(InputStream in) {
				// With the start-of-input delimiter the single token is the whole stream; an empty
				// stream has no token, giving "".
				Scanner s = new Scanner(in).useDelimiter("\\A");
				return s.hasNext() ? s.next() : "";
			}
		}.start();

	}
	/**
	 * 登录的动画效果
	 * 
	 * @param activity
	 */
	
	public static void WelcomePopWindow(Activity activity) {
		// A second call while mPopupWindow is set closes it instead of building a new one.
		if (mPopupWindow != null) {
			mPopupWindow.dismiss();
		} else {
			initPopuptWindow(activity);
		}
	}
	
	private static void initPopuptWindow(final Activity activity) {
		LayoutInflater inflater = LayoutInflater.from(activity);
		LinearLayout contentView = (LinearLayout) inflater.inflate(
				Util.getResID(activity, "ledi_welcom", "layout"), null);
		TextView text = (TextView) contentView
				.findViewById(Util.getResID(activity, "ledi_welcomeaccount", "id"));
		text.setText(Conet.userName);
		// This attributes object is kept so the dismiss listener can restore the alpha on the same
		// window.
		final WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		// Dims the activity window to 30% opacity behind the welcome popup, until it closes.
		lp.alpha = 0.3f;
		activity.getWindow().setAttributes(lp);

		// The true focusable flag lets the popup take key events, so back can close it.
		mPopupWindow = new PopupWindow(contentView,
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, true);
		mPopupWindow.setTouchable(true);
		mPopupWindow.setOutsideTouchable(true); // 可以点击外部关闭
		mPopupWindow.getContentView().setFocusableInTouchMode(true);
		mPopupWindow.getContentView().setFocusable(true); // 点击back键时可关闭窗口
		// Runs for every way the popup closes: timeout, outside tap, back or a toggle call.
		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				lp.alpha = 1f;
				activity.getWindow().setAttributes(lp);
			}
		});

		mPopupWindow.showAtLocation(contentView, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 100, 100);
		new Thread() {
			public void run() {
				super.run();
				try {
					// Auto-closes after 5 s, on the UI thread. The isShowing check skips a window
					// already closed by a tap, back or a toggle call.
					sleep(5000L);
					activity.runOnUiThread(new Runnable() {
						public void run() {
							if (mPopupWindow != null && mPopupWindow.isShowing()) {
								mPopupWindow.dismiss();
							}
						}
					});
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			};
		}.start();
	}

	/**
	 * 登录不使用盒子--显示用户的登录信息动画
	 */
	@SuppressLint("ShowToast") public static void LoginToast(final Activity activity) {
		// Same welcome layout as the popup, shown as a long toast instead, with no dimming and no
		// stored reference.
		LayoutInflater inflater = activity.getLayoutInflater();
		View layout = inflater.inflate(
				Util.getResID(activity, "ledi_welcom", "layout"), null);

		Toast toast = new Toast(activity);
		TextView text = (TextView) layout
				.findViewById(Util.getResID(activity, "ledi_welcomeaccount", "id"));
		text.setText(Conet.userName);

		toast.setGravity(Gravity.TOP, 0, 10);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(layout);
		toast.show();
	}
	
	/**
	 * @param mActivity
	 *Dialog效果
	 */
	public static  void  dialogShow(Activity mActivity){
		// Each call builds a new dialog and overwrites the field, so an earlier one still showing
		// can no longer be closed by dialogDismiss.
		dialog = new Dialog(mActivity,
				Util.getResID(mActivity, "ledi_myDialogTheme", "style"));
		dialog.setContentView(Util
				.getResID(mActivity, "ledi_load_dialog", "layout"));
		dialog.getWindow().setGravity(Gravity.CENTER);
		dialog.show();
	}
	/**
	 *Dialog效果
	 */
	public static  void  dialogDismiss(){
		// Guards calls made before any dialogShow.
		if (dialog != null) {
			dialog.dismiss();
		}
	}
	//字符串转Unicode
    public static String string2Unicode(String string) {

        StringBuffer unicode = new StringBuffer();

        for (int i = 0; i < string.length(); i++) {

            // 取出每一个字符
            char c = string.charAt(i);

            // 转换为unicode
            unicode.append(String.format("\\u%04x", (int) c));
        }

        return unicode.toString();
    }

}
