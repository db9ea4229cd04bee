/*
 * Static bridge between the AFSDK host and the Operate SDK. androidOnCreate takes the host
 * context, initializes Operate and registers focus and pause hooks, while globalInit registers the
 * login, session, switch, quit, user-center, charge and enter-game entry points. At login, Operate
 * calls back loginReback with a session and uid, which posts TRY_ENTER_GAME. doTryEnterGame then
 * validates the session with the server and on success stores the uid, shows the float view and
 * reports CALLBACK_LOGIN_SUCCESS. State lives in static fields, and androidOnCreate must run first
 * because every other method uses mContext and casts it to Activity.
 */
package com.zenvenor.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.zenvenor.library.AFSDK;
import com.zenvenor.library.Const;
import com.zenvenor.library.HttpUtil;
import com.belvotia.util.CallbackListener;
import com.belvotia.util.LoadPayCallBackLinstener;
import com.belvotia.util.Operate;
import com.belvotia.util.PayCallBack;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

public class SDK {
	/**
	 * Set only in androidOnCreate; used as an Activity by login, float view, payment and quit
	 * calls.
	 */
	private static Context mContext = null;
	private static String mSession = null;
	/**
	 * mSession and mUid are set only by loginReback and sent with each session check.
	 */
	private static String mUid = null;
	/**
	 * Message codes for handler; each case runs on the main looper.
	 */
	private static final int LOGIN = 1000;
	private static final int TRY_ENTER_GAME = 1001;
	private static final int SHOW_FLOAT = 1002;
	private static final int HIDE_FLOAT = 1003;
	/**
	 * log() writes only when this is true, and nothing in this class sets it.
	 */
	private static boolean debug = false;
	private static boolean mLogined = false;
	
	public static void androidOnCreate() {
		mContext = AFSDK.getInstance().getContext();
		doInit();
		// Each registration pairs a host function name with the name of a static method here,
		// given as a string.
		AFSDK.getInstance().registerFunction("Fun_Android_Get_Focus", "androidGetFocus");
		AFSDK.getInstance().registerFunction("Fun_Android_On_Pause", "androidOnPause");
	}
	
	public static void androidGetFocus() {
		// The float view is shown only once a uid has come back from login.
		if (mUid == null || mUid.equals("")) {
			return;
		}
		log("androidGetFocus");
		Operate.showFloatView((Activity)mContext, 0, 200, false);
	}
	public static void androidOnPause() {
		if (mUid == null || mUid.equals("")) {
			return;
		}
		log("androidOnPause");
		Operate.destoryFloatView(mContext);
	}
	
	public static void globalInit() {
		AFSDK.getInstance().registerFunction("Fun_Login", "SDK_Login");
		AFSDK.getInstance().registerFunction("Fun_CheckSession", "SDK_CheckSession");
		AFSDK.getInstance().registerFunction("Fun_SwitchAccount", "SDK_SwitchAccount");
		AFSDK.getInstance().registerFunction("Fun_QuitDialog", "SDK_QuitDialog");
		AFSDK.getInstance().registerFunction("Fun_EnterUserCenter", "SDK_EnterUserCenter");
		AFSDK.getInstance().registerFunction("Fun_Charge", "SDK_ChargeCoin");
		AFSDK.getInstance().registerFunction("Fun_OnEnterGame", "SDK_OnEnterGame");
	}
	
	private static String getPackageName() {
		// Returns "" if reading the package name throws, for example before mContext is set.
		String packageName = "";
		try {
			packageName = mContext.getPackageName();
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		return packageName;
	}
	private static void doInit() {
		do44755Init();
	}

	private static void do44755Init() {
		String game_id = AFSDK.getInstance().getValue("Game_Id");
		String package_name = getPackageName();
		String main_activity_name = AFSDK.getInstance().getValue("Main_Activity_Name");
		// Operate.init gets the activity, game id, package and main activity name plus two
		// listeners that turn its events into host messages or handler posts.
		Operate.init((Activity)mContext, game_id, package_name, main_activity_name,
				new CallbackListener() {
					@Override
					public boolean init(boolean success) {
						if (success) {
							AFSDK.getInstance().sendEmptyMessage(Const.CALLBACK_INIT_SUCCESS);
						} else {
							AFSDK.getInstance().sendEmptyMessage(Const.CALLBACK_INIT_FAILED);
						}
						// The return value is fixed at false whatever the init result.
						return false;
					}

					@Override
					public void loginReback(String session, String uid) {
						mSession = session;
						mUid = uid;
						// Posting to handler moves the session check onto the main looper,
						// whatever thread called back.
						handler.sendEmptyMessage(TRY_ENTER_GAME);
					}

					@Override
					public void loginBackKey(boolean back) {
						// When loginBackKey reports false, the login screen reopens after 1000 ms;
						// true leaves it closed.
						if (!back) {
							handler.sendEmptyMessageDelayed(LOGIN, 1000);
						}
						
					}

				}, new LoadPayCallBackLinstener() {
					@Override
					public void isloadBack(boolean back) {
						if (back) {
							// A load-back of true also reopens login after 1000 ms.
							handler.sendEmptyMessageDelayed(LOGIN, 1000);
						}
					}

					@Override
					public void isPayBack(boolean back) {
						if (back) {
							AFSDK.getInstance().ToastMessage("取消充值");
						}
					}
		});
	}
	
	public static void SDK_Login() {
		Operate.startMain((Activity)mContext);
	}
	
	private static void doTryEnterGame() {
		String url = AFSDK.getInstance().getValue("Client_Url");
		RequestParams params = new RequestParams();
		params.put("operation", "CHECK_SESSION");
		params.put("uid", mUid);
		params.put("session_id", mSession);
		HttpUtil.get(url, params, new JsonHttpResponseHandler() {
			public void onSuccess(int statusCode, Header[] headers,
					org.json.JSONObject response) {
				log("!!! onSuccess response = " + response);
				boolean isOK = false;
				try {
					// Login succeeds only if "valid" is the string "true"; a missing key throws,
					// is caught and ends in CALLBACK_LOGIN_FAILED through isOK.
					if (response.getString("valid").equals("true")) {
						mLogined = true;
						handler.sendEmptyMessage(SHOW_FLOAT);
						isOK = true;
						// The host gets the uid before the success message is sent.
						AFSDK.getInstance().setValue("Game_Sdk_Uid", mUid);
						AFSDK.getInstance().sendEmptyMessage(Const.CALLBACK_LOGIN_SUCCESS);
					} 
				} catch(Exception ex) {
					ex.printStackTrace();
				}
				if (!isOK) {
					AFSDK.getInstance().sendEmptyMessage(Const.CALLBACK_LOGIN_FAILED);
				}
			}
			
			// Network or HTTP errors with a JSON error body report login failure.
			public void onFailure(int statusCode, org.apache.http.Header[] headers,
					Throwable throwable, org.json.JSONObject errorResponse) {
				System.out.println("!!! false");
				AFSDK.getInstance().sendEmptyMessage(Const.CALLBACK_LOGIN_FAILED);
			}
		});
	}
	/**
	 * Same server check as doTryEnterGame with an extra pid of "1", but it only reports
	 * CALLBACK_SESSION_VALID or CALLBACK_SESSION_INVALID and changes no login state.
	 */
	public static void SDK_CheckSession() {
		String url = AFSDK.getInstance().getValue("Client_Url");
		RequestParams params = new RequestParams();
		params.put("operation", "CHECK_SESSION");
		params.put("uid", mUid);
		params.put("session_id", mSession);
		params.put("pid", "1");
		HttpUtil.get(url, params, new JsonHttpResponseHandler() {
			public void onSuccess(int statusCode, Header[] headers,
					org.json.JSONObject response) {
				boolean isOK = false;
				try {
					if (response.getString("valid").equals("true")) {
						isOK = true;
						AFSDK.getInstance().sendEmptyMessage(Const.CALLBACK_SESSION_VALID);
					} 
				} catch(Exception ex) {
					ex.printStackTrace();
				}
				if (!isOK) {
					AFSDK.getInstance().sendEmptyMessage(Const.CALLBACK_SESSION_INVALID);
				}
			}
			
			public void onFailure(int statusCode, org.apache.http.Header[] headers,
					Throwable throwable, org.json.JSONObject errorResponse) {
				AFSDK.getInstance().sendEmptyMessage(Const.CALLBACK_SESSION_INVALID);
			}
		});
	}
	public static void SDK_SwitchAccount() {
		// Clears the login flag, hides the float view through handler, blanks both stored uid
		// values on the host, then opens login again; mUid and mSession keep their old values
		// until the next loginReback.
		mLogined = false;
		handler.sendEmptyMessage(HIDE_FLOAT);
		AFSDK.getInstance().setValue("Game_Sdk_Uid", "");
		AFSDK.getInstance().setValue("Game_Used_Uid", "");
		SDK_Login();
	}
	public static void SDK_QuitDialog() {
		Operate.finishGame(mContext, new Operate.QuitListener() {
			@Override
			public void isComeForum(boolean quit) {
				// On a confirmed quit the activity finishes and System.exit(0) ends the process at
				// once.
				if (quit) {
					((Activity)mContext).finish();
					System.exit(0);
				}
			}
		});
	}
	public static void SDK_EnterUserCenter() {
		AFSDK.getInstance().ToastMessage("请通过浮标进行操作");
	}
	public static void SDK_ChargeCoin() {
		String cpid = AFSDK.getInstance().getValue("Game_Charge_Cpid");
		String charge_money_str = AFSDK.getInstance().getValue("Game_Charge_Money");
		// Integer.parseInt throws NumberFormatException if the host value is missing or not
		// numeric; the same holds for the server id.
		int charge_money = Integer.parseInt(charge_money_str);
		String server_name = AFSDK.getInstance().getValue("Game_Server_Name");
		String zone_id_str = AFSDK.getInstance().getValue("Game_Server_Id");
		int zone_id = Integer.parseInt(zone_id_str);
		// charge_money is divided by 100 with integer division before payment: 650 becomes 6, and
		// the remainder is dropped.
		Operate.payMoney(server_name, (Activity)mContext, zone_id, charge_money / 100, cpid, 
			new PayCallBack() {
			@Override
			public void paySuccess(String uid,int money) {
				AFSDK.getInstance().ToastMessage("充值成功");
				AFSDK.getInstance().sendEmptyMessage(Const.CALLBACK_PAY_SUCCESS);
			}
			@Override
			public void payFail(String msg) {
				AFSDK.getInstance().ToastMessage("充值失败");
				AFSDK.getInstance().sendEmptyMessage(Const.CALLBACK_PAY_FAILED);
			}
		});
	}
	
	public static void SDK_OnEnterGame() {
		log("SDK_OnEnterGame");
		submitExtendData();//上报角色数据
	}
	
	
	private static void submitExtendData() {
		String game_id = AFSDK.getInstance().getValue("Game_Id");
		String muid = mUid;
		String roleMoney = AFSDK.getInstance().getValue("Game_Role_Money");
		String vipLevel = AFSDK.getInstance().getValue("Game_Role_Vip_Level");
		String roleLevel = AFSDK.getInstance().getValue("Game_Role_Level");
		String roleName = AFSDK.getInstance().getValue("Game_Role_Name");
		// Drops everything up to and including the first "】": "【S1】Hero" becomes "Hero"; without
		// the mark, indexOf gives -1, so substring(0) keeps the whole name.
		roleName = roleName.substring(roleName.indexOf("】") + 1);
		String serverName = AFSDK.getInstance().getValue("Game_Server_Name");
		String severId = AFSDK.getInstance().getValue("Game_Server_Id");
		String createTime = AFSDK.getInstance().getValue("Game_Role_Create_Time");
		// Role id is the uid joined to the creation time: uid "42" and time "900" give "42900".
		String roleId = muid + createTime;
		log("roleName:" + roleName);
		log("--------------------------------roleId" + roleId);
		log("gameid:" + game_id + "----muid:" + muid + "----roleName:" + roleName + "----roleLevel:" + roleLevel + 
			"----serverName:" + serverName + "---vip:" + vipLevel + "----severid:" + severId + "roleid:" + roleId + 
			"-----roleMoney:" + roleMoney);
		
		Operate.roleInfo(game_id, muid, roleId, roleName, roleLevel, severId, serverName, "0", roleMoney);
	}
	/**
	 * Bound to the main looper, so its cases run on the UI thread whichever thread sends the
	 * message.
	 */
	private static Handler handler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			int what = msg.what;
			switch (what) {
			case LOGIN: SDK_Login(); break;
			case TRY_ENTER_GAME: doTryEnterGame(); break;
			case SHOW_FLOAT: Operate.showFloatView((Activity)mContext, 0, 200, false); break;
			case HIDE_FLOAT: Operate.destoryFloatView(mContext); break;
			}
		}
	};
	
	private static void log(String msg) {
		if (debug) {
			Log.e("Unity", msg);
		}
	}
}
