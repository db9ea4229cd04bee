/*
 * Builds the login panel shown inside MainPagerActivityDialog: it inflates a layout, fills the
 * name and password from the pfUser preferences, and routes clicks to login, one-tap registration,
 * password recovery or a picker of stored accounts. Login and registration each send a network
 * request on a new thread, write the outcome to the user database and preferences, then post a
 * Message to a main-thread Handler, which shows a Toast and reports to Operate.backListener. A
 * successful login starts a real-name check through HttpRealname, whose outcome arrives in
 * realNameHandler. The fields userName, passWord, mobileNumBinding and uid are written and read by
 * both the UI thread and these worker threads.
 */
package com.belvotia.activity_393;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.belvotia.bean.User;
import com.belvotia.biz.FatherBiz;
import com.belvotia.biz.UserDao;
import com.belvotia.floatwindow.activity.SMSVerActicity;
import com.belvotia.floatwindow.net.HttpUtil;
import com.belvotia.util.Conet;
import com.belvotia.util.HttpRealname;
import com.belvotia.util.Operate;
import com.belvotia.util.Util;
import com.belvotia.util.UtilOthers;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.util.HashMap;

import org.apache.commons.httpclient.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录界面
 */
@SuppressLint("ValidFragment")
public class LoginFragment implements View.OnClickListener, CheckBox.OnCheckedChangeListener  {

	/**
	 * Static, so shared by every instance; set true just before checkUserInformation runs from the
	 * login button or after a quick registration, and reset to false in loginHandler.
	 */
	public static boolean isfirstbtn=false;//保证检测用户名密码点击的是登陆按钮
	private View view;
	private EditText etUserName;
	private EditText etPassWord;
	private CheckBox remember_password;
	private ImageButton drop_down;
	private Button quickbtn;
	private Button login;
	private TextView loading_tv;// 跑马灯
	private TextView login_gift_title;
	private TextView getbackPassword;
	private Activity mActivity;
	private MainPagerActivityDialog mainDialog;
	/**
	 * 1 when the remember-password box is checked, 0 otherwise; set by onCheckedChanged and init,
	 * and decides whether the password is kept in pfUser after a login.
	 */
	private int isRb = 1;// 是否记住密码0为没选中1为选中
	/**
	 * Set to 1 in onClick once a quick-registered account is found; nothing here sets it back to
	 * 0, so later register clicks on this object go to getQuickUser.
	 */
	private int quickIndex = 0; // 是否存在快速注册账号
	public UserDao userDao; // 用户表
	public String userName = "";
	private String mobileNumBinding = "";
	public String passWord = "";
	public String uid = "";
	private Dialog realNameDialog; //实名认证弹窗
	/**
	 * Written on the login worker thread and read back there to choose which message to post.
	 */
	int result;
	/**
	 * Gets what 0 from quickLogin with arg1 holding the server result, or arg1 -1 after an
	 * IOException; what 1 handles a login result where arg1 0 means success and 1 means failure.
	 */
	private Handler quickRegisterHandler = new Handler() {
		public void handleMessage(Message msg) {
			// arg1 is checked before what, so a network failure is reported the same way whatever
			// what holds; the progress dialog is closed on both branches.
			if (msg.arg1 == -1) {
				UtilOthers.dialogDismiss();
				showToask("注册失败，请稍后");			
			} else {
				UtilOthers.dialogDismiss();
				switch (msg.what) {
				case 0:// 快速注册
					// The new account fills the fields and is logged in at once through
					// checkUserInformation, which reads the userName and passWord just set by
					// quickLogin.
					if (msg.arg1==0) {
						showToask("注册成功");
						etUserName.setText(userName);
						etPassWord.setText(passWord);					
						isfirstbtn = true;
						checkUserInformation();
					    // Shows the generated password as plain text so the user can note it.
					    etPassWord.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);//自动登录密码可见 
						Util.GetandCurrentImage(mainDialog, mActivity);
						//快速注册绑定手机号接口
						new Thread(){public void run() {
							super.run();
							try {
								// Runs on its own thread and any exception is caught and ignored,
								// so the login started just above does not wait on this request.
								NameValuePair[] _pair = new NameValuePair[6];
								_pair[0]=new NameValuePair("g","qr");
								_pair[1]=new NameValuePair("gid",Conet.gid);
								_pair[2]=new NameValuePair("qid",Conet.qid);
								_pair[3]=new NameValuePair("imei",Conet.imei);
								_pair[4]=new NameValuePair("mobile",mobileNumBinding);//绑定的手机号
								_pair[5]=new NameValuePair("ip",Conet.ip_imei);
								HttpUtil.getData(Conet.TerraceUrl2,_pair);
							} catch (Exception e) {};
						};
					}.start();
					}
					else if (msg.arg1==1) {
						showToask("注册失败,请稍后再试..");
					}
					break;
				case 1:// 登陆
					if (msg.arg1==0) {
						// Publishes the name globally and hands the session id and uid to the
						// host's callback before closing the panel.
						Conet.userName = userName;
						Operate.backListener.loginReback(Conet.session_id, Conet.uid);
						if (mainDialog != null) {
							mainDialog.dismiss();
						}
						
					}else if (msg.arg1==1) {
						showToask("您的密码已经修改.请通过其他方式登录");
					}
					break;
				default:
					break;
				}
			}
		};
	};
	/**
	 * Gets messages from checkUserInformation: arg1 -1 on an exception, what 101 when the server
	 * result is 1, and what 0 with arg1 0 on success. The what 101 test must come before the arg1
	 * == 0 test, because Message.obtain leaves arg1 at 0, so a rejected login would otherwise take
	 * the success branch.
	 */
	private Handler loginHandler = new Handler() {
		public void handleMessage(final Message msg) {
			isfirstbtn = false;
			UtilOthers.dialogDismiss();
			if (msg.arg1 == -1) {
				showToask("网络连接异常");
			}
			else if (msg.what == 101) {
				showToask("用户名或密码不正确");
				isfirstbtn = false;

			} else if (msg.arg1 == 0) {
				/*ledi_pay_realname 弹窗-----------------*/
				HttpRealname.shareRealname(mActivity,realNameHandler);//实名认证方法
				
				//登录用户往数据库绑定手机号接口
				new Thread(){public void run() {
					super.run();
					try {
						// Same fields as the login request plus the client ip, sending the phone
						// number returned by the login.
						NameValuePair[] _pair = new NameValuePair[8];
						_pair[0]=new NameValuePair("g","l");
						_pair[1]=new NameValuePair("gid",Conet.gid);
						_pair[2]=new NameValuePair("username",userName);
						_pair[3]=new NameValuePair("password",passWord);
						_pair[4]=new NameValuePair("imei",Conet.imei);
						_pair[5]=new NameValuePair("mobile",mobileNumBinding);
						_pair[6]=new NameValuePair("qid",Conet.qid);
						_pair[7]=new NameValuePair("ip",Conet.ip_imei);
						HttpUtil.getData(Conet.TerraceUrl2,_pair);
					} catch (Exception e) {};
				};
			}.start();
				// The panel closes right away; the real-name result comes later through
				// realNameHandler, which needs only mActivity.
				if (mainDialog != null) {
					mainDialog.dismiss();
				}
			
			}
		}
	};

	/*Handler实名认证*/
	private static String realname_name_pay;//姓名
	/**
	 * Static, so shared across instances; both are filled from the dialog just before
	 * checkRealNameInformation is called.
	 */
	private static String realname_name2_pay;//身份证号
	private View.OnClickListener mListener;
	/**
	 * 1101 builds and shows the real-name dialog; 1102 and 1104 both report success and finish the
	 * login through loginReback; 1103 shows an error and leaves the dialog open for another try.
	 */
	Handler  realNameHandler=new Handler(){
	public void handleMessage(android.os.Message msg) {
	switch (msg.what) {
	case 1101:
		// A new Dialog is built for each 1101 message and replaces the previous reference.
		realNameDialog = new Dialog(mActivity,
			Util.getResID(mActivity, "ledi_myDialogTheme_img", "style"));
		realNameDialog.setContentView(Util.getResID(mActivity, "ledi_pay_realname", "layout"));
		TextView realname_no = (TextView) realNameDialog.findViewById(Util.getResID(mActivity, "pay_realname_no","id"));
		Button realname_yes = (Button) realNameDialog.findViewById(Util.getResID(mActivity, "pay_realname_yes", "id"));
		final EditText realname_name = (EditText) realNameDialog.findViewById(Util.getResID(mActivity, "pay_realname", "id"));
		final EditText realname_name2 = (EditText) realNameDialog.findViewById(Util.getResID(mActivity, "pay_realname2", "id"));
		// Touching outside cannot close it, so the user must press one of the two buttons.
		realNameDialog.setCanceledOnTouchOutside(false);
		mListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Resource ids are looked up by name on each click; the "no" button closes the
				// dialog and completes the login without verification.
				if (v.getId() == Util.getResID(mActivity, "pay_realname_no","id")) {
					realNameDialog.dismiss();
					Conet.userName = userName;
					Operate.backListener.loginReback(Conet.session_id, Conet.uid);
				}
						// Sends the trimmed name and ID number and passes this handler so the
						// check can report back here.
						if (v.getId() == Util.getResID(mActivity, "pay_realname_yes","id")) {
							realname_name_pay = realname_name.getText().toString().trim();
							realname_name2_pay = realname_name2.getText().toString().trim();
							HttpRealname.checkRealNameInformation(mActivity, realname_name_pay,
									realname_name2_pay, realNameHandler);
						}
					}
				};
				realname_no.setOnClickListener(mListener);
				realname_yes.setOnClickListener(mListener);
				realNameDialog.show();
				break;

			// The dialog stays up so the user can correct the number and press again.
			case 1103:
				showToask("身份证号码验证失败，请重新尝试！");
				break;
				case 1104:
				showToask("登录成功");
				Conet.userName = userName;
				// Relies on an earlier 1101 message having created realNameDialog.
				realNameDialog.dismiss();
				Operate.backListener.loginReback(Conet.session_id, Conet.uid);
				break;
				// Completes the login without any dialog having been shown.
				case 1102:
				showToask("登录成功");
				Conet.userName = userName;
				Operate.backListener.loginReback(Conet.session_id, Conet.uid);
				break;
	}
	}
	};

	/**
	 * Order matters: userDao and the stored account list are loaded before the views are looked up
	 * by name through Util.getResID, and addUser runs last so the saved values land in views that
	 * already exist.
	 */
	public LoginFragment(Activity activity, MainPagerActivityDialog dialog) {
		mActivity = activity;
		mainDialog = dialog;
		userDao = new UserDao(activity);
		new HttpRealname(activity);
		Util.GetUsersData(activity);
		view = View.inflate(activity,
				Util.getResID(mActivity, "ledi_login", "layout"), null);
		etUserName = (EditText) view.findViewById(Util.getResID(mActivity,
				"name_edit", "id"));

		etPassWord = (EditText) view.findViewById(Util.getResID(mActivity,
				"password_edit", "id"));
		remember_password = (CheckBox) view.findViewById(Util.getResID(
				mActivity, "landing_remember_password", "id"));
		drop_down = (ImageButton) view.findViewById(Util.getResID(mActivity,
				"xiala_img", "id"));
		quickbtn = (Button) view.findViewById(Util.getResID(mActivity,
				"register", "id"));
		login = (Button) view
				.findViewById(Util.getResID(mActivity, "load", "id"));

		// 跑马灯
		loading_tv = (TextView) view.findViewById(Util.getResID(mActivity,
				"login_tv", "id"));
		login_gift_title = (TextView)view.findViewById(Util.getResID(mActivity, "login_gift_title", "id"));
		 // 找回密码
		getbackPassword=(TextView)view.findViewById(Util.getResID(mActivity, "landing_getback_password", "id"));
		//监听
		getbackPassword.setOnClickListener(this);
		
		// Status 1 shows the title; otherwise the notice is repeated four times with spacing so
		// the marquee has text to scroll, and the default text is used when there is no notice or
		// no gameInfor.
		if (Conet.gameInfor != null) {
			if (Conet.gameInfor.getStatus() == 1) {
				if (Conet.gameInfor.getTitle() != null) {
					loading_tv.setText(Conet.gameInfor.getTitle());
				}
			} else { // 开关关闭,显示跑马灯
				if (Conet.gameInfor.getNotice() != null
						&& !Conet.gameInfor.getNotice().equals("")) {
					loading_tv.setText(Conet.gameInfor.getNotice() + "      "
							+ Conet.gameInfor.getNotice() + "      "
							+ Conet.gameInfor.getNotice() + "      "
							+ Conet.gameInfor.getNotice() + "      ");
				} else { // 否则显示默认广告
					loading_tv.setText("客服QQ:123456789   客服QQ:123456789   客服QQ:123456789   客服QQ:123456789   客服QQ:123456789");
				}
			}
		} else { // 显示默认广告
			loading_tv.setText("客服QQ:123456789   客服QQ:123456789   客服QQ:123456789   客服QQ:123456789   客服QQ:123456789");
			System.out.println("...............3");
		}
		// 礼包广告
		if ((Conet.gameInfor != null) && Conet.gameInfor.getGift_status() == 1) {
			if (Conet.gameInfor.getGift_title() != null) {
				login_gift_title.setText(Conet.gameInfor.getGift_title());
			}
		}

		loading_tv.setOnClickListener(this);
		quickbtn.setOnClickListener(this);
		login.setOnClickListener(this);
		remember_password.setOnCheckedChangeListener(this);
		drop_down.setOnClickListener(this);
		addUser();

	}

	/**
	 * 获取保存的数据
	 */
	public void addUser() {
		// isRemember defaults to true, so on first use the box is checked. The name is filled
		// whenever one is saved, the password only when remember is on and a password is saved.
		String pfUn = MainPagerActivityDialog.pfUser.getString("userName", "");
		String pfPw = MainPagerActivityDialog.pfUser.getString("passWord", "");
		boolean pfRemember = MainPagerActivityDialog.pfUser.getBoolean("isRemember", true);
		try {
		if (!TextUtils.isEmpty(pfUn)) {
			etUserName.setText(pfUn);
		}
		if (pfRemember && !TextUtils.isEmpty(pfPw)) {
			etPassWord.setText(pfPw);
		}
		// setChecked also triggers onCheckedChanged when the state changes, which writes isRb back
		// to the database and pfUser.
		remember_password.setChecked(pfRemember);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取快速注册用户的账号密码
	 */
	public void getQuickUser() {
		// Conet.user is the quick-registered account picked in onClick; the fields are filled, the
		// account is marked in use in the database, and the login is sent only when both name and
		// password are non-empty.
		userName = Conet.user.getUsername();
		passWord = Conet.user.getPassword();
		mobileNumBinding=Conet.user.getMobile();
if (Conet.userWay==0) {
	String nick=Conet.user.getNickname();
	if (TextUtils.isEmpty(nick)){
		Conet.nickName=userName;
	}
}
		if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(passWord)) {
			etUserName.setText(userName);
			etPassWord.setText(passWord);
			Conet.user.setState(1); // 1.表示正在使用中(记住密码)
			userDao.update(Conet.user); // 更新数据库
			checkUserInformation();
		}
	}

	/**
	 * 快速登陆 注册
	 */

	public void quickLogin() {
		// Returns before any progress dialog is shown when Util.checkInter reports true.
		if (Util.checkInter(mActivity, false))
			return;
		UtilOthers.dialogShow(mActivity);
		 new Thread(){
			@Override
			public void run() {
				super.run();
				// The parameters are joined by Util.SplitJointStr and sent through
				// FatherBiz.getString; FatherBiz.getResult pulls the numeric result from the
				// reply.
				HashMap<String, String> data = new HashMap<String, String>();
				data.put("g", "qr");
				data.put("gid", Conet.gid);
				data.put("qid", Conet.qid);
				data.put("imei", Conet.imei);
				data.put("mobile", mobileNumBinding);
				try {
					String str = Util.SplitJointStr(data);
					String strResult = FatherBiz.getString(str, false);
					int result = FatherBiz.getResult(strResult);
					System.out.println("一键注册接口：" + result);
					// Only result 0 is parsed; each returned field is URL-decoded. A JSONException
					// turns result into 1, so the handler shows the failure toast instead of
					// logging in.
					if (result == 0) {
						try {
							JSONObject obj = new JSONObject(strResult);
							userName = URLDecoder.decode(obj.getString("username"));
							passWord = URLDecoder.decode(obj.getString("password"));
							uid = URLDecoder.decode(obj.getString("uid"));
							mobileNumBinding=URLDecoder.decode(obj.getString("mobile"));
							User user;
							// With userWay 0 the current Conet.nickName is stored with the account
							// and the bound number is published in Conet.phone.
							if (Conet.userWay==0) {
								user = new User(uid, userName, passWord, Conet.nickName, 0, 1, 1, "", 0,mobileNumBinding);
								Conet.phone=mobileNumBinding;
							}else {
							 user = new User(uid, userName, passWord, "", 0, 1, 1, "", 0,mobileNumBinding);
							}

							SharedPreferences.Editor editor = MainPagerActivityDialog.pfData.edit();
							editor.putInt("newUserIndex", 1);
							editor.commit();
							SharedPreferences.Editor editoruser = MainPagerActivityDialog.pfUser.edit();
							editoruser.putString("userName",userName);
							editoruser.putString("passWord", passWord);
							editoruser.putString("mobile",mobileNumBinding);
							// Unlike the login path, the password is saved here whatever isRb
							// holds; only isRemember follows the checkbox.
							editoruser.putBoolean("isRemember",isRb==0?false:true);
							editoruser.commit();
							Util.saveUserInfor(user, mActivity);
							Util.GetUsersData(mActivity);
							Util.saveUserInfor(strResult);
						} catch (JSONException e) {
						e.printStackTrace();
						result = 1;
						}
					}
						// Posted for any result: 0 logs in, 1 shows the failure toast, and any
						// other value only closes the progress dialog.
						Message msg = new Message();
						msg.arg1 = result;
						msg.what = 0;
						quickRegisterHandler.sendMessage(msg);
				} catch (IOException e) {
					e.printStackTrace();
					// what stays 0, but the handler tests arg1 -1 first, so this becomes the
					// network-error toast.
					Message msg = new Message();
					msg.arg1 = -1;
					quickRegisterHandler.sendMessage(msg);
				}
			}
		}.start();
	}

	/**
	 * 显示Toask
	 * 
	 * @param toask
	 */
	public void showToask(String toask) {
		Toast.makeText(mActivity, toask, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onClick(View v) {
		//找回密码
		if (v.getId() == Util.getResID(mActivity, "landing_getback_password", "id")) {
			Intent intent =new Intent(mActivity,SMSVerActicity.class);
			mActivity.startActivity(intent);
			mainDialog.dismiss();
		}else if(v.getId() == Util.getResID(mActivity, "register", "id")) {
			// 快速注册
			for (int i = 0; i < Conet.usersData.size(); i++) {
				User user = Conet.usersData.get(i);
				Conet.user = user;
				if (1 == user.getIsQuick()) {
					quickIndex = 1;
					break;
				}
			}

			if (quickIndex > 0) { // 登陆
				getQuickUser();
			} else { // 注册
				quickLogin();
			}
		} else if (v.getId() == Util.getResID(mActivity, "load", "id")) {
			// 登录
			userName = etUserName.getText().toString().trim();
			passWord = etPassWord.getText().toString().trim();
			isfirstbtn = true;
			checkUserInformation();

		} else if (v.getId() == Util.getResID(mActivity, "xiala_img", "id")) {
			// The names are copied in list order, so the picked index maps straight back to
			// Conet.usersData.
			if (Conet.usersData.size() != 0) {
				final String[] data = new String[Conet.usersData.size()];
				for (int i = 0; i < Conet.usersData.size(); i++) {
					data[i] = Conet.usersData.get(i).getUsername();
				}
				new AlertDialog.Builder(mActivity)
						.setItems(data,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										Conet.user = Conet.usersData.get(which);
										init();
									}
								}).show();
			} else {
				showToask("无账号信息");
			}
		}
	}

	 //手机绑定输入框：
	 private void inputMobileNum() {
			// Setting the framework's private mShowing flag on the Dialog superclass to false
			// stops the dismiss that follows a button click, so an invalid number keeps the dialog
			// up; true lets it close.
			final EditText inputServer = new EditText(mActivity);
			inputServer.setHint("  请输入 手机号");
			AlertDialog.Builder builder = new AlertDialog.Builder(mActivity,android.R.style.Theme_Holo_Light_Dialog);
			builder.setTitle("绑定手机号可用于修改和找回密码");
			builder.setView(inputServer);
			builder.setNegativeButton("取消绑定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					
					try {
					Field field = dialog.getClass().getSuperclass()
										.getDeclaredField("mShowing");
								field.setAccessible(true);
								field.set(dialog, true);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			builder.setPositiveButton("确认绑定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					 mobileNumBinding=inputServer.getText().toString();
					try {
						if (!Util.isMobileNO(mobileNumBinding)){
							showToask("请输入正确的手机号！");
					
								Field field = dialog.getClass().getSuperclass()
										.getDeclaredField("mShowing");
								field.setAccessible(true);
								field.set(dialog, false);

							
						}else {
								Field field = dialog.getClass().getSuperclass()
										.getDeclaredField("mShowing");
								field.setAccessible(true);
								field.set(dialog, true);
						}
					
							} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			AlertDialog dialog = builder.create();
			dialog.getWindow().setBackgroundDrawableResource(
					android.R.color.transparent);//去掉背景
			// TYPE_SYSTEM_ALERT lets the dialog appear above other windows, which needs the
			// overlay permission.
			dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT); 
			dialog.show();
		}
	 
	 
	/**
	 * 登陆的校验
	 */
	public void checkUserInformation() {
		// Empty name or password stops here and closes any progress dialog left from quick
		// registration.
		if (TextUtils.isEmpty(userName)) {
			UtilOthers.dialogDismiss();
			showToask("用户名不能为空");
		} else if (TextUtils.isEmpty(passWord)) {
			UtilOthers.dialogDismiss();
			showToask("密码不能为空");
		} else {
			UtilOthers.dialogShow(mActivity);
			// 网络交互部分
			new Thread() {
				public void run() {
					super.run();
					HashMap<String, String> data = new HashMap<String, String>();
					data.put("g", "l");
					data.put("gid", Conet.gid);
					data.put("username", userName);
					data.put("password", passWord);
					data.put("imei", Conet.imei);
					data.put("mobile", mobileNumBinding);
					data.put("qid", Conet.qid);
					try {
				// Result 0 saves the account and posts success, result 1 posts what 101, and any
				// exception posts arg1 -1.
				String str = Util.SplitJointStr(data);
						String strResult = FatherBiz.getString(str, false);
						result = FatherBiz.getResult(strResult);
						System.out.println("login---："+strResult);
						// 获取uid和手机号
						if (result == 0) {
							try {
								//登录返回的数据为uid和mobile,不解密
								JSONObject obj=new JSONObject(strResult);
								uid=obj.getString("uid");
								mobileNumBinding=obj.getString("mobile");
								Conet.phone=mobileNumBinding;
							} catch (JSONException e) {
								e.printStackTrace();
							}
						
						//如果账号已存在，只修改密码
						if (!Util.updataUserLastTime(mActivity, userDao,userName, isRb)) {
							SharedPreferences.Editor editor = MainPagerActivityDialog.pfData.edit();
							editor.putInt("newUserIndex", 1);
							editor.commit();
							SharedPreferences.Editor editoruser = MainPagerActivityDialog.pfUser.edit();
							editoruser.putString("userName",userName);
							editoruser.putString("passWord", isRb == 1 ? passWord : "");
							editoruser.putBoolean("isRemember",isRb==0?false:true);
							editoruser.commit();
							User user = new User(uid, userName, passWord, "", 1, 0, isRb, "", 0);
							Util.saveUserInfor(user, mActivity);
							Util.GetUsersData(mActivity);
							
						} else {
							Util.updataUserPassword(userDao, userName, passWord);
						}
									Util.saveUserInfor(strResult);
									// Posted only after the database and preference writes, so the
									// handler sees stored data.
									Message msg = new Message();
									msg.arg1 = result;
									msg.what = 0;
									loginHandler.sendMessage(msg);
							}
							if (result == 1) {
									// arg1 stays 0 here, which is why loginHandler tests what 101
									// before arg1.
									Message message = Message.obtain();
									message.what = 101;
									loginHandler.sendMessage(message);
							}
						
					} catch (Exception e) {
						e.printStackTrace();
						// Any exception, including one after a message was already posted, becomes
						// result -1 and a network-error message.
						result = -1;
					}
					if (result == -1) {
						Message message = Message.obtain();
						message.arg1 = -1;
						loginHandler.sendMessage(message);
					}
				};
			}.start();
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
		// 是否改变Rb
		isRb = isChecked?1:0 ;
		// 更新状态
		Util.updataUserState(userDao, etUserName.getText().toString().trim(),
				isRb);
		MainPagerActivityDialog.pfUser.edit().putBoolean("isRemember", isChecked).commit();
	}

	/**
	 * 账号选择
	 */
	public void init() {
		// The remember state comes from the picked account's state; for example state 0 leaves the
		// password field empty and saves an empty password in pfUser.
		if (Conet.user != null) {
			isRb =Conet.user.getState();
			etUserName.setText(Conet.user.getUsername());
			etPassWord.setText(isRb == 1 ? Conet.user.getPassword() : "");
			SharedPreferences.Editor editor = MainPagerActivityDialog.pfUser.edit();
			editor.putString("userName",Conet.user.getUsername());
			editor.putString("passWord", isRb == 1 ? Conet.user.getPassword() : "");
			editor.commit();
		}
		
		if (remember_password != null) {
			// onCheckedChanged runs only if this changes the box, which is when isRemember in
			// pfUser is updated.
			remember_password.setChecked(isRb == 1);
		}
	}

	/**
	 * Returns the root inflated in the constructor for the host to place.
	 */
	public View getView() {
		return view;
	}

}
