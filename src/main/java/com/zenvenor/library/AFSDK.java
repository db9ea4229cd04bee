/*
 * Bridges a Unity game to a platform SDK class through one singleton that holds a thread-safe
 * string map of settings, player data and registered hook names. Android_OnCreate must run before
 * anything that needs the Context or the AppInfo values, because it stores the Context and loads
 * the "unity3d" block of the AppInfo.properties asset into the map. The AF_ methods post a message
 * to a main-looper Handler, which looks up the method name stored under a key and invokes that
 * no-argument static method on SDK by reflection. The Android_ methods do the same lookup at once,
 * on the calling thread. SDK results come back as Const callback codes, and the Handler turns them
 * into UnitySendMessage calls on the "AF_Recieve" object.
 */
package com.zenvenor.library;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.zenvenor.sdk.SDK;
import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class AFSDK {

	public static final String TAG = "Unity";
	private static final String mPlatform = "unity3d";
	
	private static AFSDK mInstance = null;
	public static int functionID = 0;
	
	// 小标签所使用的数据
	private Map<String, String> mMaps = null;
	// 游戏主线程的Handler对象
	private Handler handler = new Handler(Looper.getMainLooper()) {
		// Runs on the main thread, in posting order, for every message sent through sendMessage
		// and its variants. Codes 1000–1008 from Const are forwarded to Unity, while CALL_FUN and
		// CALL_DEFAULT_QUIT_DIALOG do local work.
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			Bundle data = msg.getData();

			switch (what) {

			case Const.CALLBACK_INIT_SUCCESS:
				
				sendToGame("U3D_InitResult", "true");
				break;
			case Const.CALLBACK_INIT_FAILED:
				
				sendToGame("U3D_InitResult", "false");
				break;
			case Const.CALLBACK_LOGIN_SUCCESS:
				
				// Reads the map directly, so a missing key gives null here, with no warning log.
				// Example: Sdk = "abc" and Game_Sdk_Uid = "123" give game_uid "abc_123", which is
				// stored under GAME_UID and sent to the game.
				String sdk = mMaps.get(Const.SDK);
				String sdk_uid = mMaps.get(GameMiniData.SDK_UID);
				
				// TextUtils.isEmpty is true for both null and "", so a missing or blank value only
				// shows a toast, and the game gets no login result at all.
				if(TextUtils.isEmpty(sdk) || TextUtils.isEmpty(sdk_uid)){
					ToastMessage("!!! sdk 或 sdk_uid 为空，请检查");
					break;
				}	
				String game_uid = sdk + "_" + sdk_uid;
				mMaps.put(GameMiniData.GAME_UID, game_uid);
				
				sendToGame("U3D_LoginResult", game_uid);
				break;
			case Const.CALLBACK_LOGIN_FAILED:
				
				sendToGame("U3D_LoginResult", "");
				break;
			case Const.CALLBACK_PAY_SUCCESS:
				
				sendToGame("U3D_PayResult", "true");
				break;
			case Const.CALLBACK_PAY_FAILED:
				
				sendToGame("U3D_PayResult", "false");
				break;
			case Const.CALLBACK_SESSION_VALID:
				
				sendToGame("U3D_SessionResult", "true");
				break;
			case Const.CALLBACK_SESSION_INVALID:
				
				sendToGame("U3D_SessionResult", "false");
				break;
			case Const.CALLBACK_BACK_TO_LOGIN:

				// The uids are cleared before the game is told, so a getValue made in response
				// already returns "".
				setValue(GameMiniData.SDK_UID, "");
				setValue(GameMiniData.GAME_UID, "");
				
				sendToGame("U3D_BackToLogin", "");
				break;
			case CALL_FUN:
				
				// The key is the one callStaticMethod packed into the Bundle.
				String key = data.getString("key");
				doCallStaticMethod(key);
				break;
			case CALL_DEFAULT_QUIT_DIALOG:
				
				doCallDefaultQuitDialog();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Set only by Android_OnCreate and null until then. readAppInfo, the default quit dialog and
	 * ToastMessage all dereference it.
	 */
	private Context mContext = null;

	private AFSDK() {
		// The game's thread and the main thread both read and write it.
		mMaps = Collections.synchronizedMap(new HashMap<String, String>());
	}

	/**
	 * Synchronized so two threads calling this for the first time cannot each create an instance
	 * and split the map.
	 */
	public static synchronized AFSDK getInstance() {

		if (mInstance == null) {
			mInstance = new AFSDK();
		}
		return mInstance;
	}

	/**
	 * 设置键值 @param key @param value 更新操作
	 * */
	public void setValue(String key, String value) {

		mMaps.put(key, value);
	}
	
	/**
	 * 获取键值 @param key
	 * */
	public String getValue(String key) {
		
		String value;
		// A missing key yields "" plus a warning, so callers can test with TextUtils.isEmpty. A
		// key stored with a null value is present, so null is returned.
		if (!mMaps.containsKey(key)) {
			Log.w(TAG, "!!! NOT contains key: " + key);
			value = "";
		} else {
			value = mMaps.get(key);
		}
		return value;
	}
	
	/**
	 * 判断是否存在键
	 */
	public boolean containsKey(String key) {
		return mMaps.containsKey(key);
	}
	
	/**
	 * 删除键值
	 */
	public void deleteKey(String key) {
		mMaps.remove(key);
	}

	/**
	 * 打印所有内容
	 * */
	public void printAllValue() {
		// Iterating a synchronizedMap is not atomic by itself, so the map's own lock is held for
		// the whole loop to keep other threads from changing it mid-iteration.
		synchronized (mMaps) {
			for (Map.Entry<String, String> entry : mMaps.entrySet()) {
				Log.d(TAG, String.format("%s -> %s", entry.getKey(), entry.getValue()));
			}
		}
	}	
	/******************************************************************************/
	/******************************* 消息发送 *********************************/
	/******************************************************************************/
	
    /**
     * 向handler发送消息
     * @param what
     * @param data
     * 
     */
    public void sendMessage(int what, Bundle data) {
    	
    	Message msg = new Message();
    	msg.what = what;
    	msg.setData(data);
    	// The data Bundle travels with the message and is read back in handleMessage via getData.
    	handler.sendMessage(msg);
    }
   
    public void sendMessageDelayed(int what, Bundle data, long delayMillis) {
    	
    	Message msg = new Message();
    	msg.what = what;
    	msg.setData(data);
    	// The delay counts from now, in the main looper's uptime clock.
    	handler.sendMessageDelayed(msg, delayMillis);
    }
    public void sendEmptyMessage(int what) {

    	handler.sendEmptyMessage(what);
    }
    public void sendEmptyMessageDelayed(int what, long delayMillis) {

    	handler.sendEmptyMessageDelayed(what, delayMillis);
    }
	/******************************************************************************/
	/******************************* 特定工具 *********************************/
	/******************************************************************************/

    private static void sendToGame(String method, String param) {
    	// Unity delivers the call only if a GameObject named exactly "AF_Recieve" exists with a
    	// method of the given name. The single string argument is the only payload.
    	UnityPlayer.UnitySendMessage("AF_Recieve", method, param);
    }
    
    
	/******************************************************************************/
	/******************************* 调用方法 *********************************/
	/******************************************************************************/
    private static final int CALL_FUN = 99999999;
    /**
     * Defers the hook to the main thread and returns at once, so the SDK method runs later.
     * Example: once "Fun_Login" maps to "login", AF_Login posts that key and the Handler ends up
     * invoking SDK.login().
     */
    public static void callStaticMethod(String key) {
    	Bundle data = new Bundle();
    	data.putString("key", key);
    	getInstance().sendMessage(CALL_FUN, data);
    }

    /**
     * 调用静态方法
     * @param key 已注册方法名所对应的键
     */
    private static void doCallStaticMethod(String key) {
    	
    	// An unregistered key is a silent no-op, so hooks the SDK does not provide cost nothing.
    	if(!getInstance().containsKey(key)){
    		return;
    	}
    	String method = "";
        try {
        	method = getInstance().getValue(key);
    		// The method is looked up with no parameter types, and invoke(null) needs it to be
    		// static. A missing method, a wrong signature, or an exception thrown inside the SDK
    		// method is caught below and logged, never rethrown.
    		Method StaticMethod =  SDK.class.getDeclaredMethod(method);
    		StaticMethod.invoke(null);
    	} catch (Exception e) {
            Log.e(TAG, "!!! Exception e = " + e.toString() + ", method = " + method);
            e.printStackTrace();
        }
    }
    
    /******************************************************************************/
	/******************************* 系统本身方法 *********************************/
	/******************************************************************************/

    private static final int CALL_DEFAULT_QUIT_DIALOG = 100000000;
    
    private void doCallDefaultQuitDialog(){
		
	    // Runs on the main thread through CALL_DEFAULT_QUIT_DIALOG. The cast means the Context
	    // given to Android_OnCreate must be an Activity. Confirm finishes that Activity and cancel
	    // only dismisses the dialog.
	    AlertDialog.Builder builder = new AlertDialog.Builder((Activity)mContext);
	    builder.setTitle("退出");
	    builder.setMessage("是否退出游戏？");
	    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
	         @Override
			public void onClick(final DialogInterface dialog, final int which) {
	             ((Activity)mContext).finish();
	         }
	    });
	    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
	         @Override
			public void onClick(final DialogInterface dialog, final int which) {
	             dialog.dismiss();
	         }
	    });
		
	    // The icon is optional: -1 is taken as "not found", and the dialog is then shown without
	    // one.
	    int icon_id = SupportClass.GetIdFromR(mContext, "drawable", "app_icon");
	    if(icon_id != -1){
	        builder.setIcon(icon_id);
	    }
	    		
		final AlertDialog dialog = builder.create();
		// A tap outside no longer closes the dialog, but the back key can still cancel it because
		// the dialog stays cancelable.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

    /**
	 * 读取AppInfo.properties文件信息,只获取"unity3d"处的数据
	 * */
    private void readAppInfo(){
    	
        // Format: skip to the first line containing "unity3d", then to a line containing "{". Each
        // following line, up to one containing "}", is "key = value", trimmed and stored; a line
        // without "=" (blank, or a comment) is skipped. Example:
        // "Sdk = abc" stores Sdk -> abc. The split is at the first "=", so a value may contain
        // further "=" signs.
        AssetManager manager = mContext.getAssets();
    	// Try-with-resources closes the reader even when parsing stops with an exception.
    	try(BufferedReader br = new BufferedReader(new InputStreamReader(manager.open("AppInfo.properties"))))
    	{
        	String line = br.readLine();
        	while(true){
        		// This is a substring match, so any line merely containing "unity3d" starts the
        		// section. If no such line exists, readLine returns null, contains throws, and the
        		// catch below logs it with nothing stored.
        		if(line.contains(mPlatform)){
        			break;
        		}
        		line = br.readLine();
        	}
        	while(true){
        		// The current line is checked before reading on, so "unity3d {" on one line works.
        		if(line.contains("{")){
        			break;
        		}
        		line = br.readLine();
        	}
        	while(true){
        		line = br.readLine();
        		// "}" is tested before "=", so a line such as "a = b }" ends the block without
        		// being stored.
        		if(line.contains("}")){
        			break;
        		}
        		if(!line.contains("=")){
        			continue;
        		}
        		String key = line.substring(0, line.indexOf("="));
        		String value = line.substring(line.indexOf("=") + 1);
        		setValue(key.trim(), value.trim());
        	}
    	}catch(Exception e){
    		
            // Keys stored before the failure stay in the map.
            Log.e(TAG, "!!! Exception e = " + e.toString());
    	}
	}
    
   
	/******************************************************************************/
	/******************************* 对外接口 *********************************/
	/******************************************************************************/
    
    
    public static void globalSetValue(String key, String value) {
    	getInstance().setValue(key, value);
    }
	
    public static String globalGetValue(String key) {
    	return getInstance().getValue(key);
    }
    
    public Context getContext(){
    	return mContext;
    }
    
	public void registerFunction(String registerName, String functionName) {
		// Uses the same map as the settings, so a later call overwrites an earlier one. An AppInfo
		// line such as "Fun_Login = login" registers a hook just as this does.
		getInstance().setValue(registerName, functionName);
	}
	
	public void ToastMessage(final String message) {
		
		// Toast needs the UI thread, so the work is posted to Unity's current Activity. The Toast
		// itself is built with mContext.
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
			
				Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
			}
		});
	}
    
    public static void globalInit(String platform, int callbackFunctionID) {
    	
    	functionID = callbackFunctionID;
        // Example: with Sdk = "abc" from AppInfo, Channel becomes "Android_abc". With no Sdk it
        // becomes "Android_", since getValue returns "".
        getInstance().setValue(Const.PLATFORM, platform);

    	String sdk = getInstance().getValue(Const.SDK);
    	getInstance().setValue(Const.CHANNEL, "Android_" + sdk);
        // This overwrites any AppInfo entry for the key, so SDK.globalInit() is always the one
        // posted to the main thread.
        getInstance().setValue(Const.FUN_GLOBAL_INIT, "globalInit");
        callStaticMethod(Const.FUN_GLOBAL_INIT);
    }
    
    /**
     * 初始化sdk
     * */
    public static void AF_Init() {
    	
    	callStaticMethod(Const.FUN_INIT);
    }

    /**
     * 登录接口
     * */
    public static void AF_Login(){
    	
		callStaticMethod(Const.FUN_LOGIN);
    }
    
    /**
     * 切换账号
     */
    public static void AF_SwitchAccount(){
    	
    	// The uids are cleared before switching, so GAME_UID reads "" until the next login success
    	// writes a new value.
    	getInstance().setValue(GameMiniData.SDK_UID, "");
    	getInstance().setValue(GameMiniData.GAME_UID, "");
    	
    	callStaticMethod(Const.FUN_SWITCH_ACCOUNT);
    }
    
    /**
     * 进入用户中心
     */
	public static void AF_EnterUserCenter() {
		callStaticMethod(Const.FUN_ENTER_USER_CENTER);
	}
	
	/**
	 * 预充值
	 * */
    public static void AF_PreCharge() {
    	
    	// Unlike the other AF_ calls, this runs on the caller's thread and returns only after the
    	// SDK method has finished.
    	doCallStaticMethod(Const.FUN_PRE_CHARGE);
    }
    
    /**
     * 用户充值
     * */
    public static void AF_Charge() {
    	
    	callStaticMethod(Const.FUN_CHARGE);
    }

    /**
     * 验证Session是否有效
     * */
    public static void AF_CheckSessionValid() {
    	
    	callStaticMethod(Const.FUN_CHECK_SESSION);
    }
    
    /**
     * 用户创建角色
     * */
    public static void AF_OnRoleCreate() {
    	
    	callStaticMethod(Const.FUN_ON_ROLE_CREATE);
    }
    
    /**
     * 用户选择服务器
     * */
    public static void AF_OnChoosedServer() {
    	
    	callStaticMethod(Const.FUN_ON_CHOOSED_SERVER);
    }
    
    /**
     * 用户进入游戏
     * */
    public static void AF_OnEnterGame() {
    	
    	callStaticMethod(Const.FUN_ON_ENTER_GAME);
    }
    
    /**
     * 用户升级
     * */
    public static void AF_OnRoleLevelUp() {
    	
    	callStaticMethod(Const.FUN_ON_ROLE_LEVEL_UP);
    }
    
    /**
     * 礼品码兑换
     * */
    public static void AF_ExchangeGiftCode() {
    	
    	callStaticMethod(Const.FUN_EXCHANGE_GIFT_CODE);
    }
    
    /**
	 * 退出游戏
	 * */
	public static void AF_QuitDialog() {
		
		// 将退出游戏的权利交给游戏去执行
		String onKeyDown_fun = getInstance().getValue(Const.FUN_ANDROID_ON_KEY_DOWN);
		// A registered, non-empty key-down hook takes over the whole exit flow, so nothing happens
		// here. Each getValue on a missing key logs a warning.
		if(TextUtils.isEmpty(onKeyDown_fun)){// 没有强制调用接口
			String quitDialog_fun = getInstance().getValue(Const.FUN_QUIT_DIALOG);
			if(!TextUtils.isEmpty(quitDialog_fun)){// 游戏提供了退出框接口
				callStaticMethod(Const.FUN_QUIT_DIALOG);
			}else{// 游戏未提供退出框
				// The default dialog is built through the Handler because Android dialogs must be
				// created on the main thread.
				getInstance().sendEmptyMessage(CALL_DEFAULT_QUIT_DIALOG);				
			}
		}
	}
    
	/**
	 * 刷新虚拟币
	 * */
	public static void AF_FreshVcoin() {
		
		callStaticMethod(Const.FUN_REFRESH_VCOIN);
	}

	/**
	 * 调用已注册的方法
	 * */
	public static void AF_CallFun(String funKey) {
		
		// Any registered key works here, including ones outside Const.
		callStaticMethod(funKey);
	}
	
	
	/**
	 * android原生方法
	 * */
	public void Android_OnCreate(Context context){
		// The Context is set before readAppInfo, which needs its AssetManager. The hook name is
		// set after the read, so it overrides any AppInfo entry, and the hook then runs
		// synchronously.
		mContext = context;
		
		getInstance().readAppInfo();
		getInstance().setValue(Const.FUN_ANDROID_ON_CREATE, "androidOnCreate");
		doCallStaticMethod(Const.FUN_ANDROID_ON_CREATE);
	}
	
	/**
     * 回调android的onStart函数
     * */
	public void Android_OnStart() {
		// Like the other Android_ forwarders, this runs the hook on the caller's thread, and an
		// unregistered key does nothing.
		doCallStaticMethod(Const.FUN_ANDROID_ON_START);
	}
	/**
     * 回调android的onReStart函数
     * */
	public void Android_OnRestart() {
		doCallStaticMethod(Const.FUN_ANDROID_ON_RESTART);
	}
	/**
     * 回调android的onResume函数
     * */
	public void Android_OnResume() {
		doCallStaticMethod(Const.FUN_ANDROID_ON_RESUME);
	}
	/**
     * 回调android的onPause函数
     * */	
	public void Android_OnPause() {
		doCallStaticMethod(Const.FUN_ANDROID_ON_PAUSE);
	}
	/**
     * 回调android的onStop函数
     * */	
	public void Android_OnStop() {
		doCallStaticMethod(Const.FUN_ANDROID_ON_STOP);
	}
	/**
     * 回调android的onDestroy函数
     * */	
	public void Android_OnDestroy() {
		doCallStaticMethod(Const.FUN_ANDROID_ON_DESTROY);
	}
	/**
     * 回调android的onGetFocus函数
     * */	
	public void Android_GetFocus() {
		doCallStaticMethod(Const.FUN_ANDROID_GET_FOCUS);
	}
	/**
     * 回调android的onLostFocus函数
     * */	
	public void Android_LostFocus() {
		doCallStaticMethod(Const.FUN_ANDROID_LOST_FOCUS);
	}
	/**
     * 回调android的onConfigurationChanged函数
     * */	
	public void Android_OnConfigurationChanged() {
		doCallStaticMethod(Const.FUN_ANDROID_ON_CONFIGURATION_CHANGED);
	}
	/**
     * 回调android的onActivityResult函数
     * */	
	public void Android_OnActivityResult(int requestCode, int resultCode, Intent data) {

		String key = Const.FUN_ANDROID_ON_ACTIVITY_RESULT;
    	if(!getInstance().containsKey(key)){
    		return;
    	}
    	String method = "";
        try {
        	method = getInstance().getValue(key);
    		// The SDK method must take exactly (int, int, Intent). A null Intent is passed through
    		// unchanged.
    		Method StaticMethod =  SDK.class.getDeclaredMethod(method, int.class, int.class, Intent.class);
    		StaticMethod.invoke(null, requestCode, resultCode, data);
    	} catch (Exception e) {
            Log.e(TAG, "!!! Exception e = " + e.toString() + ", method = " + method);
        }
	}
	/**
     * 回调android的onNewIntent函数
     * */	
	public void Android_OnNewIntent(Intent intent) {

		String key = Const.FUN_ANDROID_ON_NEW_INTENT;
    	if(!getInstance().containsKey(key)){
    		return;
    	}
    	String method = "";
        try {
        	method = getInstance().getValue(key);
    		// The SDK method must take exactly one Intent.
    		Method StaticMethod =  SDK.class.getDeclaredMethod(method, Intent.class);
    		StaticMethod.invoke(null, intent);
    	} catch (Exception e) {
            Log.e(TAG, "!!! Exception e = " + e.toString() + ", method = " + method);
        }
	}
	/**
     * 回调android的onKeyDown函数
     * */	
	public void Android_onKeyDown(int keyCode, KeyEvent event) {
		
		String key = Const.FUN_ANDROID_ON_KEY_DOWN;
    	if(!getInstance().containsKey(key)){
    		return;
    	}
    	String method = "";
        try {
        	method = getInstance().getValue(key);
    		Method StaticMethod =  SDK.class.getDeclaredMethod(method, int.class, KeyEvent.class);
    		// Any value the SDK method returns is ignored, so the key event's handled state is
    		// never reported back.
    		StaticMethod.invoke(null, keyCode, event);
    	} catch (Exception e) {
            Log.e(TAG, "!!! Exception e = " + e.toString() + ", method = " + method);
        }
	}
	/**
     * 回调android的onBackPressed函数
     * */	
	public void Android_OnBackPressed() {
		doCallStaticMethod(Const.FUN_ANDROID_ON_BACK_PRESSED);
	}

}
