/*
 * Puts a draggable icon over the game's window through the activity's WindowManager and opens the
 * float menu on a tap. The touch listener tracks each gesture from ACTION_DOWN, moves the window
 * once the finger travels past the touch slop, and turns a release without movement into a click.
 * openMenu hides the icon and either starts DialogActivity or shows a MyDialog whose back callback
 * makes the icon visible again. The constructor also sets the static mActivity that other classes
 * use.
 */
package com.belvotia.floatwindow.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.ImageView;

import com.belvotia.floatwindow.activity.DialogActivity;
import com.belvotia.util.Util;

/**
 * 游戏界面上可拖动的悬浮按钮，点击打开悬浮菜单
 */
public class FloatView {

	/**
	 * Overwritten by every new FloatView, so it refers to the most recent one's activity.
	 */
	public static Activity mActivity;// 悬浮按钮所在的界面（截图用）

	public interface KeyBackListener {
		void onClickBack(boolean back);
	}

	private WindowManager mWindowManager;
	private WindowManager.LayoutParams mParams;
	private ImageView mImageView;
	private boolean mOpenDialogActivity;
	private boolean mShown;
	private float mDownX, mDownY;
	private int mStartX, mStartY;
	private boolean mMoved;

	public FloatView(Activity activity, int x, int y, boolean openDialogActivity) {
		mActivity = activity;
		mOpenDialogActivity = openDialogActivity;
		mWindowManager = activity.getWindowManager();
		mParams = new WindowManager.LayoutParams();
		mParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
		mParams.format = PixelFormat.RGBA_8888;
		// 不抢游戏的焦点
		mParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		mParams.gravity = Gravity.LEFT | Gravity.TOP;
		mParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		mParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		mParams.x = x;
		mParams.y = y;
		mImageView = new ImageView(activity);
		mImageView.setImageResource(Util.getResID(activity, "float_window_icon_up", "drawable"));
		final int _slop = ViewConfiguration.get(activity).getScaledTouchSlop();
		// 拖动时移动按钮，没有移动就算点击
		mImageView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// Raw screen coordinates are used because the view itself moves during the
					// drag.
					mDownX = event.getRawX();
					mDownY = event.getRawY();
					mStartX = mParams.x;
					mStartY = mParams.y;
					mMoved = false;
					break;
				case MotionEvent.ACTION_MOVE:
					float _dx = event.getRawX() - mDownX;
					float _dy = event.getRawY() - mDownY;
					// Example with a slop of 8: a 5 px move keeps the gesture a tap, while 10 px
					// marks a drag, and mMoved stays true for the rest of the gesture even if the
					// finger comes back.
					if (Math.abs(_dx) > _slop || Math.abs(_dy) > _slop)
						mMoved = true;
					// The window is moved only while it is added, since updateViewLayout needs an
					// attached view.
					if (mMoved && mShown) {
						mParams.x = mStartX + (int) _dx;
						mParams.y = mStartY + (int) _dy;
						mWindowManager.updateViewLayout(mImageView, mParams);
					}
					break;
				case MotionEvent.ACTION_UP:
					if (!mMoved)
						v.performClick();
					break;
				}
				// Every event is consumed, so the click listener runs only through performClick.
				return true;
			}
		});
		mImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openMenu();
			}
		});
	}

	// 隐藏按钮，打开悬浮菜单
	private void openMenu() {
		mImageView.setVisibility(View.GONE);
		if (mOpenDialogActivity) {
			// In this branch nothing in this class makes the icon visible again; show() does that.
			mActivity.startActivity(new Intent(mActivity, DialogActivity.class));
		} else {
			MyDialog _dialog = new MyDialog(mActivity, Util.getResID(mActivity, "ledi_myDialogTheme", "style"));
			_dialog.addCallBack(new KeyBackListener() {
				@Override
				public void onClickBack(boolean back) {
					mImageView.setVisibility(View.VISIBLE);
				}
			});
			_dialog.show();
		}
	}

	public void show() {
		// Visibility is reset even when the view is already added, which is how the icon comes
		// back after the menu.
		mImageView.setVisibility(View.VISIBLE);
		if (mShown)
			return;
		mWindowManager.addView(mImageView, mParams);
		mShown = true;
	}

	public void remove() {
		// The guards here and in show keep addView and removeView to one call each per attach.
		if (!mShown)
			return;
		mWindowManager.removeView(mImageView);
		mShown = false;
	}
}
