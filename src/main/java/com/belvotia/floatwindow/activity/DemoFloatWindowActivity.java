/*
 * Shows the float_window_demo layout and ties the floating window to this screen being in the
 * foreground: Operate shows it at 0,0 on each resume and destroys it on each pause.
 */
package com.belvotia.floatwindow.activity;

import android.app.Activity;
import android.os.Bundle;

import com.belvotia.util.Operate;
import com.belvotia.util.Util;

public class DemoFloatWindowActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置主布局文件
		setContentView(Util.getResID(this, "float_window_demo", "layout"));
	}

	@Override
	protected void onPause() {
		super.onPause();
		Operate.destoryFloatView(getApplication());
	}

	@Override
	protected void onResume() {
		super.onResume();
		Operate.showFloatView(this, 0, 0, true);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	
	
}
