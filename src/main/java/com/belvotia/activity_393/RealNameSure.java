/*
 * Shows the verified name and ID number held in Conet, in a layout found by resource name.
 */
package com.belvotia.activity_393;

import android.os.Bundle;
import android.widget.TextView;

import com.belvotia.floatwindow.activity.FatherActivity;
import com.belvotia.util.Conet;
import com.belvotia.util.Util;

/**
 * 已实名认证：显示认证过的姓名和身份证号
 */
public class RealNameSure extends FatherActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The values are copied from Conet only once, here, so later changes to Conet.realName_ or
		// realName2_ appear only when the activity is created again.
		setContentView(Util.getResID(this, "float_window_realname_sure", "layout"));
		((TextView) findViewById(Util.getResID(this, "realname_sure_name", "id"))).setText(Conet.realName_);
		((TextView) findViewById(Util.getResID(this, "realname_sure_card", "id"))).setText(Conet.realName2_);
	}
}
