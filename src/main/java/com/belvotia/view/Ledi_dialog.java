/*
 * Dialog whose layout and text view are found by resource name, showing the notice from the loaded
 * game info.
 */
package com.belvotia.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.belvotia.util.Conet;
import com.belvotia.util.Util;

/**
 * 公告弹窗：显示游戏公告，按钮 c1wan_log_dialog_btn 由调用者监听
 */
public class Ledi_dialog extends Dialog {

	public Ledi_dialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(Util.getResID(getContext(), "ledi_notice_dialog", "layout"));
		TextView notice = (TextView) findViewById(Util.getResID(getContext(), "ledi_notice_text", "id"));
		// Conet.gameInfor must be loaded before the dialog is first shown, because onCreate reads
		// it then.
		notice.setText(Conet.gameInfor.getNotice());
	}
}
