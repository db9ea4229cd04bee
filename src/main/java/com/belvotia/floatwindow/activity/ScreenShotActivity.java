/*
 * Captures the screen of the activity held in FloatView.mActivity and shows the image in a window
 * that closes on a touch outside it. When the capture succeeds, a sound plays and the bitmap is
 * written to a file on a background thread. The file is named by Const.dateFormat() plus
 * Const.INAGE_FORMAT under Const.BOOTPATH_SCREENSHOT. onDestroy waits for that thread before
 * recycling the bitmap, so the save never reads a recycled bitmap.
 */
package com.belvotia.floatwindow.activity;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.belvotia.floatwindow.util.Const;
import com.belvotia.floatwindow.util.FileUtil;
import com.belvotia.floatwindow.util.FloatView;
import com.belvotia.floatwindow.util.ScreenShot;
import com.belvotia.util.Util;

/**
 * 截图Activity
 */
public class ScreenShotActivity extends FatherActivity {

	private String mImageName = ""; // 图片名称
	private ImageView mImageView;
	private RelativeLayout mLayout;
	private Bitmap bitmap;
	private View mLayoutShare;// 分享按钮
	private MediaPlayer mPlayer;
	private Thread mSaveThread;// 保存截图的线程

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//*** 设置 只有在弹出框之外的区域触摸有效
		setFinishOnTouchOutside(true);
		
		setContentView(Util.getResID(this, "float_window_screenshotactivity","layout"));
		// *** 获取图片名称
		mImageName = Const.dateFormat();
		// *** 获取屏幕截图
		bitmap = ScreenShot.takeScreenShot(FloatView.mActivity);
		// The container is 70 px narrower and shorter than the display, e.g. a 1080x1920 screen
		// gives a 1010x1850 layout.
		int screenWidth = this.getWindowManager().getDefaultDisplay().getWidth();
		int screenHeight = this.getWindowManager().getDefaultDisplay().getHeight();
		ViewGroup.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				screenWidth - 70, screenHeight - 70);

		mImageView = (ImageView) findViewById(Util.getResID(this, "float_window_screenshot_image","id"));
		mLayout = (RelativeLayout) findViewById(Util.getResID(this, "float_window_screenshot_relativelayout","id"));
		mLayoutShare = findViewById(Util.getResID(this, "float_window_screenshot_layout_share","id"));
		initListener();
		mLayoutShare.setOnClickListener(mListener);
		mLayout.setLayoutParams(layoutParams);
		// A null capture shows no image, plays no sound and starts no save thread, so mSaveThread
		// stays null.
		if (bitmap != null) {
			mImageView.setImageBitmap(bitmap);
			mPlayer = MediaPlayer.create(
					getApplicationContext(),
					Util.getResID(this, "float_window_screenshot_layout_share","raw"));// 截图成功的提示音
			mPlayer.start();
			// *** 启动Thread，保存当前的屏幕截图。
			mSaveThread = new Thread(new Runnable() {
				public void run() {
					FileUtil.saveBitmap(bitmap, FileUtil
							.createFile(Const.BOOTPATH_SCREENSHOT, mImageName
									+ Const.INAGE_FORMAT));
				}
			});
			mSaveThread.start();
		}
	}

	/**
	 * initListener() must run before this field is passed to setOnClickListener. Its onClick is
	 * empty, so taps on the share area do nothing.
	 */
	private View.OnClickListener mListener;
	private void initListener() {
		mListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		};
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mPlayer != null) {
			if (mPlayer.isPlaying()) {
				mPlayer.pause();
			}
			// The player is stopped but not released here. onDestroy releases it.
			mPlayer.stop();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// mSaveThread exists only when bitmap was non-null in onCreate, so this check also guards
		// the join. The join blocks the main thread until the file is written.
		if (bitmap != null) {
			// 等截图保存完再回收
			try {
				mSaveThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			bitmap.recycle();
		}
		bitmap = null;
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
	}
}
