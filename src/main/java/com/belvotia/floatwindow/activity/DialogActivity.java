/*
 * Shows a menu window of float-window entries and opens the matching screen for each tapped entry.
 * onCreate sets the layout, looks up every view by resource name through Util.getResID, builds one
 * shared click listener with initListener, then attaches it to the eight entry layouts. The
 * listener compares the clicked view's id against those same resource names, so a layout name and
 * its branch must match. The close entry finishes this activity, and so does a tap outside the
 * window.
 */
package com.belvotia.floatwindow.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.belvotia.util.Util;

public class DialogActivity extends Activity{

	private View mLayoutGift;
	private View mLayoutForum;
	private View mLayoutService;
	private View mLayoutScreenShot;
	private View mLayoutCode;
	private View mLayoutMoreGames;
	private View mLayoutAccountCenter;
	private View mLayoutClose;
	
	/**
	 * Click listeners are attached only to the layout fields above, not to these image views.
	 */
	private ImageView mBtnClose;
	private ImageView mBtnForum;
	private ImageView mBtnService;
	private ImageView mBtnMoreGames;
	private ImageView mBtnCode;
	private ImageView mBtnGift;
	/**
	 * One listener instance is shared by all eight entries and tells them apart by view id.
	 */
	private View.OnClickListener mListener;
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// A tap outside the activity window closes it, as a dialog would be dismissed; this call
		// needs a newer API level, hence the NewApi suppression.
		setFinishOnTouchOutside(true);
		
		// Every id is resolved by its name at runtime, so renaming a resource in the layout files
		// means changing the matching string here and in the listener.
		setContentView(Util.getResID(this, "float_window_dialogactivity", "layout"));
		
		mLayoutGift = this.findViewById(Util.getResID(this, "float_window_layout_gift", "id"));
		mLayoutForum = this.findViewById(Util.getResID(this, "float_window_layout_forum", "id"));
		mLayoutService = this.findViewById(Util.getResID(this, "float_window_layout_custom_service", "id"));
		mLayoutScreenShot = this.findViewById(Util.getResID(this, "float_window_layout_screen_shot", "id"));
		// The code entry uses the share layout name, and the listener routes that same id to
		// CodeActivity.
		mLayoutCode = this.findViewById(Util.getResID(this, "float_window_layout_share", "id"));
		mLayoutMoreGames = this.findViewById(Util.getResID(this, "float_window_layout_more_games", "id"));
		mLayoutAccountCenter = this.findViewById(Util.getResID(this, "float_window_layout_account_center", "id"));
		mLayoutClose = this.findViewById(Util.getResID(this, "float_window_layout_close", "id"));
		mBtnClose = (ImageView)this.findViewById(Util.getResID(this, "float_window_float_close", "id"));
		mBtnForum = (ImageView)this.findViewById(Util.getResID(this, "float_window_float_forum_image", "id"));
		mBtnService = (ImageView)this.findViewById(Util.getResID(this, "float_window_float_custom_service_image", "id"));
		mBtnMoreGames = (ImageView)this.findViewById(Util.getResID(this, "float_window_float_more_games_image", "id"));
		mBtnCode = (ImageView)this.findViewById(Util.getResID(this, "float_window_float_share_image", "id"));
		mBtnGift = (ImageView)this.findViewById(Util.getResID(this, "float_window_float_gift_image", "id"));
		
		// This has to run before the setOnClickListener calls below, otherwise they would attach a
		// null listener.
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
	
	
	private void initListener()
	{
		mListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The eight branches cover exactly the eight layouts registered in onCreate; a
				// view with any other id falls through and nothing happens.
				int _id = v.getId();
				if(_id == Util.getResID(DialogActivity.this, "float_window_layout_forum", "id")) {
					// The intent is built with the application context, but startActivity runs on
					// this activity, so no new-task flag is needed; the menu stays open beneath
					// the new screen.
					Intent _intent = new Intent(getApplicationContext(), ForumActivity.class);
					startActivity(_intent);
				} else if(_id == Util.getResID(DialogActivity.this, "float_window_layout_custom_service", "id")) {
					Intent _intent = new Intent(getApplicationContext(), ServiceActivity.class);
					startActivity(_intent);
				} else if(_id == Util.getResID(DialogActivity.this, "float_window_layout_more_games", "id")) {
					Intent _intent = new Intent(getApplicationContext(), MoreGamesActivity.class);
					startActivity(_intent);
				} else if(_id == Util.getResID(DialogActivity.this, "float_window_layout_share", "id")) {
					Intent _intent = new Intent(getApplicationContext(), CodeActivity.class);
					startActivity(_intent);
				} else if(_id == Util.getResID(DialogActivity.this, "float_window_layout_gift", "id")) {
					Intent _intent = new Intent(getApplicationContext(), GiftActivity.class);
					startActivity(_intent);
				} else if(_id== Util.getResID(DialogActivity.this, "float_window_layout_screen_shot", "id")) {
					Intent _intent = new Intent(getApplicationContext(), ScreenShotActivity.class);
					startActivity(_intent);
				} else if(_id== Util.getResID(DialogActivity.this, "float_window_layout_account_center", "id")) {
					Intent _intent = new Intent(getApplicationContext(), AccountCenterActivity.class);
					startActivity(_intent);
				} else if(_id == Util.getResID(DialogActivity.this,  "float_window_layout_close", "id")) {
					// Only the close entry dismisses the menu; every other branch leaves it in
					// place behind the screen it started.
					finish();
				}
			}
		};
	}
	
 	/**
 	 * These lifecycle overrides only forward to the superclass and add no behaviour.
 	 */
 	@Override
 	protected void onResume() 
	{
		super.onResume();
	}
 	
 	@Override
 	protected void onDestroy() 
 	{
 		super.onDestroy();
 	}
 	
 	@Override 
 	protected void onPause()
 	{
 		super.onPause();
 	}
}
