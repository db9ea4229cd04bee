/*
 * Builds and drives a phone-number registration form: it inflates a layout looked up by resource
 * name, wires the code and submit buttons to onClick, and reports outcomes through toasts. The
 * code button requests a verification code on a background thread and locks itself for a 60-second
 * countdown. The submit button shows a loading dialog, validates the inputs, then posts the
 * registration from a worker thread. That thread persists the new user on success and hands the
 * result to a Handler, which runs on the thread that built this object. The phone, password, code,
 * uid and message fields are shared between the click path, the worker thread and the Handler.
 */
package com.belvotia.activity_393;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.belvotia.bean.User;
import com.belvotia.biz.FatherBiz;
import com.belvotia.biz.UserDao;
import com.belvotia.floatwindow.net.HttpUtil;
import com.belvotia.util.Conet;
import com.belvotia.util.Operate;
import com.belvotia.util.Util;
import com.ta.utdid2.android.utils.StringUtils;

import java.io.IOException;
import java.util.HashMap;

import org.apache.commons.httpclient.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterPhone implements View.OnClickListener {

	private View view;
	private Activity mActivity;
	private MainPagerActivityDialog mainDialog;
	private TextView title; // 标题
	private EditText etPhoneNumber;// 手机号
	private EditText etPassword; // 密码
	private EditText etYanzhengma;
	private Button yanzhengmaButton;
	private Button tijiaoButton;
	/**
	 * Refreshed from the edit texts on every click; the worker thread and the Handler later read
	 * these same fields.
	 */
	private String phoneNumber;
	private String password;
	private String yanzhengma;
	/**
	 * Filled from the "uid" key of the registration reply; it stays null if the reply lacks that
	 * key.
	 */
	private String uid;//用户的uid
	private UserDao userDao;
	/**
	 * Replaced by a new Dialog on each submit, so dialogDismiss only closes the most recent one.
	 */
	private Dialog dialog;
	
	public RegisterPhone(Activity mActivity, MainPagerActivityDialog maindialog) {
		this.mActivity = mActivity;
		this.mainDialog=maindialog;
		userDao = new UserDao(mActivity);
		view = View.inflate(mActivity,
				Util.getResID(mActivity, "ledi_register_phone", "layout"), null);
		title=(TextView) view.findViewById(Util.getResID(mActivity, "ledi_register_title_phone", "id"));
		etPhoneNumber = (EditText) view.findViewById(Util.getResID(mActivity,
				"ledi_phonenumber_register", "id"));
		etYanzhengma = (EditText) view.findViewById(Util.getResID(mActivity,
				"ledi__register_phone_yanzhengma", "id"));
		etPassword = (EditText) view.findViewById(Util.getResID(mActivity,
				"ledi__register_phone_mima", "id"));
		yanzhengmaButton = (Button) view.findViewById(Util.getResID(mActivity,
				"ledi__register_phone_yanzheng", "id"));
		tijiaoButton = (Button) view.findViewById(Util.getResID(mActivity,
				"ledi_register_phone_tijiao", "id"));
		// The default title is replaced only when game info exists, its gift status equals 1 and
		// its gift title is non-null.
		if(Conet.gameInfor!=null){
			if(Conet.gameInfor.getGift_status()==1&&Conet.gameInfor.getGift_title()!=null){
				title.setText(Conet.gameInfor.getGift_title());
			}
		}
		yanzhengmaButton.setOnClickListener(this);
		tijiaoButton.setOnClickListener(this);
	}

	/**
	 * Written by the registration thread and passed to the Handler as msg.obj; it starts empty, so
	 * a reply without "msg" carries "".
	 */
	String msgStr="";
	@Override
	public void onClick(View v) {
		// All three inputs are read here for either button, so login() always sees the values
		// present at submit time.
		phoneNumber = etPhoneNumber.getText().toString().trim();
		password = etPassword.getText().toString().trim();
		yanzhengma = etYanzhengma.getText().toString().trim();
		if(v.getId()==Util.getResID(mActivity, "ledi__register_phone_yanzheng", "id")){
			
		if (StringUtils.isEmpty(phoneNumber)) {
			showToask("手机号不能为空");
			return;
		} else if (!Util.isMobileNO(phoneNumber)) {
			showToask("手机号输入有误");
			return;
		}
		// The button is disabled before the request starts and is re-enabled only in the
		// countdown's onFinish.
		yanzhengmaButton.setEnabled(false);
		yanzhengmaButton.setFocusable(false);
		new Thread() {
			@Override
			public void run() {
				try {
					NameValuePair pair[] = new NameValuePair[1];
					pair[0] = new NameValuePair("phone", phoneNumber);
					String strResult = HttpUtil.getData(
							Conet.getIdentifyCodePhone, pair);
					// An empty reply resets the label through post(), because this code runs off
					// the UI thread.
					if (strResult.equals("")) {
						yanzhengmaButton.post(new Runnable() {
							public void run() {
								yanzhengmaButton.setText("获取验证码");
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
		showToask("获取验证码中...");
		// With a 60 000 ms total and 1 000 ms ticks, the label counts down whole seconds, for
		// example 59, 58 and so on, until onFinish restores it.
		new CountDownTimer(60 * 1000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				yanzhengmaButton
						.setText("  获取中  " + millisUntilFinished / 1000);
			}

			@Override
			public void onFinish() {
				yanzhengmaButton
						.setText("获取验证码");
				yanzhengmaButton.setEnabled(true);
				yanzhengmaButton.setFocusable(true);
			}
		}.start();
		}
		// This is a separate if rather than an else, so each click is checked against both button
		// ids.
		if(v.getId()==Util.getResID(mActivity, "ledi_register_phone_tijiao", "id")){
			dialogShow();
			login();
			 
		}
		
	}

	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs RegisterPhone, so
	 * the UI work below runs there. The loading dialog is closed before any branch runs.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// handleMessage() 操作、提示用户
			dialogDismiss();
			// An arg1 of -1 is matched here before the what switch, so this toast takes precedence
			// for every message kind.
			if (msg.arg1 == -1) {
				showToask("网络连接异常");
			} else {
				switch (msg.what) {
				case 0:
					switch (msg.arg1) {
					case -1:
						showToask(msg.obj.toString());
						break;
					case 0:
						showToask("注册成功");
						Conet.userName=phoneNumber;
						// On success the stored session id and uid are passed to the registered
						// login listener, and then the host dialog is closed.
						Operate.backListener.loginReback(Conet.session_id, Conet.uid);
						if(mainDialog!=null){
							mainDialog.dismiss();
						}
						break;
					case 1:
						showToask(msg.obj.toString());
						break;
					}
					break;
				case 1:
					switch (msg.arg1) {
					case -1:
						showToask("网络连接异常");
						break;
					}
					break;
				}
			}
		}
	};
	
	
	private void login() {
		// The entered phone is stored globally even when the later validation fails.
		if(!phoneNumber.equals("")){
			Conet.phone=phoneNumber;
		}
		if (!checkUserInformation()) {
			return;
		}
		// When Util.checkInter returns true, the dialog is closed and no request is sent.
		if (Util.checkInter(mActivity, false)) {
			dialogDismiss();
		} else {
			new Thread(new Runnable() {
				@Override
				public void run() {
					HashMap<String, String> data = new HashMap<String, String>();
					// Request fields are joined into one string by Util.SplitJointStr and sent
					// through FatherBiz.getString.
					data.put("g", "r");
					data.put("gid", Conet.gid);
					data.put("username", phoneNumber);
					data.put("password", password);
					data.put("mobile", phoneNumber);
					data.put("phonecode", yanzhengma);
					data.put("qid",Conet.qid);
					data.put("imei", Conet.imei);
					String dataStr;
					try {
						dataStr = Util.SplitJointStr(data);
						String strResult = FatherBiz.getString(dataStr,
								false);
						int result = FatherBiz.getResult(strResult);
						JSONObject json;
						try {
							json = new JSONObject(strResult);
							// Any "msg" key forces result to 1, so a reply counts as a success
							// only when it has no "msg" and getResult returned 0.
							if(json.has("msg")){
								msgStr=json.getString("msg");
								result=1;
							}
							if(json.has("uid")){
								uid=json.getString("uid");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
						// On success the user is saved through Util and the DAO, marked as the
						// current user, and remembered in both shared preference files.
						if(result==0){
						User user = new User(uid, phoneNumber,
								password, "", 1, 0, 1, "", 0,yanzhengma);
						Util.saveUserInfor(user, mActivity);
						Util.updataUserLastTime(mActivity, userDao, phoneNumber, 1);
						Conet.user = user;
						SharedPreferences.Editor editor = MainPagerActivityDialog.pfData
								.edit();
						editor.putInt("newUserIndex", 1);
						editor.commit();
						SharedPreferences.Editor editoruser=MainPagerActivityDialog.pfUser.edit();
						editoruser.putString("userName",phoneNumber );
						editoruser.putString("passWord", password);
						editoruser.putBoolean("isRemember", true);
						editoruser.commit();
						Util.saveUserInfor(strResult);
						}
						// A message is sent only if no IOException was thrown above; its what of 0
						// selects the registration branch of the handler.
						Message msg = new Message();
						msg.arg1 = result;
						msg.obj=msgStr;
						msg.what = 0;
						handler.sendMessage(msg);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
	}
	/**
	 * Checks run in a fixed order, and the first failure closes the loading dialog, shows its
	 * toast and returns false.
	 */
	private boolean checkUserInformation() {
		if (TextUtils.isEmpty(phoneNumber)) {
			dialogDismiss();
			showToask("手机号不能为空");
			return false;
		} else if (!Util.isMobileNO(phoneNumber)) {
			dialogDismiss();
			showToask("手机格式不正确");
			return false;
		}else if (TextUtils.isEmpty(yanzhengma)) {
			dialogDismiss();
			showToask("验证码不能为空");
			return false;
		} else if (!yanzhengma.matches("\\d{6}")) {
			dialogDismiss();
			showToask("验证码格式有误");
			return false;
		}else if (TextUtils.isEmpty(password)) {
			dialogDismiss();
			showToask("密码不能为空");
			return false;
		} else if (password.length() < 6) {
			dialogDismiss();
			showToask("密码长度必须大于6位");
			return false;
		} else if (!Util.checkPassWord(password)) {
			dialogDismiss();
			showToask("密码长度必须大于6位,小于20位");
			return false;
		} 
		return true;
	}

	/**
	 * Shows a centred loading dialog whose theme and layout are resolved by name at runtime.
	 */
	private void dialogShow() {
		dialog = new Dialog(mActivity, Util.getResID(mActivity,
				"ledi_myDialogTheme", "style"));
		dialog.setContentView(Util.getResID(mActivity, "ledi_load_dialog",
				"layout"));
		Window dialogWindow = dialog.getWindow();
		dialogWindow.setGravity(Gravity.CENTER);
		dialog.show();
	}

	private void dialogDismiss() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	private void showToask(final String mess) {
		Toast.makeText(mActivity, mess, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Returns the inflated form so the host can place it in its own layout.
	 */
	public View getView() {
		return view;
	}
}
