/*
 * Shows the panel opened from the floating button. onCreate inflates the layout, finds eight entry
 * layouts and six image views by resource name, builds one click listener and attaches it to every
 * entry layout. Most entries start an activity directly. The forum entry instead fetches the
 * user's real-name record on a worker thread and messages handler, which opens RealName or
 * RealNameSure. Dismissing the dialog reports back through the registered KeyBackListener.
 */
package com.belvotia.floatwindow.util;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.belvotia.activity_393.RealName;
import com.belvotia.activity_393.RealNameSure;
import com.belvotia.floatwindow.activity.AccountCenterActivity;
import com.belvotia.floatwindow.activity.GiftActivity;
import com.belvotia.floatwindow.activity.MoreGamesActivity;
import com.belvotia.floatwindow.activity.PlatformCoinActivity;
import com.belvotia.floatwindow.activity.ServiceActivity;
import com.belvotia.floatwindow.activity.ShareActivity;
import com.belvotia.floatwindow.net.HttpUtil;
import com.belvotia.util.Conet;
import com.belvotia.util.Util;

import org.apache.commons.httpclient.NameValuePair;
import org.json.JSONObject;

/**
 * 点击悬浮按钮出现的Dialog
 * 
 */
public class MyDialog extends Dialog {

	/**
	 * Set through addCallBack and may stay null; dismiss reports to it.
	 */
	private FloatView.KeyBackListener mKeyBackListener;
	/**
	 * One listener shared by all eight entry layouts, branching on the clicked view's id.
	 */
	private View.OnClickListener mListener;
	Context mContext;
	private View mLayoutGift, mLayoutForum, mLayoutService, mLayoutScreenShot,
	mLayoutCode, mLayoutMoreGames, mLayoutAccountCenter, mLayoutClose;
	private ImageView mBtnClose, mBtnForum, mBtnService, mBtnMoreGames, mBtnCode,
	mBtnGift;

	public MyDialog(Context context, int theme) {
		super(context, theme);
		mContext = context;
	}

	public MyDialog(Context context) {
		super(context);
		mContext = context;
	}

	/**
	 * Built with the no-argument constructor, so it runs on the looper of the thread that creates
	 * the dialog. The forum worker thread sends what 1 or 22 here so activities start on that
	 * looper. Other codes are ignored.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// 添加实名认证
				Intent intent = new Intent(mContext, RealName.class);
				mContext.startActivity(intent);
				break;
			case 22:
				// 转入实名认证页面
				Intent intent3 = new Intent(mContext, RealNameSure.class);
				mContext.startActivity(intent3);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Every id below is resolved by name at runtime. If the layout lacks an entry id,
		// findViewById returns null and the matching setOnClickListener call below throws.
		setContentView(Util.getResID(mContext, "float_window_dialogactivity",
				"layout"));
		mLayoutGift = findViewById(Util.getResID(mContext,
				"float_window_layout_gift", "id"));
		mLayoutForum = findViewById(Util.getResID(mContext,
				"float_window_layout_forum", "id"));
		mLayoutService = findViewById(Util.getResID(mContext,
				"float_window_layout_custom_service", "id"));
		mLayoutScreenShot = findViewById(Util.getResID(mContext,
				"float_window_layout_screen_shot", "id"));
		mLayoutCode = findViewById(Util.getResID(mContext,
				"float_window_layout_share", "id"));
		mLayoutMoreGames = findViewById(Util.getResID(mContext,
				"float_window_layout_more_games", "id"));
		mLayoutAccountCenter = findViewById(Util.getResID(mContext,
				"float_window_layout_account_center", "id"));
		mLayoutClose = findViewById(Util.getResID(mContext,
				"float_window_layout_close", "id"));
		mBtnClose = (ImageView) findViewById(Util.getResID(mContext,
				"float_window_float_close", "id"));
		mBtnForum = (ImageView) findViewById(Util.getResID(mContext,
				"float_window_float_forum_image", "id"));
		mBtnService = (ImageView) findViewById(Util.getResID(mContext,
				"float_window_float_custom_service_image", "id"));
		mBtnMoreGames = (ImageView) findViewById(Util.getResID(mContext,
				"float_window_float_more_games_image", "id"));
		mBtnCode = (ImageView) findViewById(Util.getResID(mContext,
				"float_window_float_share_image", "id"));
		mBtnGift = (ImageView) findViewById(Util.getResID(mContext,
				"float_window_float_gift_image", "id"));
		// Must run before the listener is attached; attaching earlier would register null and
		// leave the entries unresponsive.
		initListener();
		mLayoutGift.setOnClickListener(mListener);
		mLayoutForum.setOnClickListener(mListener);
		mLayoutService.setOnClickListener(mListener);
		mLayoutScreenShot.setOnClickListener(mListener);
		mLayoutMoreGames.setOnClickListener(mListener);
		mLayoutCode.setOnClickListener(mListener);
		mLayoutAccountCenter.setOnClickListener(mListener);
		mLayoutClose.setOnClickListener(mListener);
	}

	private void initListener() {
		mListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ids are resolved again on every click and compared in order. An id matching no
				// branch does nothing.
				int _id = v.getId();
				if (_id == Util.getResID(mContext, "float_window_layout_forum",
						"id")) {// 添加实名认证or转入实名认证
					// The request runs on a new thread because Android forbids network calls on
					// the main thread. Results reach the UI only through handler.
					new Thread() {
						@Override
						public void run() {
							super.run();
							try {
								NameValuePair[] _pairs = { new NameValuePair(
										"uid", Conet.uid) };
								String _data = HttpUtil.getData(
										Conet.getrealnameSure, _pairs);
								System.out.println("进入身份证验证接口："
										+ _data.toString());
								// getString throws if either key is missing, which lands in the
								// catch below.
								JSONObject jsonObject = new JSONObject(_data);
								String id_card = jsonObject
										.getString("id_card");
								String realname = jsonObject
										.getString("realname");
								// If both fields equal "boom", it sends what 1 for RealName. Any
								// other pair is stored and sends what 22 for RealNameSure.
								if ((id_card.equals("boom") && realname
										.equals("boom"))
										|| (id_card == "boom" && realname == "boom")) {
									Message message = Message.obtain();
									message.what = 1;
									handler.sendMessage(message);
								} else {
									// Conet's static fields are written before the message is
									// sent, so they are set when the handler runs.
									Conet.realName_ = realname;
									Conet.realName2_ = id_card;
									Message message = Message.obtain();
									message.what = 22;
									handler.sendMessage(message);
								}
							} catch (Exception ex) {
								ex.printStackTrace();
								// Any failure, from the request, a null response or JSON parsing,
								// falls back to what 1, the same as the "boom" case.
								handler.sendEmptyMessage(1);
							}
						}
					}.start();
				} else if (_id == Util.getResID(mContext,
						"float_window_layout_custom_service", "id")) {// 客服
					Intent intent = new Intent(mContext, ServiceActivity.class);
					mContext.startActivity(intent);
				} else if (_id == Util.getResID(mContext,
						"float_window_layout_more_games", "id")) {// 更多游戏界面
					Intent intent = new Intent(mContext, MoreGamesActivity.class);
					mContext.startActivity(intent);
				} else if (_id == Util.getResID(mContext,
						"float_window_layout_share", "id")) {// 分享有惊喜
					Intent intent = new Intent(mContext, ShareActivity.class);
					mContext.startActivity(intent);
				} else if (_id == Util.getResID(mContext,
						"float_window_layout_gift", "id")) {// 礼包
					Intent intent = new Intent(mContext,GiftActivity.class);
					mContext.startActivity(intent);
				} else if (_id == Util.getResID(mContext,
						"float_window_layout_screen_shot", "id")) {// 平台币界面
					Intent intent = new Intent(mContext,PlatformCoinActivity.class);
					mContext.startActivity(intent);
				} else if (_id == Util
						.getResID(mContext,
								"float_window_layout_account_center", "id")) {// 个人中心
					Intent intent = new Intent(mContext,
							AccountCenterActivity.class);
					mContext.startActivity(intent);
				} else if (_id == Util.getResID(mContext,
						"float_window_layout_close", "id")) {// 关闭
					// Goes through the overridden dismiss, so the KeyBackListener is told too.
					dismiss();
				}
			}
		};
	}

	/**
	 * Keeps a single listener; a later call replaces the earlier one.
	 */
	public void addCallBack(FloatView.KeyBackListener pKeyBackListener) {
		mKeyBackListener = pKeyBackListener;
	}

	/**
	 * Closes the dialog first, then reports true to the listener if one is registered. This runs
	 * on every dismiss call, not only from the close entry.
	 */
	@Override
	public void dismiss() {
		super.dismiss();
		if (mKeyBackListener != null)
			mKeyBackListener.onClickBack(true);
	}

}
