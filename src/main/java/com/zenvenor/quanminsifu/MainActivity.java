/*
 * Hosts the Unity player as the whole screen and passes lifecycle, key and motion events to it and
 * to the AFSDK singleton. On creation it registers battery and download-complete receivers,
 * cancels all notifications and stops the polling service. If no GPU extensions are stored yet, it
 * also launches RendererLoader. On destruction it unregisters both receivers and calls
 * SupportClass to turn notifications back on before quitting the player.
 */
package com.zenvenor.quanminsifu;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

import com.zenvenor.library.AFSDK;
import com.zenvenor.library.BatteryReceiver;
import com.zenvenor.library.DownloadDoneReceiver;
import com.zenvenor.library.RendererLoader;
import com.zenvenor.library.SupportClass;
import com.evrovo.rtpollingdemo.PollingService;
import com.evrovo.rtpollingdemo.PollingUtils;
import com.unity3d.player.UnityPlayer;

public class MainActivity extends Activity
{
	protected UnityPlayer mUnityPlayer;
	/**
	 * Registered in initLibrary and unregistered in onDestroy; these two fields must stay paired,
	 * since unregistering a receiver that was never registered throws.
	 */
	private BatteryReceiver receiver;
	private DownloadDoneReceiver m_download_receiver;

	// Setup activity layout
	@Override protected void onCreate (Bundle savedInstanceState)
	{
		// A window feature has to be requested before any content is set, so this call comes
		// before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		getWindow().setFormat(PixelFormat.RGBX_8888);

		mUnityPlayer = new UnityPlayer(this);
		// Fullscreen is the default when the player settings have no hide_status_bar entry.
		if (mUnityPlayer.getSettings ().getBoolean ("hide_status_bar", true))
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
								 WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(mUnityPlayer);
		mUnityPlayer.requestFocus();
		// Runs after the player becomes the content view, so RendererLoader, if started, opens
		// above the game.
		initLibrary();
		AFSDK.getInstance().Android_OnCreate(mUnityPlayer.getContext());
	}
	
	private void initLibrary() {
		// 注册监听电池消息
    	IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
    	receiver = new BatteryReceiver();
    	registerReceiver(receiver, intentFilter);
    	
    	// 注册广播接收器
		IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        m_download_receiver = new DownloadDoneReceiver();
        registerReceiver(m_download_receiver, filter);
        
        // 取消全部通知
        NotificationManager notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE); 
        // Clears everything the polling service may have posted; destroyStuff starts the service
        // again when the activity is destroyed.
        notificationManager.cancelAll();
        PollingUtils.stopPollingService(this, PollingService.class, "com.evrovo.service.PollingService");
        
        // 如果还没有GPU信息，那么启动获取界面
        SharedPreferences preferences = getSharedPreferences("GPUinfo", Context.MODE_PRIVATE);
		String extensions = preferences.getString("EXTENSIONS", null);
		// isEmpty covers both a missing entry (null) and an empty string, so either case triggers
		// the GPU probe.
		if(TextUtils.isEmpty(extensions)) {
			Intent intent = new Intent();
			intent.setClass(this, RendererLoader.class);
			startActivity(intent);
		} 
	}	

	private void destroyStuff() {
		// Re-enables notification polling, which initLibrary stopped, before the activity goes
		// away.
		SupportClass.A_SetNotifyEnabled(true);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}
	
	// Quit Unity
	@Override protected void onDestroy ()
	{
		// AFSDK is told first, then the receivers are released; the player quits before
		// super.onDestroy.
		AFSDK.getInstance().Android_OnDestroy();
		unregisterReceiver(receiver);
		unregisterReceiver(m_download_receiver);
		destroyStuff();
		mUnityPlayer.quit();
		super.onDestroy();	
		
	}

	// Pause Unity
	@Override protected void onPause()
	{
		// AFSDK and the system see the pause before the Unity player is paused; onResume mirrors
		// this order.
		AFSDK.getInstance().Android_OnPause();
		super.onPause();
		mUnityPlayer.pause();
	}

	// Resume Unity
	@Override protected void onResume()
	{
		AFSDK.getInstance().Android_OnResume();
		super.onResume();
		mUnityPlayer.resume();
	}
	
	@Override protected void onStart() {
		super.onStart();
		AFSDK.getInstance().Android_OnStart();
	}
	
	@Override protected void onRestart() {
		super.onRestart();
		AFSDK.getInstance().Android_OnRestart();
	}
	
	@Override protected void onStop() {
		AFSDK.getInstance().Android_OnStop();
		super.onStop();
	}
		
	@Override public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		mUnityPlayer.configurationChanged(newConfig);
		AFSDK.getInstance().Android_OnConfigurationChanged();
	}

	@Override public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		mUnityPlayer.windowFocusChanged(hasFocus);
		if(hasFocus) {
			AFSDK.getInstance().Android_GetFocus();
		} else {
			AFSDK.getInstance().Android_LostFocus();
		}
	}
	
	/**
	 * AFSDK gets each activity result before the default handling.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		AFSDK.getInstance().Android_OnActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override protected void onNewIntent(Intent intent) {
		AFSDK.getInstance().Android_OnNewIntent(intent);
		super.onNewIntent(intent);
	}

	// Force injection of ACTION_MULTIPLE key events by overriding dispatchKeyEvent().
	@Override public boolean dispatchKeyEvent(KeyEvent event)
	{
		// ACTION_MULTIPLE events go straight into Unity and skip the usual dispatch; other events
		// go through normal dispatch, which can reach onKeyDown and onKeyUp below.
		if(event.getAction() == KeyEvent.ACTION_MULTIPLE) 
			return mUnityPlayer.injectEvent(event);
		return super.dispatchKeyEvent(event);
	}

	// Pass any events not handled by (unfocused) views straight to UnityPlayer
	@Override public boolean onKeyUp(int keyCode, KeyEvent event) { return mUnityPlayer.injectEvent(event); }
	@Override public boolean onKeyDown(int keyCode, KeyEvent event) { 
		// AFSDK sees every key-down first, but its return value is ignored; the result comes from
		// Unity alone.
		AFSDK.getInstance().Android_onKeyDown(keyCode, event);
		return mUnityPlayer.injectEvent(event); 
	}
	@Override public void onBackPressed() {
		// AFSDK is notified before the default back handling runs.
		AFSDK.getInstance().Android_OnBackPressed();
		super.onBackPressed();
	}
	/**
	 * Touch and generic motion events are handed to Unity unchanged, and its return value decides
	 * whether they count as handled.
	 */
	@Override public boolean onTouchEvent(MotionEvent event) { return mUnityPlayer.injectEvent(event); }
	
	@Override public boolean onGenericMotionEvent(MotionEvent event) { return mUnityPlayer.injectEvent(event); }
}
