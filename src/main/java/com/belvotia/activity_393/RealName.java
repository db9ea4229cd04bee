/*
 * Collects a real name and an ID card number and verifies them against a server. The confirm click
 * trims both inputs into fields, then checkRealNameInformation rejects empty input or a name
 * Util.checkUserRealName refuses. Otherwise a worker thread posts uid, id_card and the
 * Unicode-converted name to Conet.getrealnameUrl. The JSON "status" in the reply becomes a
 * VERIFY_FAILED or VERIFY_SUCCESS message for a handler, which shows a toast and closes the screen
 * on success.
 */
package com.belvotia.activity_393;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.belvotia.floatwindow.activity.FatherActivity;
import com.belvotia.floatwindow.net.HttpUtil;
import com.belvotia.util.Conet;
import com.belvotia.util.Util;
import com.belvotia.util.UtilOthers;
import com.ta.utdid2.android.utils.StringUtils;

import org.apache.commons.httpclient.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class RealName extends FatherActivity {
	EditText realname;
	EditText realname2;
	Button realname_sure;
	String realname_name;
	String realname_name2;
	TextView back;
	/**
	 * Message codes shared by the worker thread and the handler.
	 */
	private final int VERIFY_FAILED = 0;
	private final int VERIFY_SUCCESS = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(Util.getResID(this, "float_window_realname", "layout"));
		realname = (EditText) findViewById(Util.getResID(this, "realname_name", "id"));
		realname2 = (EditText) findViewById(Util.getResID(this, "realname_name2", "id"));
		realname_sure = (Button) findViewById(Util.getResID(this,"realname_name_sure", "id"));
		back = (TextView) findViewById(Util.getResID(this, "renzheng1_back", "id"));
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		realname_sure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Trimmed, so input of only spaces counts as empty in the check below.
				realname_name = realname.getText().toString().trim();
				realname_name2 = realname2.getText().toString().trim();
				checkRealNameInformation();

			}
		});
	}
	
	/**
	 * 判断身份证和姓名是否正确
	 */
	private void checkRealNameInformation() {
		// Both fields must be non-empty; only the name's format is checked locally, and the ID
		// number goes to the server as typed.
		if(!StringUtils.isEmpty(realname_name)&&!StringUtils.isEmpty(realname_name2)){
			if(!Util.checkUserRealName(realname_name)){
				showToask("请输入正确的姓名！");
			}else{
				// The request runs off the UI thread; results come back through the handler
				// because toasts and finish() need the main thread.
				new Thread() {
					public void run() {
						super.run();
						try {
							// Only the name is converted with UtilOthers.string2Unicode; uid and
							// card number are sent unchanged.
							NameValuePair[] data = {
									new NameValuePair("uid", Conet.uid),
									new NameValuePair("id_card", realname_name2),
									new NameValuePair("realname",
											UtilOthers.string2Unicode(realname_name))
									};
							String backString = HttpUtil
									.getData(Conet.getrealnameUrl, data);
							System.out.println("身份证验证接口：" + backString.toString());
							JSONObject json = new JSONObject(backString);
							String status = json.getString("status");
							// "0" maps to failure and "1" to success; any other status sends no
							// message, so the user sees nothing.
							if (status.equals("0")) {
								Message msg = Message.obtain();
								msg.what = VERIFY_FAILED;
								handler.sendMessage(msg);
							} else if (status.equals("1")) {
								Message msg = Message.obtain();
								msg.what = VERIFY_SUCCESS;
								handler.sendMessage(msg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							// Unparseable JSON or a missing "status" key is reported as a failed
							// check.
							handler.sendEmptyMessage(VERIFY_FAILED);
						}
					}
				}.start();
			}
		}else{
			showToask("姓名或身份证不能为空！");
		}
			
		}
	
	// 提示对话框
		Handler handler = new Handler() {
			String toast;

			public void handleMessage(Message msg) {
				switch (msg.what) {
				case VERIFY_FAILED:
					toast = "身份证号有误，请从新输入！";
					showToask(toast);
					break;
				case VERIFY_SUCCESS:
					toast = "验证成功！";
					showToask(toast);
					// Only a successful check closes the screen; after a failure the user can edit
					// and retry.
					finish();
					break;
				default:
					break;
				}
			}
		};

		public void showToask(String toast) {
			Toast.makeText(this, toast, Toast.LENGTH_SHORT).show();
		}

}
