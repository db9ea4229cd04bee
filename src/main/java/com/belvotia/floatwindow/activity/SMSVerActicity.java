/*
 * Runs account recovery by SMS code. The user enters a user name and phone number and asks for a
 * code, then enters the code and a new password twice. Both network calls run on background
 * threads. The reset result is passed as a message to the handler, which runs on the main thread.
 * On success the handler stores the new credentials and opens the main screen. The phone number
 * and user name are read into fields on every click, so the reset request sends whatever the boxes
 * hold at submit time.
 */
package com.belvotia.floatwindow.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.belvotia.activity_393.MainPagerActivityDialog;
import com.belvotia.bean.User;
import com.belvotia.biz.UserDao;
import com.belvotia.floatwindow.net.HttpUtil;
import com.belvotia.util.Conet;
import com.belvotia.util.Operate;
import com.belvotia.util.Util;
import com.ta.utdid2.android.utils.StringUtils;

import org.apache.commons.httpclient.NameValuePair;
import org.json.JSONObject;

/**
 * @description 帐号找回界面
 */
public class SMSVerActicity extends Activity implements
		View.OnClickListener {
	private EditText mIdentifyNum, newPassword, confirmPassword,mPhoneNum,mUserName;
	private Button getIdentifyNum, identifySubmit;
	private TextView mBack;
	private String identyfyNum, 
			mNewPassword, mConfirmPassword,phoneNum,userName;
    /**
     * Message codes that the reset thread sends to the handler: status "0" or any exception sends
     * 0, and status "1" sends 1.
     */
    private final int RESET_PASSWORD_FAILED = 0,RESET_PASSWORD_SUCCESS = 1;
	private UserDao userDao;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(Util.getResID(this,"ledi_smsver_activity", "layout"));
		init();
	}

	private void init() {
		userDao = new UserDao(this);
		newPassword = (EditText) findViewById(Util.getResID(this,
				"ledi_new_password_input_et", "id"));
		confirmPassword = (EditText) findViewById(Util.getResID(this,
				"ledi_password_confirm_input_et", "id"));
		mPhoneNum = (EditText) findViewById(Util.getResID(this, "ledi_identify_get_et", "id"));
		mUserName = (EditText) findViewById(Util.getResID(this,"ledi_identify_username_input_et", "id"));
		mIdentifyNum = (EditText) findViewById(Util.getResID(this,
				"ledi_identify_input_et", "id"));

		getIdentifyNum = (Button) findViewById(Util.getResID(this,
				"ledi_identify_get_btn", "id"));
		identifySubmit = (Button) findViewById(Util.getResID(this,
				"ledi_identify_submit", "id"));
		mBack = (TextView) findViewById(Util.getResID(this,
				"ledi_identify_back", "id"));

		getIdentifyNum.setOnClickListener(this);
		identifySubmit.setOnClickListener(this);
		mBack.setOnClickListener(this);
	}

	public void onClick(View v) {
		// These are read before the click is matched to a button, so both the code request and the
		// submit branch see the current text.
		phoneNum = mPhoneNum.getText().toString().trim();
		userName = mUserName.getText().toString().trim();
		if (v.getId() == Util.getResID(this,"ledi_identify_back", "id")){//返回
			// finish() only schedules the close, so the rest of onClick still runs, but the other
			// id checks do not match the back view.
			finish();
		}
		if (v.getId() == Util.getResID(this,
				"ledi_identify_get_btn", "id")){//点击获取验证码
			if (StringUtils.isEmpty(phoneNum)||StringUtils.isEmpty(userName)){
				Toast.makeText(this, "手机号或用户名不能为空！", Toast.LENGTH_SHORT)
				.show();
			}else{
				if (Util.checkUserName(userName)&&Util.isMobileNO(phoneNum)){//信息格式正确
					// The button stays disabled until the countdown's onFinish enables it again,
					// even if the request thread fails.
					getIdentifyNum.setEnabled(false);
					new Thread(new Runnable() {
						public void run() {
							try{
								// 设置请求参数
								NameValuePair[] _pair = { new NameValuePair("user",userName),
									new NameValuePair("phone",phoneNum)};
								// 开始执行，返回结果
								String _response = HttpUtil.getData(
										Conet.getIdentifyCode, _pair);
								// post() moves the label change onto the main thread, but while
								// the countdown is still running its next onTick replaces this
								// text within a second.
								if (_response.equals("")){
									getIdentifyNum.post(new Runnable() {
										public void run() {
											getIdentifyNum.setText("获取验证码");
										}
									});
                                }
							}catch (Exception e) {
								e.printStackTrace();
							}
						}
					}).start();
					// The toast and the countdown start as soon as the thread is started, without
					// waiting for the server's answer.
					Toast.makeText(getApplicationContext(), "获取验证码中...",
							Toast.LENGTH_SHORT).show();
	
					//将获取验证码按钮改为倒计时
					new CountDownTimer(1000 * 60, 1000) {
						//重写onTick方法，用于每隔countDownInterval（这里是1000）毫秒触发一次
						@Override
						public void onTick(long millisUntilFinished) {
							// Integer division turns the remaining milliseconds into whole
							// seconds, e.g. 45300 ms left shows 45.
							getIdentifyNum.setText("获取验证码，请等待" 
									+ millisUntilFinished / 1000);
						}
						//重写onFinish方法，用于当时间到达millisInFuture（这里是1分钟）时候触发该方法
						@Override
						public void onFinish() {
							getIdentifyNum.setText("获取验证码");
							getIdentifyNum.setEnabled(true);
						}
					}.start();
				}else {
					Toast.makeText(this, "请输入正确的手机号或用户名！", Toast.LENGTH_SHORT)
					.show();
				}
			}
		}else if (v.getId() == Util.getResID(this,//提交重置密码，新的密码
						"ledi_identify_submit", "id")) {
			// Only the code and the two passwords are read here, because userName and phoneNum
			// were already read at the top of onClick.
			identyfyNum = mIdentifyNum.getText().toString().trim();
			mNewPassword = newPassword.getText().toString().trim();
			mConfirmPassword = confirmPassword.getText().toString().trim();
			
			if (StringUtils.isEmpty(userName)||StringUtils.isEmpty(phoneNum)||StringUtils.isEmpty(identyfyNum)
					||StringUtils.isEmpty(mNewPassword)||StringUtils.isEmpty(mConfirmPassword)){
				Toast.makeText(this, "任意信息都不能为空！", Toast.LENGTH_SHORT).show();
			}else{
				// The code must be exactly six digits, e.g. "012345" passes and "12345" or
				// "12a456" fails.
				if (!Util.isMobileNO(phoneNum) || !Util.checkPassWord(mNewPassword)||!Util.checkPassWord(mConfirmPassword)
						||!Util.checkUserName(userName)||!identyfyNum.matches("\\d{6}")){
					Toast.makeText(this, "有信息格式错误！", Toast.LENGTH_SHORT).show();
				}else if (!mNewPassword.equals(mConfirmPassword)) {
					Toast.makeText(this, "两次密码输入不一样！", Toast.LENGTH_SHORT).show();
				} else {
					new Thread(new Runnable() {
						public void run() {
							try{
								// 设置请求参数
								NameValuePair[] _pair = { new NameValuePair("user",userName),
									new NameValuePair("phone",phoneNum),new NameValuePair("code",identyfyNum),new NameValuePair("newpass",mNewPassword)};
								// 开始执行，返回结果
								String _response = HttpUtil.getData(
										Conet.submitNewPassword, _pair);
								// A response that is not valid JSON, or has no "status" key,
								// throws and is caught below, which reports failure. A status
								// other than "0" or "1" sends no message, so the user sees
								// nothing.
								JSONObject _json = new JSONObject(_response);
								String status=_json.getString("status");
								if (status.equals("0")){
									Message message = Message.obtain();
									message.what = RESET_PASSWORD_FAILED;
									handler.sendMessage(message);
								}else if (status .equals("1")){
									Message message = Message.obtain();
									message.what = RESET_PASSWORD_SUCCESS;
									handler.sendMessage(message);
                                }
							}catch (Exception e) {
								e.printStackTrace();
								handler.sendEmptyMessage(RESET_PASSWORD_FAILED);
							}
						}
					}).start();
				}
			}
		}
	}
	/**
	 * The Handler is built without a Looper while the activity is constructed on the main thread,
	 * so handleMessage runs there and may show toasts and call finish().
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case RESET_PASSWORD_FAILED:
				Toast.makeText(SMSVerActicity.this, "修改失败，请重新修改！", Toast.LENGTH_SHORT)
				.show();
				break;
			case RESET_PASSWORD_SUCCESS:
				Toast.makeText(SMSVerActicity.this, "密码修改成功，请重新登录！", Toast.LENGTH_SHORT)
				.show();
				// finish() does not stop this method, so the saving and the start of the main
				// screen below still run.
				finish();
				//修改成功，登录游戏
				User user = new User("",userName,mNewPassword,"",1,0,1,"",0);
				Util.saveUserInfor(user, SMSVerActicity.this);
				Util.updataUserLastTime(SMSVerActicity.this, userDao, userName, 1);
				Conet.user = user; 
				// pfData and pfUser are static fields of MainPagerActivityDialog, so they must
				// already be set when a reset succeeds. commit() writes synchronously on the main
				// thread.
				SharedPreferences.Editor editor = MainPagerActivityDialog.pfData.edit();
				editor.putInt("newUserIndex", 1);
				editor.commit();

				SharedPreferences.Editor editoruser = MainPagerActivityDialog.pfUser.edit();
				editoruser.putString("userName",userName);
				editoruser.putString("passWord",mNewPassword);
				editoruser.putBoolean("isRemember", true);
				editoruser.commit();
				
				// The stored user, the "newUserIndex" flag and the remembered name and password
				// are all written before the main screen is started, so they are in place when it
				// opens.
				Operate.startMain(SMSVerActicity.this);
				break;
			}
		}
	};
}
