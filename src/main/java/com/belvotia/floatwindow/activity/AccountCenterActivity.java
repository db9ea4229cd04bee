/*
 * Account center screen that swaps one child layout at a time inside mLayoutContent: the account
 * summary, the modify-password form or the bind-phone form. HttpUtil calls receive mHandler, and
 * handleMessage routes their replies by what code to update the UI, store a new password or bound
 * phone, and drive a 60-second countdown on the get-code button through mRunnable and mTime.
 * initListener and initHandler must run before initView$Account, because that method passes
 * mHandler to HttpUtil and attaches mChildViewClickListener.
 */
package com.belvotia.floatwindow.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvotia.biz.UserDao;
import com.belvotia.floatwindow.net.HttpUtil;
import com.belvotia.util.Conet;
import com.belvotia.util.Util;

import java.util.Map;

public class AccountCenterActivity extends FatherActivity {

	/**
	 * what codes handled in handleMessage; getPlatformCoin is given HANDLER_PLATFORMCOIN
	 * explicitly, and HANDLER_TIME_UPDATE is posted only from this class.
	 */
	public static int HANDLER_CHANGEPWD=0;
	public static int HANDLER_BINDMOBILE=1;
	public static int HANDLER_BINDMOBILE_GETIDENTIFYCODE=2;
	private static int HANDLER_TIME_UPDATE=3;
	public static int HANDLER_PLATFORMCOIN=4;
	private UserDao userDao;
	private Button mButtonGetIdentifyCode;
	private TextView mTextTile,mTextMore,mTextCustomService,mTextMoney,mTextAccount,mTextUserName,mtextusernameText,mTextmoneyText;
	private Button ledi_g_buy_recharge_discount_list;
	private LinearLayout mLayoutContent;
	private View mChildView;
	private View.OnClickListener mClickListener,mChildViewClickListener;
	private Runnable mRunnable;
	private Handler mHandler;
	/**
	 * Both values are read from Conet when the activity object is created; mOlePwd is replaced by
	 * resetShare_dao_pwd after a successful change, so a second change in the same screen sends
	 * the current password as the old one.
	 */
	private String mUser=Conet.userName;
	private String mOlePwd=Conet.user.getPassword();
	private String mNewPwd,mPhoneNum;
	/**
	 * mStatus starts at "0", so mTextMoney is not set until a reply with status "1" arrives.
	 */
	private String mStatus="0",mRebate,mUsableCoupon,mCoupon,mPlatformCoin;
	/**
	 * Seconds left on the get-code countdown; every path that stops the countdown resets it to 60.
	 */
	private int mTime=60;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(Util.getResID(this,"float_window_accountcenteractivity","layout"));
		mTextTile=(TextView) findViewById(Util.getResID(this,"float_window_title_text_msg","id"));
		mTextTile.setText(Util.getResID(this,"float_window_account_center","string"));
		mTextMoney=(TextView) findViewById(Util.getResID(this, "float_window_money", "id"));
		mTextMoney.setTextSize(17);
		mTextUserName=(TextView) findViewById(Util.getResID(this, "float_window_username", "id"));
		mTextUserName.setTextSize(17);
		mTextUserName.setText(Conet.userName);
		mtextusernameText=(TextView) findViewById(Util.getResID(this,"float_window_balance_account","id"));	
		mtextusernameText.setTextSize(17);  
		mTextmoneyText=(TextView) findViewById(Util.getResID(this,"float_window_ledi_balance_money","id"));  
		mTextmoneyText.setTextSize(17);
		mLayoutContent=(LinearLayout) findViewById(Util.getResID(this,"float_window_layout_content","id"));
		userDao = new UserDao(this);
		ledi_g_buy_recharge_discount_list = (Button) findViewById(Util.getResID(this,"ledi_g_buy_recharge_discount_list","id"));
		ledi_g_buy_recharge_discount_list.setVisibility(View.GONE);
		// Order matters: initView$Account uses mHandler and mChildViewClickListener, so both must
		// exist first.
		initListener();
		initHandler();
		initView$Account();
	}
	
	private void initHandler(){
		mHandler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Success is detected by comparing the message text with the success string
				// resource; only then is the new password stored, while the toast and the reload
				// of the summary view happen in every case.
				if(msg.what==HANDLER_CHANGEPWD){
					Toast.makeText(getApplicationContext(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
					//修改密码成功
					if(msg.obj.toString().equals(getString(Util.getResID(AccountCenterActivity.this,"float_window_pwdmodify_succes","string")))){
						resetShare_dao_pwd();
					}
					initView$Account();
				}else if(msg.what==HANDLER_BINDMOBILE){
					Toast.makeText(getApplicationContext(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
					// Storing the phone in Conet makes the bind view show it masked next time; the
					// running countdown is stopped and mTime reset.
					if(msg.obj.toString().equals(getString(Util.getResID(AccountCenterActivity.this,"float_window_bond_succes","string")))){
						Conet.phone=mPhoneNum;
						if(mRunnable!=null){
							mHandler.removeCallbacks(mRunnable);
							mTime=60;
						}
						initView$Account();
					}
					
				}else if(msg.what==HANDLER_BINDMOBILE_GETIDENTIFYCODE){
					// arg1 of 1 starts the countdown; any other value re-enables the button that
					// was disabled when the code was requested and shows the reply text.
					if(msg.arg1==1){
						countDown();
					}else{  
						mButtonGetIdentifyCode.setEnabled(true);
						mButtonGetIdentifyCode.setClickable(true);
						Toast.makeText(getApplicationContext(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
					}
				}else if(msg.what==HANDLER_TIME_UPDATE){
					// Shows the remaining seconds, for example "59s"; at 0 it cancels the pending
					// runnable and restores the button label.
					if(mTime>0){
					    mButtonGetIdentifyCode.setText(""+(mTime)+"s");
					}else{
					    mHandler.removeCallbacks(mRunnable);
						mButtonGetIdentifyCode.setEnabled(true);
						mButtonGetIdentifyCode.setClickable(true);
						mButtonGetIdentifyCode.setText(Util.getResID(AccountCenterActivity.this,"float_window_get_identify_code","string"));
						mTime=60;
					}
				}else if(msg.what==HANDLER_PLATFORMCOIN){
					//更新账户信息
					Map<String,String>  objRes = (Map<String, String>) msg.obj;
					Log.e("****","objRes: "+objRes.toString());
//					rebate 所获返利 usable_coupon 可用优惠卷数量 money 平台币数量 
					mStatus = objRes.get("status");
					mRebate = objRes.get("rebate");
					mUsableCoupon = objRes.get("usable_coupon");
					mCoupon = objRes.get("coupon");
					mPlatformCoin = objRes.get("money");
					if(mStatus.equals("1")){
						mTextMoney.setText(mPlatformCoin);
					}
				}
			}
		};
	}
	
	private void initListener(){
		mChildViewClickListener=new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Each id is resolved by name through Util.getResID at click time and compared
				// with the clicked view's id.
				int _id=v.getId();
				//修改密码
				if(_id==Util.getResID(AccountCenterActivity.this,"float_window_account_modify_pwd_textview","id")){
					initView$Account_ModifyPwd();
					//绑定手机
				}else if(_id==Util.getResID(AccountCenterActivity.this,"float_window_account_bond_phone_textview","id")){
					initView$Account_BondPhone();
					//修改密码取消
				}else if(_id==Util.getResID(AccountCenterActivity.this,"float_window_account_modify_pwd_btn_cancel","id")){
					initView$Account();
					//修改手机取消
				}else if(_id==Util.getResID(AccountCenterActivity.this,"float_window_account_bond_phone_btn_cancel","id")){
					// Cancelling the bind form stops the countdown and resets mTime, so the next
					// visit starts again from 60.
					if(mRunnable!=null){
						mHandler.removeCallbacks(mRunnable);
						mTime=60;
					}
					initView$Account();
				}
			}
		};
	}
	//账号中心页面
	private void initView$Account(){
		// Every time the summary is shown, a platform coin refresh is requested; the reply updates
		// mTextMoney, which is found in the activity layout, so removeAllViews below does not
		// remove it.
		HttpUtil.getPlatformCoin(Conet.uid, Conet.session_id+"", Conet.money+"", mHandler, HANDLER_PLATFORMCOIN);
		// Clearing first keeps exactly one child layout in mLayoutContent.
		mLayoutContent.removeAllViews();
		mChildView=LayoutInflater.from(getApplicationContext()).inflate(Util.getResID(this,"float_window_accountcenteractivity_account","layout"), null);
		TextView	_modifyPwd = (TextView) mChildView.findViewById(Util.getResID(this,"float_window_account_modify_pwd_textview","id"));
		_modifyPwd.setOnClickListener(mChildViewClickListener);
		TextView	_bondPhone = (TextView) mChildView.findViewById(Util.getResID(this,"float_window_account_bond_phone_textview","id"));
		_bondPhone.setOnClickListener(mChildViewClickListener);
		mLayoutContent.addView(mChildView);
		
		
		
	}
	
	//修改密码视图
	private void initView$Account_ModifyPwd(){
		mLayoutContent.removeAllViews();

		mChildView=LayoutInflater.from(getApplicationContext()).inflate(Util.getResID(this,"float_window_accountcenteractivity_account_modify_pwd","layout"), null);
		final EditText _edittext_account_new_pwd;
		TextView _textView_account_number,_textView_account_pwd;
		Button _btnSure,_btnCancle;
		
		_textView_account_number=(TextView) mChildView.findViewById(Util.getResID(this,"float_window_account_textview_account_number", "id"));
		_textView_account_pwd=(TextView) mChildView.findViewById(Util.getResID(this,"float_window_account_textview_account_pwd","id"));
		
		_textView_account_number.setText(Conet.user.getUsername());
		_textView_account_pwd.setText(Conet.user.getPassword());
		
		
		_edittext_account_new_pwd=(EditText) mChildView.findViewById(Util.getResID(this,"float_window_account_edittext_new_pwd", "id"));
		
		_btnSure=(Button) mChildView.findViewById(Util.getResID(this,"float_window_account_modify_pwd_btn_sure", "id"));
		_btnSure.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Editable _temp=_edittext_account_new_pwd.getText();
				String _response="";
				//新密码不为空
				if(_temp!=null){
					_response=HttpUtil.judgePassInvalid(mUser, _temp.toString(), mOlePwd);
					//判断合法性
					if(_response.equals(HttpUtil.STRINGVALID)){
						mNewPwd=_temp.toString();
						HttpUtil.changePass(mUser, mOlePwd, mNewPwd, mHandler);
						return;
					}
				}
				Toast.makeText(getApplicationContext(), _response, Toast.LENGTH_SHORT).show();
			}
		});
	
		 _btnCancle=(Button) mChildView.findViewById(Util.getResID(this,"float_window_account_modify_pwd_btn_cancel", "id"));
		_btnCancle.setOnClickListener(mChildViewClickListener);
		
		mLayoutContent.addView(mChildView);
	}
	
	private void resetShare_dao_pwd(){
		// The new password is written to four places: this field, Conet.user, the database through
		// UserDao, and the passWord key in SharedPreferences; commit writes synchronously.
		mOlePwd=mNewPwd;
		//缓存到Conet
		Conet.user.setPassword(mNewPwd);
		//缓存到数据库里
		Util.updataUserPassword(userDao, mUser, mNewPwd);
		//缓存到SharedPreferences里
		SharedPreferences pf_user=getSharedPreferences("userInfor.xml",Context.MODE_PRIVATE);
		SharedPreferences.Editor _editor=pf_user.edit();
		_editor.putString("passWord", mNewPwd);
		_editor.commit();
	}
	
	private void initView$Account_BondPhone(){
		mLayoutContent.removeAllViews();
		mChildView=LayoutInflater.from(getApplicationContext()).inflate(Util.getResID(this,"float_window_accountcenteractivity_account_bond_phone","layout"), null);
		final EditText _edittext_phone_number,_edittext_msg_identify_code;
		TextView _textView_msg_identifyCode,_textView_msg_account_number;
		Button _btnSure,_btnCancle;
		LinearLayout _layout_msg_identifyCode,_layout_msg_phoneNumber;
		
		_edittext_phone_number=(EditText)mChildView.findViewById(Util.getResID(this,"float_window_account_edittext_phone_number", "id"));
		_edittext_msg_identify_code=(EditText)mChildView.findViewById(Util.getResID(this,"float_window_account_edittext_msg_identify_code", "id"));
		_textView_msg_identifyCode=(TextView)mChildView.findViewById(Util.getResID(this,"float_window_account_textview_identifycode", "id"));
		_textView_msg_account_number=(TextView) mChildView.findViewById(Util.getResID(this,"float_window_textview_account_number", "id"));
		_textView_msg_account_number.setText(Conet.user.getUsername());
		_layout_msg_identifyCode=(LinearLayout) mChildView.findViewById(Util.getResID(this,"float_window_account_layout_msg_identifycode", "id"));
		_layout_msg_phoneNumber=(LinearLayout) mChildView.findViewById(Util.getResID(this,"float_window_account_layout_phone_number", "id"));
		
		// Kept in a field because handleMessage re-enables the button and rewrites its label
		// during the countdown.
		mButtonGetIdentifyCode=(Button) mChildView.findViewById(Util.getResID(this,"float_window_account_button_get_identify_code", "id"));
		
		mButtonGetIdentifyCode.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Editable _temp=_edittext_phone_number.getText();
				String _response="";
				if(_temp!=null){
					_response=HttpUtil.judgePhoneNumberInvalid(_temp.toString());
					if(_response.equals(HttpUtil.STRINGVALID)){
						HttpUtil.sendMsage(mUser, _temp.toString(), mHandler);
						// The button is disabled at once to block repeat requests; the posted
						// HANDLER_TIME_UPDATE only shows the current mTime, and the countdown
						// itself starts only when a HANDLER_BINDMOBILE_GETIDENTIFYCODE message
						// with arg1 1 arrives.
						mButtonGetIdentifyCode.setEnabled(false);
						mButtonGetIdentifyCode.setClickable(false);
						mHandler.obtainMessage(HANDLER_TIME_UPDATE, 1, 1).sendToTarget();
						Toast.makeText(getApplicationContext(), Util.getResID(AccountCenterActivity.this,"float_window_smg_succes","string"), Toast.LENGTH_SHORT).show();
						return ;
					}
				}
				Toast.makeText(getApplicationContext(), _response, Toast.LENGTH_SHORT).show();
			}
		});
		
		 _btnSure=(Button) mChildView.findViewById(Util.getResID(this,"float_window_account_bond_phone_btn_sure", "id"));
		
		 _btnCancle=(Button)mChildView.findViewById(Util.getResID(this,"float_window_account_bond_phone_btn_cancel", "id"));
		
		//进入绑定界面 判断用户是否绑定手机，手机号不为空则已经绑定
		if(!Conet.phone.equals("")){
			_textView_msg_identifyCode.setVisibility(View.GONE);
			_layout_msg_identifyCode.setVisibility(View.GONE);
			_layout_msg_phoneNumber.setBackgroundResource(Util.getResID(this,"float_window_grey","color"));
			_edittext_phone_number.setFocusable(false);
			_edittext_phone_number.setText(Conet.phone.substring(0, 3)+"****"+Conet.phone.substring(
					Conet.phone.length()-4,Conet.phone.length()));
			_btnSure.setVisibility(View.GONE);
			_btnCancle.setVisibility(View.GONE);
		}else{
			_btnSure.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					Editable _temp=_edittext_phone_number.getText();
					Editable _tempCode=_edittext_msg_identify_code.getText();
					String _response="";
					//手机号码不为空
					if(_temp!=null){
						_response=HttpUtil.judgePhoneNumberInvalid(_temp.toString());
						//判断合法性
						if(_response.equals(HttpUtil.STRINGVALID)){
							//验证码不为空
							if(_tempCode==null||"".equals(_tempCode.toString())){
								Toast.makeText(getApplicationContext(), Util.getResID(AccountCenterActivity.this,"ledi_identify_code_not_allow_null","string"), Toast.LENGTH_SHORT).show();
								return;
							}
							HttpUtil.bingMobile(mUser, _temp.toString(), _tempCode.toString(), mHandler);
							mPhoneNum=_temp.toString();
							return;
						}
					}
					Toast.makeText(getApplicationContext(), _response, Toast.LENGTH_SHORT).show();
				}
			});
			_btnCancle.setOnClickListener(mChildViewClickListener);
		}
		mLayoutContent.addView(mChildView);
	}
	
	/**
	 * The runnable is posted immediately; each run decrements mTime while it is above 0, reposts
	 * itself after 1000 ms and sends HANDLER_TIME_UPDATE. For example, with mTime at 1 the run
	 * sets it to 0 and reposts, and the handler then sees 0, removes that repost and resets mTime
	 * to 60.
	 */
	private void countDown(){
		mRunnable=new Runnable() {
			
			@Override
			public void run() {
				if(mTime>0){
					mTime--;
					mHandler.postDelayed(this, 1000);
				}
				mHandler.obtainMessage(HANDLER_TIME_UPDATE).sendToTarget();
			}
		};
		mHandler.postDelayed(mRunnable, 0);
	}
}
