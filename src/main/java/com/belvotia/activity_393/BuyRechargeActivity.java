/*
 * Runs a game recharge screen with a left menu of payment methods, a right frame that shows one
 * panel for the chosen method, and a pay button on each panel. onCreate must run first: it binds
 * the shared views, sizes the layout and builds the Alipay panel as the default. left_onclick
 * swaps panels, and bootomBtnOnclick builds a name-value order from the Conet values and the
 * panel's inputs. A worker thread posts each order, stores the reply in a field and sends a
 * numbered message; handler reads that field on the main thread. Result fields, Msg, jumpUrl and
 * the order ids are shared between the workers and handler, so each message code expects its field
 * to be set before the message is sent.
 */
package com.belvotia.activity_393;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.baidu.mobstat.StatService;
import com.belvotia.adapter.DialogViewAdapter;
import com.belvotia.bean.Body;
import com.belvotia.bean.PayInfobean;
import com.belvotia.bean.User;
import com.belvotia.biz.UserDao;
import com.belvotia.floatwindow.activity.PlatformCoinActivity;
import com.belvotia.pays.Alipay;
import com.belvotia.pays.PayResult;
import com.belvotia.pays.Payalipay;
import com.belvotia.pays.Post;
import com.belvotia.util.Conet;
import com.belvotia.util.Operate;
import com.belvotia.util.Util;
import com.belvotia.util.payAlipayCallback;
import com.belvotia.yeepay.nonbankcard.NonBankcardService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.httpclient.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class BuyRechargeActivity extends Activity implements OnClickListener,OnFocusChangeListener,OnCheckedChangeListener{
	String[] dialogValues = {"20元","30元","50元","100元","200元","500元"};
	int index = 0;
	int yunYindex = 0;
	private ImageView discountImage;
	private CheckBox checkBox_platGift_money;
	private TextView Platledi_gift_money;
	Map<String,String> map = new HashMap<String,String>();
	private ViewStub viewStub;//预留空间
	private ViewGroup view;
	private Button discountlistBtn;
	private TextView discountlist;
	NameValuePair[] photoorderInfo;
	private String phone_string;
	private String game_phone_string;

	private String phone_card_carrieroperator;
	
	private RelativeLayout discountlayout;
	private LinearLayout lift_weixin; //微信 layout 
	private LinearLayout lift_zhifubao;// 支付宝  layout
	private LinearLayout lift_caifutong;//财付通 layout 
	private LinearLayout lift_card;// 储蓄卡 layout 
	private LinearLayout lift_xinyong_card; //信用卡layout 
	private LinearLayout lift_phone_card; //话费卡 layout 
	private LinearLayout lift_game_card; //游戏卡 layout
	private LinearLayout lift_info; //充值信息  layout 
	private LinearLayout lift_person; //联系客服
	
	EditText weixin_phone_edit; //微信 手机号码输入框
	EditText zhifubao_phone_edit;  // 支付宝手机号码输入框
	EditText caifutong_phone_edit; // 财付通手机号码输入框
	EditText clwan_debitcard_num;// 储蓄卡卡号输入框,即决定支付卡号 "clwan_debitcard_num"
	EditText credit_kahao_edit; // 信用卡卡号输入框、即信用卡号
	EditText phone_kahao_edit;// 话费卡卡号输入框.即卡号
	EditText phone_password_edit; // 话费卡密码、密码
	EditText phone_pEdit; //  话费卡手机号码
	EditText game_password_edit; //游戏卡 密码
	EditText game_kahao_edit;  //游戏卡卡号
	EditText game_phonenumber_edit;  //游戏卡手机号
	TextView game_value_tv;  //游戏。充值面额
	TextView game_yunying_tv; //游戏卡，运营商
	TextView phone_value_tv; //话费卡，充值面额
	TextView phone_yunying_tv;//话费卡 运营商
	private RelativeLayout balance_touxiang;
	Dialog dialog;
	Dialog rechargDialog;
	private String Msg;
	WindowManager m;
	Display d;
	private FrameLayout right_frameLayout;
	private TextView infoGoods;
	private TextView info_value;
	private TextView info_value_old_money;
	private TextView info_goods_name;
	private TextView couponShow;
	private LinearLayout couponlayout;
	private RelativeLayout oldMoneylayout;
	Dialog payDialog;
	private LinearLayout balance;
	private ScrollView lift_scrollview;   //左边滑动栏
	private TextView mTextDiscount;
	private TextView mRechargeLebi;
	private TextView tipstext;
	
	//实时余额并充值控件
	private LinearLayout platlediLayout;
	private TextView accountMoney;
	private TextView Pay_toUserName;
	private TextView Pay_platform_Money;
	private Button btnRoof;

	private String game_card_carrieroperator;
	Map<String,String[]> phoneMap;
	Map<String,String[]> gameMap;
	User user;
	UserDao usergao;
    private NonBankcardService cardService;
    Payalipay alipay;
    Alipay alipayWay;
    TextView show,back;
	PayInfobean paybean;
	private int phone_card_value;
	private int game_card_value;
	private String orderid;
	private String YiPayResult;
	private String alipayResult;
	private String wxpayResult;
	private String wx_phone_edit;
	private String YiCardPayResult;
	private String platformResult;
	private String platformPayResult;
	private String YiPayBindResult;
	private String YeeUrlStr = "http://api.gamepay.example/yeepayment/payment/wapSubmitOrder";
	private String WXPayUrlTest = "http://api.gamepay.example/payment/mpay";
	private String AlipayUrlStr = "http://api.gamepay.example/paymentalipay/mPay";
	private String YeeUrlbindSubmitStr = "http://api.gamepay.example/yeepayment/payment/bindSubmitOrder";
	private String YeeUrlBindStr = "http://api.gamepay.example/yeepayment/payment/bindList";
	private String YeeCardUrlStr = "http://api.gamepay.example/payment/mPay";
	private String platform_payUrlStr = "http://api.gamepay.example/payment/mPay";
	private String platformCardUrl = "http://api.gamepay.example/wallet/mMoney";
	private ArrayList<Body> list = new ArrayList<Body>();
	protected static Context mContext;
	public static payAlipayCallback payAlipayBACK;
	/**
	 * Set to 1 while the coupon checkbox is checked and 0 otherwise, in step with isUseMoney.
	 */
	private int isUsePlatMoney = 0;
	/**
	 * Sent as the "iscoupon" value of the wallet order; it holds Conet.platAvailableMoney while
	 * the coupon box is checked and "0" otherwise.
	 */
	private String isUseMoney = "0";
	/**
	 * Tracks the discount list: 1 while it is shown and 0 while it is hidden. onClick reads it to
	 * decide which way to toggle.
	 */
	private int flag = 1;
	/**
	 * Set by the card workers from the reply's "url" and opened by BuyActivity in handler cases 3,
	 * 7 and 11.
	 */
	private String jumpUrl;
	/**
	 * Written by the card workers from the reply's "orderid" and passed on by cases 3, 7 and 12;
	 * case 13 uses the lowercase orderid field instead.
	 */
	public String orderId;
	/**
	 * Id of the menu label that belongs to the panel on screen, so left_onclick can reset its
	 * colour when another method is picked.
	 */
	private int textViewId;
	
	/**
	 * Fills the order summary inside the current panel, so view must already hold the newly
	 * inflated panel. Mode 1 is the wallet panel: the coupon row shows only when
	 * Conet.platAvailableMoney is non-null and not "0", the old price is hidden and Conet.money is
	 * shown. Any other mode hides the coupon row, shows the old price only when Conet.is_discount
	 * is set, and shows Conet.mMoney.
	 */
	private void infoInit(int i){
		infoGoods = (TextView)view.findViewById(Util.getResID(this, "info_goods", "id"));
		oldMoneylayout = (RelativeLayout)view.findViewById(Util.getResID(this, "info_value_old_layout", "id"));
		info_value_old_money = (TextView)view.findViewById(Util.getResID(this, "info_value_old_money","id"));
		info_goods_name = (TextView)view.findViewById(Util.getResID(this,"info_goods_name","id"));
		info_value  = (TextView)view.findViewById(Util.getResID(this,"info_value","id" ));
	    info_value_old_money.setText(Conet.money+"元");
	    couponlayout = (LinearLayout)view.findViewById(Util.getResID(this,"ledi_info_coupons_layout", "id"));
	    checkBox_platGift_money = (CheckBox)view.findViewById(Util.getResID(this,"ledi_gift_check","id"));
	    checkBox_platGift_money.setOnCheckedChangeListener(this);
	    Platledi_gift_money = (TextView)view.findViewById(Util.getResID(this,"ledi_gift_money","id"));
	    Platledi_gift_money.setText(Conet.platAvailableMoney+"元");
	    discountImage = (ImageView)view.findViewById(Util.getResID(this,"leid_info_fold_image","id"));
	    // Discount values 5 to 8 each pick a matching drawable; any other value leaves the image's
	    // background unchanged.
	    switch (Conet.mReDiscount) {
		case 5:
			 discountImage.setBackgroundResource(Util.getResID(this, "five_fold", "drawable"));
			break;
        case 6:
        	discountImage.setBackgroundResource(Util.getResID(this, "six_fold", "drawable"));
			break;
        case 7:
        	discountImage.setBackgroundResource(Util.getResID(this, "seven_fold", "drawable"));

			break;
        case 8:
        	discountImage.setBackgroundResource(Util.getResID(this, "eight_fold", "drawable"));

			break;
		default:
			break;
		}
	    // For example, with available coupon money "5" the coupon row shows; with "0" or null it
	    // is removed from the layout with GONE.
	    if(i==1){
	    	if(Conet.platAvailableMoney!=null&&!Conet.platAvailableMoney.equals("0")){
	    		couponlayout.setVisibility(View.VISIBLE);
	    	}else{
	    		couponlayout.setVisibility(View.GONE);
	    	}
	    	oldMoneylayout.setVisibility(View.INVISIBLE);
	    	info_value.setText(Conet.money+"元");
	    	discountImage.setVisibility(View.GONE);
	    }else{
	    	couponlayout.setVisibility(View.GONE);
	    	if(Conet.is_discount){
	    		oldMoneylayout.setVisibility(View.VISIBLE);
	    	}
	    	info_value.setText(Conet.mMoney+"元");
	    }
	    // The goods line shows the exchange rate times Conet.money, for example a rate of 10 and
	    // 30 money give 300; it is skipped when no game info is loaded.
	    if(Conet.gameInfor!=null){
			infoGoods.setText(Conet.gameInfor.getExchange()*Conet.money+"");
			info_goods_name.setText(Conet.gameInfor.getCurrency()+"");
		}
	}
	/**
	 * Builds the WeChat panel. A stored Conet.phone is filled in when it is not empty, and the
	 * phone sent with the order comes from Conet.phonenumber first, falling back to this field.
	 */
	private void weixinInit(){                                                                                                                                                                 
		view = (ViewGroup)View.inflate(this, Util.getResID(this, "ledi_weixin_recharge", "layout"), null);
    	infoInit(0);
		weixin_phone_edit = (EditText)view.findViewById(Util.getResID(this, "weixin_phone_edit", "id"));
		if(!Conet.phone.equals("")){
			weixin_phone_edit.setText(Conet.phone);
		}
		textViewId = Util.getResID(this,"lift_weixin_tv","id");
		addView();
	}
	 /**
	  * Puts the current panel into the right frame and makes it focusable. When it takes focus,
	  * onFocusChange hides the discount list.
	  */
	 private void addView(){
		 right_frameLayout.addView(view);
			view.setOnClickListener(this);
			view.setFocusable(true);
			view.setOnFocusChangeListener(this);
			view.requestFocus();
			view.setFocusableInTouchMode(true);
	 }
	/**
	 * Builds the Alipay panel. init calls it as the default panel, and the matching pay button
	 * reads zhifubao_phone_edit only when Conet.phonenumber is empty.
	 */
	private void zhifubaoInit(){
		view = (ViewGroup)View.inflate(this, Util.getResID(this, "ledi_zhifubao_recharge", "layout"), null);
		infoInit(0);
		zhifubao_phone_edit = (EditText)view.findViewById(Util.getResID(this, "zhifubao_phone_edit", "id"));
		if(!Conet.phone.equals("")){
			zhifubao_phone_edit.setText(Conet.phone);
		}
		textViewId = Util.getResID(this,"lift_zhifubao_tv","id");
    	addView();
	}
	/**
	 * Builds the panel for the caifutong menu item. It is added straight to the frame without the
	 * focus listener, so focusing this panel does not close the discount list.
	 */
	private void caifutongInit(){
		view = (ViewGroup)View.inflate(this, Util.getResID(this, "ledi_caifutong_recharge", "layout"), null);
		infoInit(0);
		caifutong_phone_edit = (EditText)view.findViewById(Util.getResID(this, "caifutong_phone_edit", "id"));
		textViewId = Util.getResID(this,"lift_caifutong_tv","id");
		right_frameLayout.addView(view);
	}
	/**
	 * Builds the debit card panel, whose card number field is read when its pay button is pressed.
	 */
	private void debitcardInit(){
		view = (ViewGroup)View.inflate(this, Util.getResID(this, "ledi_debitcard_recharge", "layout"), null);
		infoInit(0);
		clwan_debitcard_num = (EditText)view.findViewById(Util.getResID(this, "clwan_debitcard_num", "id"));
		textViewId = Util.getResID(this,"lift_debitcard_tv","id");
		addView();
	}
	/**
	 * Builds the credit card panel, whose card number field is read when its pay button is
	 * pressed.
	 */
	private void creditCardInit(){
		view = (ViewGroup)View.inflate(this, Util.getResID(this, "ledi_credit_card_recharge", "layout"), null);
		infoInit(0);
		credit_kahao_edit = (EditText)view.findViewById(Util.getResID(this, "credit_kahao_edit", "id"));
		textViewId = Util.getResID(this,"lift_credit","id");
		addView();
	}
	/**
	 * Builds the phone card panel and resets both dialog selections to 0 so that a new panel
	 * starts from the first value and the first carrier.
	 */
	private void phoneCardInit(){
		BuyRechargeActivity.this.view = (ViewGroup)View.inflate(this, Util.getResID(this, "ledi_phone_card_recharge", "layout"), null);
    	infoInit(0);
		index = 0;
		yunYindex = 0;
		textViewId = Util.getResID(this,"lift_phonecard_tv","id");
		ImageView phone_value_imgbtn = (ImageView)view.findViewById(Util.getResID(this, "phone_value_imgbtn", "id"));
		ImageView phone_yunying_imgbtn = (ImageView)view.findViewById(Util.getResID(this, "phone_yunying_imgbtn", "id"));
		phone_kahao_edit = (EditText)view.findViewById(Util.getResID(this, "phone_kahao_edit", "id"));
		phone_password_edit = (EditText)view.findViewById(Util.getResID(this, "phone_password_edit", "id"));
		phone_pEdit =  (EditText)view.findViewById(Util.getResID(this, "phone_pEdit", "id"));
		phone_value_tv = (TextView)view.findViewById(Util.getResID(this, "phone_value_tv", "id"));
		phone_yunying_tv = (TextView)view.findViewById(Util.getResID(this, "phone_yunying_tv", "id"));
		right_frameLayout.addView(view);
		// A stored Conet.phone pre-fills the phone field.
		if(!Conet.phone.equals("")){
			phone_pEdit.setText(Conet.phone);
		}
		// The phone number is copied once, at build time; the phone card order sends this copy,
		// not whatever the field holds when the button is pressed.
		phone_string = phone_pEdit.getText().toString();
		view.setOnClickListener(this);
		view.setFocusable(true);
		view.setOnFocusChangeListener(this);
		view.requestFocus();
		view.setFocusableInTouchMode(true);
	}
    /**
     * Builds the game card panel in the same way as the phone card panel: selections are reset and
     * the phone number is copied into game_phone_string once, at build time.
     */
    private void gameCardInit(){
    	index = 0;
		yunYindex = 0;
		view = (ViewGroup)View.inflate(this, Util.getResID(this, "ledi_game_card_recharge", "layout"), null);
		infoInit(0);
		game_kahao_edit = (EditText)view.findViewById(Util.getResID(this, "game_kahao_edit", "id"));
		game_password_edit = (EditText)view.findViewById(Util.getResID(this, "game_password_edit", "id"));
		game_phonenumber_edit = (EditText)view.findViewById(Util.getResID(this, "game_phonenumber_edit", "id"));
		game_value_tv = (TextView)view.findViewById(Util.getResID(this, "game_value_tv", "id"));
		game_yunying_tv = (TextView)view.findViewById(Util.getResID(this, "game_yunying_tv", "id"));
		textViewId = Util.getResID(this,"lift_gamecard_tv","id");
		right_frameLayout.addView(view);
		if(!Conet.phone.equals("")){
			game_phonenumber_edit.setText(Conet.phone);
		}
		game_phone_string = game_phonenumber_edit.getText().toString();
		view.setOnClickListener(this);
		view.setFocusable(true);
		view.setOnFocusChangeListener(this);
		view.requestFocus();
		view.setFocusableInTouchMode(true);
    }
	/**
	 * Builds the customer-service panel. It does not call infoInit, so this panel has no order
	 * summary.
	 */
	private void artificialInit() {
		view = (ViewGroup)View.inflate(this, Util.getResID(this, "ledi_man_recharge", "layout"), null);
		TextView WarmPrompt = (TextView)view.findViewById(Util.getResID(this, "ledi_manz_cheap_text", "id"));
		// The cheap-tips text replaces the default only when game info is loaded and the tip is
		// not empty.
		if(Conet.gameInfor!=null&&!Conet.gameInfor.getCheapTips().equals("")){
			WarmPrompt.setText(Util.formatString(Conet.gameInfor.getCheapTips()));
		}
		textViewId = Util.getResID(this,"lift_person_tv","id");
		addView();
	}
    /**
     * Builds the wallet (platform balance) panel.
     */
    private void roofInit(){
    		// This line runs before infoInit, so couponlayout still points to the row of the panel
    		// built earlier; init always builds the Alipay panel first, so that row exists.
    		// infoInit(1) then rebinds couponlayout to this panel.
    		couponlayout.setVisibility(View.VISIBLE);
    		view = (ViewGroup)View.inflate(this, Util.getResID(this, "ledi_roof_recharge", "layout"), null);
		    infoInit(1);
		    textViewId = Util.getResID(this,"lift_info_tv","id");
		    btnRoof = (Button) view.findViewById(Util.getResID(this, "roof_bootom_btn", "id"));
		    Platledi_gift_money = (TextView) view.findViewById(Util.getResID(this, "ledi_gift_money", "id"));
		    // When the price is higher than the wallet balance, for example 50 against "30", the
		    // button is relabelled as a recharge button; pressing it then opens the top-up screen
		    // instead of paying.
		    if(Conet.WallMoney!=null&&Double.parseDouble(Conet.mMoney+"")>Double.parseDouble(Conet.WallMoney)){
		    	btnRoof.setBackgroundResource(Util.getResID(this, "ledi_recharge_bottom_bg", "drawable"));
		    	btnRoof.setText(Util.getResID(this, "float_window_recharge", "string"));
		    }else{
		    	btnRoof.setBackgroundResource(Util.getResID(this, "ledi_recharge_bottom_bg", "drawable"));
		    }
		    addView();
    
	}
	/**
	 * View id of the selected left menu item; init starts it on the Alipay item.
	 */
	private int lift_id;
	
	/**
	 * Handler for the left menu items. It clears the right frame, closes the discount list, resets
	 * the old item's colours, highlights the new item and builds the matching panel. Each Init
	 * method inflates into view and sets textViewId, so the next switch can reset the right label.
	 */
	public void left_onclick(View v) {
		// The old panel must be removed first; the Init methods only add views, so otherwise
		// panels would stack in the frame.
		right_frameLayout.removeAllViews();
		discountlayout.setVisibility(View.GONE);
		flag = 0;
    	discountlistBtn.setBackgroundResource(Util.getResID(this, "ledi_money_list_up", "drawable"));
		// lift_id and textViewId still refer to the previous item here, so these two lines clear
		// its highlight before lift_id is reassigned.
		findViewById(lift_id).setBackgroundColor(Color.rgb(255,255,255));
		TextView t = (TextView)findViewById(textViewId);
		t.setTextColor(Color.BLACK);
		v.setBackgroundResource(Util.getResID(this, "ledi_left_menu_bg", "drawable"));
		lift_id = v.getId();
		((TextView)findViewById(textViewId)).setTextColor(Color.BLACK);
		// Resource ids are looked up by name at run time, which is why an if-chain is used instead
		// of a switch. An id that matches no item leaves the right frame empty.
		if(lift_id == Util.getResID(this, "lift_zhifubao", "id")){
			zhifubaoInit();
		}else if(lift_id == Util.getResID(this, "lift_caifutong", "id")){
			caifutongInit();
		}else if(lift_id == Util.getResID(this, "lift_card", "id")){
			debitcardInit();
		}else if(lift_id == Util.getResID(this, "lift_xinyong_card", "id")){
			creditCardInit();
		}else if(lift_id == Util.getResID(this, "lift_phone_card", "id")){
			phoneCardInit();
		}else if(lift_id == Util.getResID(this, "lift_game_card", "id")){
			gameCardInit();
		}else if(lift_id == Util.getResID(this, "lift_info", "id")){
			roofInit();
		}else if(lift_id == Util.getResID(this, "lift_person", "id")){
			artificialInit();
		}else if(lift_id == Util.getResID(this, "lift_weixin", "id")){
			weixinInit();
		}
	}
	/**
	 * Handler for every panel's pay button, chosen by view id. Each branch shows the loading
	 * dialog, builds the order pairs and starts a worker that posts them and maps the reply to a
	 * handler message. handleMessage always dismisses the dialog first, so a path that sends no
	 * message leaves the dialog showing. The caifutong branch does nothing.
	 */
	public void bootomBtnOnclick(View view){
		int bootom_btn_id = view.getId();
		if(bootom_btn_id==Util.getResID(this, "zhifubao_bootom_btn", "id")){
			dialogShow();
			// The phone number comes from Conet.phonenumber when it is set; otherwise it comes
			// from the Alipay panel's field.
			String phone="";
			if(!Conet.phonenumber.equals("")){
				phone = Conet.phonenumber;
			}else{
				phone = zhifubao_phone_edit.getText().toString();
			}
			try {
				// server_name is URL-encoded as UTF-8 before it goes into the pair. If encoding
				// throws, the outer catch swallows the error and no worker starts.
				final NameValuePair[] zhifubao_orderInfo = {
						new NameValuePair("way", "ALIPAY"),
						new NameValuePair("cash", Conet.money+""),
						new NameValuePair("phone", phone),
						new NameValuePair("game_id", Conet.gid),
						new NameValuePair("server_id", Conet.sid + ""),
						new NameValuePair("channel_id", Conet.qid),
						new NameValuePair("server_name",URLEncoder.encode(Conet.server_name, "UTF-8")),
						new NameValuePair("to_username", Conet.userName),
						new NameValuePair("extra", Conet.extra),
						new NameValuePair("device", "android"),

						new NameValuePair("service", "mobile.securitypay.pay"),
						new NameValuePair("partner", "YOUR_ALIPAY_PARTNER_ID") };
				// A non-null reply only has to parse as JSON here; handler case 1 reads its
				// fields. If it does not parse, only the stack trace is printed and no message is
				// sent.
				new Thread(new Runnable() {
					@Override
					public void run() {
						alipayResult = Post.getData(AlipayUrlStr, zhifubao_orderInfo);	
						System.out.println("新的支付宝接口： "+alipayResult);
						if (alipayResult != null) {
							try {
								new JSONObject(alipayResult);
								Message msg = new Message();
								msg.what = 1;
								// The one-second delay postpones the handler's Alipay launch. A
								// null reply sends case 2 at once, which shows a retry toast.
								handler.sendMessageDelayed(msg, 1000);

							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							Message msg = new Message();
							msg.what = 2;
							handler.sendMessage(msg);
						}
					}
				}).start();

			} catch (Exception e) {
			}
		}else if(bootom_btn_id==Util.getResID(this, "caifutong_btn_bootom","id")){
			
		}else if(bootom_btn_id==Util.getResID(this,"credit_bootom_btn","id")){
			
			// The credit card order sends the card number as typed, without checking its length,
			// together with Conet's user, IP and device values.
			dialogShow();
			
			final String num = credit_kahao_edit.getText().toString();
			try {
				final NameValuePair[] credit_orderInfo = {
						new NameValuePair("cardno", num),
						new NameValuePair("identity_id", Conet.uid),
						new NameValuePair("identity_type", "2"),
						new NameValuePair("user_ip", Conet.ip),
						new NameValuePair("terminaltype", "0"),
						new NameValuePair("terminalid", Conet.imei),
						new NameValuePair("way", "YEEPAY"),
						new NameValuePair("phone", Conet.phone),
						new NameValuePair("cash", Conet.money+""),
						new NameValuePair("game_id", Conet.gid),
						new NameValuePair("server_id", Conet.sid + ""),
						new NameValuePair("server_name",URLEncoder.encode(Conet.server_name, "UTF-8")),
						new NameValuePair("channel_id",Conet.qid),
						new NameValuePair("extra",Conet.extra),
						new NameValuePair("to_username",Conet.userName),
						new NameValuePair("device", "android")
				};
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						YiPayResult = Post.getData(YeeUrlStr, credit_orderInfo);
						if (YiPayResult != null) {
							try {
								JSONObject obj = new JSONObject(YiPayResult);
								// A "url" in the reply means the card step goes on in a web page:
								// case 3 opens BuyActivity with jumpUrl and orderId. A reply with
								// only "msg" shows that text through case 5. A reply with neither
								// key sends nothing.
								if (obj.has("url")) {
									jumpUrl = obj.getString("url");
									if(obj.has("orderid")){
										orderId = obj.getString("orderid");
									}
									Message msg = new Message();
									msg.what = 3;
									handler.sendMessage(msg);
								}else if(obj.has("msg")){
									Msg = obj.getString("msg");
									Message msg = new Message();
									msg.what = 5;
									handler.sendMessage(msg);
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							Message msg = new Message();
							msg.what = 4;
							handler.sendMessage(msg);
						}
					}
				}).start();
			} catch (
					Exception e) {
			}
		}else if(bootom_btn_id==Util.getResID(this,"debitcard_bootom_btn","id")){
			
			// The debit card order differs from the credit card order only by the extra
			// productdesc pair and by the user-state update on success.
			String cardno = clwan_debitcard_num.getText().toString();
			dialogShow();
			try {
				final NameValuePair[] debitcard_orderInfo = {
						new NameValuePair("cardno",cardno),
						new NameValuePair("identity_id", Conet.uid),
						new NameValuePair("identity_type", "2"),
						new NameValuePair("user_ip", Conet.ip),
						new NameValuePair("terminaltype", "0"),
						new NameValuePair("productdesc", "no"),
						new NameValuePair("terminalid", Conet.imei),
						new NameValuePair("way", "YEEPAY"),
						new NameValuePair("phone", Conet.phone),
						new NameValuePair("cash", Conet.money+""),
						new NameValuePair("game_id", Conet.gid),
						new NameValuePair("server_id", Conet.sid + ""),
						new NameValuePair("server_name",URLEncoder.encode(Conet.server_name, "UTF-8")),
						new NameValuePair("channel_id",Conet.qid),
						new NameValuePair("extra",Conet.extra),
						new NameValuePair("to_username",Conet.userName),
						new NameValuePair("device", "android")
				};
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						YiPayResult = Post.getData(YeeUrlStr, debitcard_orderInfo);
						if (YiPayResult != null) {
							try {
								JSONObject obj = new JSONObject(YiPayResult);
								if (obj.has("url")) {
									jumpUrl = obj.getString("url");
									if(obj.has("orderid")){
										orderId = obj.getString("orderid");
									}
									 // Before opening the web step, the user's stored state is set
									 // to 1 through UserDao. This runs on the worker thread,
									 // before case 3 is sent.
									 usergao = new UserDao(getApplicationContext());
									Util.updataUserState(usergao, Conet.userName, 1);
									Message msg = new Message();
									msg.what = 3;
									handler.sendMessage(msg);
								}else if(obj.has("msg")){
									Msg = obj.getString("msg");
									Message msg = new Message();
									msg.what = 5;
									handler.sendMessage(msg);
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							Message msg = new Message();
							msg.what = 4;
							handler.sendMessage(msg);
						}
					}
				}).start();
			} catch (
					Exception e) {
			}
		}else if(bootom_btn_id==Util.getResID(this,"phone_bootom_btn","id")){
			// The phone card path checks the inputs on the main thread and shows a toast without
			// starting a request when they fail.
			final String phone_kahao_string = phone_kahao_edit.getText().toString();
			final String phone_passwd_string = phone_password_edit.getText().toString();
			String card_money = phone_value_tv.getText().toString();
			// Both the card number and the password need at least 10 characters. For example, a
			// 9-character number is rejected and the password is never checked.
			if(phone_kahao_string.equals("")|| phone_kahao_string.length()<10){
				Util.Toast(this, "卡号不符合规则，请检查");
			}else{
				if(phone_passwd_string.equals("")|| phone_passwd_string.length()<10){
					Util.Toast(this, "卡密不符合规则，请检查");
				}else{
					dialogShow();
					try {
						// "way" carries the phone card carrier value and "card_money" carries the
						// face value shown in phone_value_tv.
						final NameValuePair[] photoorderInfo = {
								new NameValuePair("sn",phone_kahao_string),
								new NameValuePair("pass",phone_passwd_string),
								new NameValuePair("user_ip",Conet.ip),
								new NameValuePair("terminalid", Conet.imei),
								new NameValuePair("way",phone_card_carrieroperator),
								new NameValuePair("phone", phone_string),
								new NameValuePair("cash", Conet.money + ""),
								new NameValuePair("card_money", card_money),
								new NameValuePair("game_id", Conet.gid),
								new NameValuePair("server_id", Conet.sid + ""),
								new NameValuePair("server_name",URLEncoder.encode(Conet.server_name, "UTF-8")),
								new NameValuePair("channel_id",Conet.qid),
								new NameValuePair("extra",Conet.extra),
								new NameValuePair("to_username",Conet.userName),
								new NameValuePair("device", "android")
						};
						new Thread(new Runnable() {

							@Override
							public void run() {
								YiCardPayResult = Post.getData(YeeCardUrlStr, photoorderInfo);
								// An empty reply is treated the same as null: case 6 shows a
								// generic toast and closes the screen.
								if(YiCardPayResult != null &&!"".equals(YiCardPayResult)){
									try {
										JSONObject obj = new JSONObject(YiCardPayResult);
										// "status" and "msg" are both required here; if either is
										// missing, getInt or getString throws a JSONException and
										// no message is sent.
										int state = obj.getInt("status");
										BuyRechargeActivity.this.Msg = obj.getString("msg");
										switch (state) {
											// 充值失败..
											case 0:
												// Status 0 means the recharge was refused. An empty
												// msg is replaced with a default text before case 5
												// shows it.
												if(Msg.equals("")){
													Msg = "出意外了，主人";
												}
												Message msg = new Message();
												msg.what = 5;
												handler.sendMessage(msg);
												break;
											case 1:
												if(Msg.equals("")){
													Msg = "提交成功";
												}
												Message msg1 = new Message();
												msg1.what = 12;
												handler.sendMessage(msg1);
											// 支付结果延迟，等待支付结果
											case 3:
												// Status 3 means the result is not ready yet. The
												// lowercase orderid field is saved for case 13,
												// which passes it to the polling service.
												if(obj.has("orderid")){
														orderid = obj.getString("orderid");
													}
												Message msg2 = new Message();
												msg2.what = 13;
												handler.sendMessage(msg2);
											break;
											default:
												break;
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}else{
									// A null or empty reply goes to case 6.
									Message msg = new Message();
									msg.what = 6;
									handler.sendMessage(msg);
								}
							}
						}).start();
					} catch (Exception e) {
					}
				}
			}
		}else if(bootom_btn_id==Util.getResID(this,"game_bootom_btn","id")){
			// Same flow as the phone card, with looser limits: the card number needs at least 8
			// characters and the password at least 6.
			final String game_kahao_string = game_kahao_edit.getText().toString();
			final String game_passwd_string = game_password_edit.getText().toString();
			String cardmoney = game_value_tv.getText().toString();
			if(game_kahao_string.equals("")||game_kahao_string.length()<8){
				Util.Toast(this, "卡号不符合规则，请检查");
			}else{
				if(game_passwd_string.equals("")||game_passwd_string.length()<6){
					Util.Toast(this, "卡密不符合规则，请检查");
				}else{
					dialogShow();
					try {
						// This order uses the game card carrier and face value, and the phone
						// number copied when the panel was built.
						final NameValuePair[] photoorderInfo = {
									new NameValuePair("sn", game_kahao_string),
									new NameValuePair("pass", game_passwd_string),
									new NameValuePair("user_ip", Conet.ip),
									new NameValuePair("terminalid", Conet.imei),
									new NameValuePair("way", game_card_carrieroperator),
									new NameValuePair("phone",game_phone_string),
									new NameValuePair("cash", Conet.money + ""),
									new NameValuePair("card_money", cardmoney),
									new NameValuePair("game_id", Conet.gid),
									new NameValuePair("server_id", Conet.sid + ""),
									new NameValuePair("server_name",URLEncoder.encode(Conet.server_name, "UTF-8")),
									new NameValuePair("channel_id",Conet.qid),
									new NameValuePair("extra",Conet.extra),
									new NameValuePair("to_username",Conet.userName),
									new NameValuePair("device", "android")
						};
						new Thread(new Runnable() {

							@Override
							public void run() {
								YiCardPayResult = Post.getData(YeeCardUrlStr, photoorderInfo);
								if(YiCardPayResult != null && !"".equals(YiCardPayResult)){
									try {
										JSONObject obj = new JSONObject(YiCardPayResult);
										int state = obj.getInt("status");
										BuyRechargeActivity.this.Msg = obj.getString("msg");
										// Same status handling as the phone card: 0 shows msg, 1
										// leads to case 12, 3 saves the order id for case 13.
										switch (state) {
											// 充值失败..
											case 0:
												if(Msg.equals("")){
													Msg = "出意外了，主人";
												}
												Message msg = new Message();
												msg.what = 5;
												handler.sendMessage(msg);
												break;
											case 1:
												if(Msg.equals("")){
													Msg = "提交成功";
												}
												Message msg1 = new Message();
												msg1.what = 12;
												handler.sendMessage(msg1);
											// 支付结果延迟，等待支付结果
											case 3:
												if(obj.has("orderid")){
													orderid = obj.getString("orderid");
												}
												Message msg2 = new Message();
												msg2.what = 13;
												handler.sendMessage(msg2);
												break;
											default:
												break;
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}else{
									Message msg = new Message();
									msg.what = 6;
									handler.sendMessage(msg);
								}
							}
						}).start();
					} catch (Exception e) {
					}
				}
			}
		}else if(bootom_btn_id==Util.getResID(this,"roof_bootom_btn","id")){
			// If the price is higher than the wallet balance, for example 50 against "30", the
			// top-up screen opens and no order is sent. This throws if Conet.WallMoney is null or
			// not a number.
			if(Double.parseDouble(Conet.money+"")>Double.parseDouble(Conet.WallMoney)){
				Intent platIntent = new Intent(this,PlatformCoinActivity.class);
				startActivity(platIntent);
			}else{
				dialogShow();
				try {
					// The wallet order identifies the user by session id and uid, and it carries
					// the coupon choice from onCheckedChanged as "iscoupon".
					final NameValuePair[] platformPayOrderInfo = {
							new NameValuePair("sess_id", Conet.session_id),
							new NameValuePair("uid", Conet.uid),
							new NameValuePair("way", "WALLET"),
							new NameValuePair("phone",Conet.phone),
							new NameValuePair("cash", Conet.money+""),
							new NameValuePair("game_id", Conet.gid),
							new NameValuePair("server_id", Conet.sid + ""),
							new NameValuePair("channel_id", Conet.qid),
							new NameValuePair("server_name",URLEncoder.encode(Conet.server_name,"UTF-8")),
							new NameValuePair("extra", Conet.extra),
							new NameValuePair("device", "android"),
							new NameValuePair("to_username",Conet.userName),
							new NameValuePair("iscoupon", isUseMoney)
							};
					
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							platformPayResult = Post.getData(platform_payUrlStr, platformPayOrderInfo);
							if(platformPayResult != null && !"".equals(platformPayResult)){
								try {
									JSONObject obj = new JSONObject(platformPayResult);
									// A reply with "result" false shows its msg through case 5;
									// the status check below still runs afterwards.
									if(obj.has("result") && !obj.getBoolean("result")){
										Msg = obj.getString("msg");
										Message msg = new Message();
										msg.what = 5;
										handler.sendMessage(msg);
									}
									// Status 0 shows msg through case 5. Status 1 goes to case 4,
									// which shows msg and closes the screen. Any other status
									// sends nothing.
									int state = obj.getInt("status");
									BuyRechargeActivity.this.Msg = obj.getString("msg");
									switch (state) {
										// 充值失败..
									    case 0:
									    	Message msg1 = new Message();
									    	msg1.what = 5;
									    	handler.sendMessage(msg1);
									        break;
									    case 1:
									    	Message msg = new Message();
									    	msg.what = 4;
									    	handler.sendMessage(msg);
									        break;
									    default:
									        break;
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}else{
								Message msg = new Message();
						    	msg.what = 6;
						    	handler.sendMessage(msg);
							}
						}
					}).start();
				} catch (Exception e) {
				}
			
			}
		}else if(bootom_btn_id==Util.getResID(this, "weixin_bootom_btn", "id")){//微信的对接
			// The WeChat order is sent to the WXPayUrlTest endpoint and its reply is handled by
			// case 16.
			Toast.makeText(this, "进入微信支付...", 1000).show();
			dialogShow();
			// The phone number is taken from Conet.phonenumber if it is set, otherwise from the
			// WeChat panel's field.
			String phone="";
			if(!Conet.phonenumber.equals("")){
				phone = Conet.phonenumber;
			}else{
				phone = weixin_phone_edit.getText().toString();
			}
			try {
				final NameValuePair[] wx_orderInfo = {
						new NameValuePair("way","WXPAY"),
						new NameValuePair("cash",Conet.money+""),
						new NameValuePair("phone",phone),
						new NameValuePair("game_id", Conet.gid),
						new NameValuePair("server_id", Conet.sid + ""),
						new NameValuePair("channel_id", Conet.qid),
						new NameValuePair("extra", Conet.extra),
						new NameValuePair("server_name",URLEncoder.encode(Conet.server_name,"UTF-8")),
						new NameValuePair("to_username",Conet.userName),
						new NameValuePair("device","android"),
				};
				new Thread(new Runnable() {
					@Override
					public void run() {
						wxpayResult = Post.getData(WXPayUrlTest,wx_orderInfo);
						System.out.println("Conet.extra"+Conet.extra);
						if(wxpayResult !=null){
							try {
								JSONObject obj = new JSONObject(wxpayResult);
                                // Only an explicit status of 0 counts as an error. Any other
                                // reply, including one with no status, leads to case 16 after one
                                // second; case 16 reads the payment fields from wxpayResult.
                                if(obj.has("status")&&obj.getInt("status")==0){
                                	Msg = obj.getString("msg");
									Message msg = new Message();
									msg.what = 5;
									handler.sendMessage(msg);
								}else{
									Message msg = new Message();
									msg.what = 16;
									System.out.println("无状态信息。。。。。。。。。");
									handler.sendMessageDelayed(msg, 1000);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}else{
							// A null reply goes to case 2, which shows a retry toast.
							System.out.println("请求结果为空。。。");
							Message msg = new Message();
							msg.what = 2;
							handler.sendMessage(msg);
						}
						
					}
				}).start();
			} catch (Exception e) {
			}
		
		}
	}
	 
	/**
	 * Stores this activity in the static mContext, which installApk uses, then creates the carrier
	 * maps and builds the whole screen.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(Util.getResID(this, "ledi_g_buy_recharge", "layout"));
		mContext = this;
		phoneMap = new HashMap<String, String[]>();
		gameMap = new HashMap<String, String[]>();
		init();
	}
	/**
	 * Binds and sizes the shared views, registers the back and top-up links, builds the default
	 * Alipay panel and sets up the discount list. The panel is built before the discount checks at
	 * the end, and every later panel method relies on right_frameLayout, discountlayout and
	 * discountlistBtn bound here.
	 */
	private void init(){
		alipay = new Payalipay();
		alipayWay = new Alipay();
		paybean = new PayInfobean();
		user = new User();
		cardService = new NonBankcardService();
		m = getWindowManager();
		d = m.getDefaultDisplay();
		lift_weixin = (LinearLayout)findViewById(Util.getResID(this, "lift_weixin", "id"));
		lift_zhifubao = (LinearLayout)findViewById(Util.getResID(this, "lift_zhifubao", "id"));
		// Each left menu row is 14% of the display width high; a width of 1080 px gives rows of
		// 151 px.
		lift_weixin.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,(int)(d.getWidth() * 0.14f)));  
		lift_zhifubao.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,(int)(d.getWidth() * 0.14f)));
		lift_caifutong = (LinearLayout)findViewById(Util.getResID(this, "lift_caifutong", "id"));
		lift_caifutong.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,(int)(d.getWidth() * 0.14f)));
		lift_card = (LinearLayout)findViewById(Util.getResID(this, "lift_card", "id"));
		lift_card.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,(int)(d.getWidth() * 0.14f)));
		lift_xinyong_card = (LinearLayout)findViewById(Util.getResID(this, "lift_xinyong_card", "id"));
		lift_xinyong_card.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,(int)(d.getWidth() * 0.14f)));
		lift_phone_card = (LinearLayout)findViewById(Util.getResID(this, "lift_phone_card", "id"));
		lift_phone_card.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,(int)(d.getWidth() * 0.14f)));
		lift_game_card = (LinearLayout)findViewById(Util.getResID(this, "lift_game_card", "id"));
		lift_game_card.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,(int)(d.getWidth() * 0.14f)));
		lift_info = (LinearLayout)findViewById(Util.getResID(this,"lift_info","id"));
		lift_info.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,(int)(d.getWidth() * 0.14f)));
		lift_person = (LinearLayout)findViewById(Util.getResID(this,"lift_person","id") );
		lift_person.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,(int)(d.getWidth() * 0.14f)));
		back = (TextView)findViewById(Util.getResID(this, "back", "id"));
		// The back link closes the screen and tells Operate.loadPayBackLinstener that the user
		// left the payment.
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				Operate.loadPayBackLinstener.isPayBack(true);
			}
		});
		// These ids match the default Alipay panel, so the first menu switch resets the right item
		// and label.
		lift_id = Util.getResID(this, "lift_zhifubao", "id");
		textViewId = Util.getResID(this,"lift_zhifubao_tv","id");
    	balance = (LinearLayout)findViewById(Util.getResID(this, "float_window_balance", "id"));//钱包余额值
		discountlayout = (RelativeLayout) findViewById(Util.getResID(this, "layout_discount_layout", "id"));
		couponShow = (TextView) findViewById(Util.getResID(this,"float_window_ledi_coupon", "id"));
		accountMoney = (TextView) findViewById(Util.getResID(this,"float_window_ledi_balance_money", "id"));
		Pay_toUserName = (TextView)findViewById(Util.getResID(this, "float_window_username", "id"));
		Pay_platform_Money = (TextView)findViewById(Util.getResID(this, "float_window_money", "id"));
		discountlistBtn = (Button)findViewById(Util.getResID(this, "ledi_g_buy_recharge_discount_list", "id"));
		discountlistBtn.setOnClickListener(this);
		discountlistBtn.setFocusable(true);
		discountlistBtn.setFocusableInTouchMode(true);
		discountlistBtn.requestFocus();
		mRechargeLebi = (TextView)findViewById(Util.getResID(this, "ledi_g_buy_recharge_text_rechargelebi", "id"));
		mRechargeLebi.setVisibility(View.VISIBLE);
		mRechargeLebi.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG );
		mRechargeLebi.getPaint().setAntiAlias(true);
		mRechargeLebi.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				 Intent platIntent = new Intent(BuyRechargeActivity.this,
				 PlatformCoinActivity.class);
				 startActivity(platIntent);
			}
		});
		LinearLayout title = (LinearLayout)findViewById(Util.getResID(this, "title", "id"));
		// The title bar has the same 14% height as the menu rows. The menu column is 25% of the
		// width and the balance area 28%; with a 1080 px display that is 270 px and 302 px.
		title.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,(int)(d.getWidth() * 0.14f)));
		right_frameLayout = (FrameLayout) findViewById(Util.getResID(this, "right", "id"));
		lift_scrollview = (ScrollView) findViewById(Util.getResID(this, "lift", "id"));
		lift_scrollview.setLayoutParams(new LayoutParams(
				(int) (d.getWidth() * 0.25f), LayoutParams.FILL_PARENT));
		balance_touxiang = (RelativeLayout)findViewById(Util.getResID(this, "balance_touxiang", "id"));
		
		balance_touxiang.setLayoutParams(new LayoutParams((int)(d.getWidth() * 0.28f),LayoutParams.MATCH_PARENT));
		ImageView imgView = (ImageView)findViewById(Util.getResID(this, "balance_touxiang_image", "id"));
		// The avatar image is a square whose side is 14% of the display width, placed at the right
		// of balance_touxiang and centred vertically.
		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams((int)(d.getWidth() * 0.14f),(int)(d.getWidth() * 0.14f));
		params2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, Util.getResID(this, "balance_touxiang", "id"));
		params2.addRule(RelativeLayout.CENTER_VERTICAL);
		imgView.setLayoutParams(params2);
		// zhifubaoInit must come after right_frameLayout is bound, because addView puts the panel
		// into it.
		zhifubaoInit();
		// A static callback that lets other code close this screen after an Alipay payment; it
		// refers to this instance.
		payAlipayBACK = new payAlipayCallback() {
			@Override
			public void payAlipayback(boolean finishs) {
				finish();
			}
		};
		
		// Without a discount, both the discount list and its toggle button are hidden.
		if (!Conet.is_discount) {
			discountlayout.setVisibility(View.GONE);
			discountlistBtn.setVisibility(View.INVISIBLE);
		}
		Pay_toUserName.setText(Conet.coupon);
		Pay_platform_Money.setText(Conet.WallMoney+"");
		discountlist = (TextView) findViewById(Util.getResID(this, "ledi_money_discount_listtext", "id"));
		discountlayout.setOnFocusChangeListener(this);
		discountlayout.requestFocus();
		// The list is filled from the game info when the discount text is not empty; otherwise the
		// list stays hidden.
		if(Conet.gameInfor!=null&&!Conet.gameInfor.getDiscount().equals("")){
			discountlist.setText(Conet.gameInfor.getDiscount());
		}else{
			discountlayout.setVisibility(View.GONE);
		}
	}
	/**
	 * Runs on the main thread and turns each worker's message code into UI work. It always
	 * dismisses the loading dialog first. Codes 1 and 16 then start the Alipay or WeChat payment
	 * steps, and code 15 reports the Alipay result. Codes 3, 7 and 11 open BuyActivity with
	 * jumpUrl. Codes 4 to 6 show Msg or a generic toast, and 4 and 6 also close the screen. Code
	 * 10 updates the balance label, 12 and 13 finish card orders, and 14 closes the discount list.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			dialogDismiss();
			switch (msg.what) {
			// Code 1 reads the Alipay order reply that the worker has already checked as JSON.
			// "signinfo" is required here, and getString throws if it is missing.
			case 1:
				try {
					JSONObject obj = new JSONObject(alipayResult);
					if (obj.has("result")) {
						obj.getBoolean("result");
					}
					final String signinfo = obj.getString("signinfo");
					// When the reply has an empty subject, one is built from the bean's game name,
					// server name, amount and currency; a non-empty subject is used as given.
					if (obj.has("subject")) {
						if(obj.getString("subject").equals("")){
							paybean.setSubject(paybean.getGame_name()+paybean.getServer_name()+"充值"+paybean.getAmount()+paybean.getCurrency());
						}else{
							paybean.setSubject(obj.getString("subject"));
						}
					}
					if (obj.has("signinfo")) {
						System.out.println("signinfo :" + obj.getString("signinfo"));
						paybean.setSigninfo(obj.getString("signinfo"));
					}
					// PayTask.pay blocks until the Alipay flow returns, so it runs on a new
					// thread. Its result string comes back to this handler as code 15.
					Runnable payRunnable = new Runnable() {
						@Override
						public void run() {
							// 构造PayTask 对象
							PayTask alipay = new PayTask(BuyRechargeActivity.this);
							System.out.println("当前支付宝版本号是："+alipay.getVersion());
							String result = alipay.pay(signinfo, true);
							Message msg = new Message();
							System.out.println("--------15-----------");
							msg.what = 15;
							msg.obj = result;
							handler.sendMessage(msg);
						}
					};
					Thread payThread = new Thread(payRunnable);
					payThread.start();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 2:
				Toast.makeText(BuyRechargeActivity.this, "出意外，请重试", 1000).show();
				break;
			// Codes 3 and 7 both mark the user's state as 1, open BuyActivity with the URL and
			// order id, and close this screen.
			case 3:
				user.setState(1);
				Intent credit_intent = new Intent(BuyRechargeActivity.this,
						BuyActivity.class);
				credit_intent.putExtra("url", jumpUrl);
				credit_intent.putExtra("orderid", orderId);
				startActivity(credit_intent);
				finish();
				break;
			// Code 4 shows Msg, closes the screen and tells Operate.loadPayBackLinstener that the
			// user left the payment.
			case 4:
				Toast.makeText(BuyRechargeActivity.this, Msg, 1000).show();
				finish();
				Operate.loadPayBackLinstener.isPayBack(true);
				break;
			// Code 5 only shows Msg; the screen stays open so the user can try again.
			case 5:
				System.out.println("微信有状态信息的内容。。。。。。。。"+Msg);
				Toast.makeText(BuyRechargeActivity.this, Msg, 1000).show();
				break;
			// Code 6 is sent when a card or wallet reply is null or empty. It shows a generic
			// toast and closes the screen.
			case 6:
				Toast.makeText(BuyRechargeActivity.this, "粗意外啦", 1000).show();
				finish();
				Operate.loadPayBackLinstener.isPayBack(true);
				break;
			case 7:
				user.setState(1);
				Intent intent = new Intent(BuyRechargeActivity.this,
						BuyActivity.class);
				intent.putExtra("url", jumpUrl);
				intent.putExtra("orderid", orderId);
				startActivity(intent);
				finish();
				break;
			// Code 10 carries the wallet balance in msg.obj, as sent by getCard.
			case 10:
				Pay_platform_Money.setText(msg.obj.toString());
				break;
			// Code 11 opens the web page without an order id and leaves this screen open.
			case 11:
				Intent credit_url = new Intent(BuyRechargeActivity.this,
						BuyActivity.class);
				credit_url.putExtra("url", jumpUrl);
				startActivity(credit_url);
				break;
			// Code 12 shows the result, hands orderId to Operate.payfinish and closes the screen.
			case 12:
				Toast.makeText(BuyRechargeActivity.this, Msg, 1000).show();
				Operate.payfinish(orderId);
				finish();
			//支付结果延迟，等待支付结果
			case 13:
				// Code 13 starts the service for the "com.test.intentservice" action in this
				// package, with the pending order id. The intent is kept in
				// Operate.startServiceIntent.
				Toast.makeText(BuyRechargeActivity.this, Msg, 1000).show();
				Operate.startServiceIntent = new Intent("com.test.intentservice").setPackage(getPackageName());
				Bundle bundle = new Bundle();
				bundle.putString("orderid", orderid);
				Operate.startServiceIntent.putExtras(bundle);
				startService(Operate.startServiceIntent);// 启动服务(开始计时)
				finish();
				break;
			// Code 14 hides the discount list and resets its toggle button.
			case 14:
				discountlayout.setVisibility(View.GONE);
				flag = 0;
		    	discountlistBtn.setBackgroundResource(Util.getResID(BuyRechargeActivity.this, "ledi_money_list_up", "drawable"));
			case 16:
				try {
					// Code 16 uses the WeChat reply. If the helper app is installed, the payment
					// fields are passed to its WXMainActivity; otherwise the app's APK is copied
					// out of the assets and the installer opens.
					JSONObject obj = new JSONObject(wxpayResult);
					// The helper app is found by listing installed packages through isAvilible
					// below.
					if(isAvilible(getApplicationContext(),"com.zenvenor.quanminsifu44755")) {
						Intent intent1 = new Intent();
						ComponentName comp = new ComponentName("com.zenvenor.quanminsifu44755", "com.zenvenor.quanminsifu44755.WXMainActivity");
						Bundle bundle1 = new Bundle();
						bundle1.putString("app_id",obj.getString("app_id"));
						bundle1.putString("partner",obj.getString("partner"));
						bundle1.putString("key",obj.getString("key"));
						String cash = obj.getString("cash");
						// The dot is removed from cash, so "12.50" becomes "1250"; with two
						// decimals this gives the amount in hundredths. The value is expected to
						// contain a dot.
						String cashText = cash.substring(0, cash.indexOf(".")) + cash.substring(cash.indexOf(".") + 1);
						bundle1.putString("cash",cashText);
						bundle1.putString("notify_url",obj.getString("notify_url"));
						bundle1.putString("amount",obj.getString("amount"));
						bundle1.putString("currency",obj.getString("currency"));
						bundle1.putString("orderid",obj.getString("orderid"));
						intent1.putExtras(bundle1);
						intent1.setComponent(comp);
						intent1.setAction("android.intent.action.WXVIEW");
						startActivity(intent1);
						finish();
					}else{
						// Primary or mounted external storage is tried first; if none is found,
						// the APK goes to the app's private files directory.
						if(getExternalSdCardPath()!=null){
							String apkDir = getExternalSdCardPath();
							//将apk复制到外部存储
							installApk(apkDir);
						}else{
							String apkDir = getFilesDir().getAbsolutePath();
							installApk(apkDir);
						}

					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 15: {
				String resultStatus = new PayResult((String) msg.obj).getResultStatus();
				// 判断resultStatus 为“9000”则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					// Status "9000" is a successful payment. Operate.payCallBack, if one is
					// registered, gets the uid and amount before the screen closes.
					Toast.makeText(BuyRechargeActivity.this, "支付成功",
							Toast.LENGTH_SHORT).show();
					if(Operate.payCallBack!=null){
						Operate.payCallBack.paySuccess(Conet.uid, Conet.money);
					}
					finish();
				} else if(TextUtils.equals(resultStatus, "8000")){
					// "8000" means the result is still being confirmed; the screen closes without
					// calling the pay callback. Any other status is reported as a failure.
					Toast.makeText(BuyRechargeActivity.this, "支付结果确认中",
							Toast.LENGTH_SHORT).show();
					finish();
				}else {
					Toast.makeText(BuyRechargeActivity.this, "支付失败",Toast.LENGTH_SHORT).show();
					finish();
				}
				break;
			}
			default:
				break;
			}
		};

		private void installApk(String apkDir) {
			if(copyApkFromAssets(mContext, "quanminsifu44755.apk", apkDir+"/quanminsifu44755.apk")){
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setDataAndType(Uri.parse("file://"+apkDir+"/quanminsifu44755.apk"),"application/vnd.android.package-archive");
				startActivity(intent);
			}else{
				Toast.makeText(mContext, "sd卡未读入！", 2).show();
			}
		}

		// Returns the primary external storage path when it is mounted. Otherwise it scans the
		// vold.fstab mount points and returns a writable one, or null when none passes the probe.
		public String getExternalSdCardPath() {
			if (!ExistSDCard()) { //主存储不可用时，查找可写的挂载点
				String path = null;

				File sdCardFile = null;

				ArrayList<String> devMountList = getDevMountList();

				// Every entry is probed and path is overwritten each time, so the result comes
				// from the last writable mount point; a later one whose probe fails resets path to
				// null.
				for (String devMount : devMountList) {
					File file = new File(devMount);

					if (file.isDirectory() && file.canWrite()) {
						path = file.getAbsolutePath();

						// A directory with a timestamped name is created and deleted again to
						// prove that the mount can really be written.
						String timeStamp = new SimpleDateFormat("ddMMyyyy_HHmmss").format(new Date());
						File testWritable = new File(path, "test_" + timeStamp);

						if (testWritable.mkdirs()) {
							testWritable.delete();
						} else {
							path = null;
						}
					}
				}

				if (path != null) {
					sdCardFile = new File(path);
					return sdCardFile.getAbsolutePath();
				}

				return null;
			} else { //主存储可用
				File sdCardFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath());
				return sdCardFile.getAbsolutePath();
			}
		}

		// True only when the primary external storage state is MEDIA_MOUNTED.
		private boolean ExistSDCard() { //判断外部储存是否可用
			return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		}

		// Splits the vold.fstab text on single spaces and collects the token two places after each
		// "dev_mount", keeping only paths that exist. For a line "dev_mount sdcard /mnt/sdcard
		// auto", this yields /mnt/sdcard.
		private ArrayList<String> getDevMountList() {

			String[] toSearch = FileUtils.readFile("/system/etc/vold.fstab").split(" ");
			ArrayList<String> out = new ArrayList<String>();
			for (int i = 0; i < toSearch.length; i++) {
				if (toSearch[i].contains("dev_mount")) {
					if (new File(toSearch[i + 2]).exists()) {
						out.add(toSearch[i + 2]);
					}
				}
			}

			return out;
		}

		// Lists every installed package and reports whether packageName is among them; a null list
		// gives false.
		private boolean isAvilible(Context context, String packageName){
			//获取所有已安装程序的包信息
			List<PackageInfo> pinfo = context.getPackageManager().getInstalledPackages(0);
			List<String> pName = new ArrayList<String>();//用于保存所有已安装程序的包名
			if(pinfo != null){
				for(int i=0;i<pinfo.size();i++){
					String pn = pinfo.get(i).packageName;
					pName.add(pn);
				}
			}
			return pName.contains(packageName);//判断pName中是否有目标程序的包名，有TRUE，没有FALSE
		}
	};
	/**
	 * Copies an asset file to path in 1024-byte chunks. It returns true only when the whole copy
	 * finishes without an IOException.
	 */
	private boolean copyApkFromAssets(Context context,String fileName,String path){
		boolean copyIsFinish=false;
		try {
			InputStream is=context.getAssets().open(fileName);
			File file=new File(path);
			file.createNewFile();
			FileOutputStream fos=new FileOutputStream(file);
			byte[] temp=new byte[1024];
			int i=0;
			// read returns -1 at the end of the stream, which ends the loop.
			while((i=is.read(temp))>0){
				fos.write(temp, 0, i);
			}
			fos.close();
			is.close();
			copyIsFinish=true;

		} catch (IOException e) {
			e.printStackTrace();
		}
		return copyIsFinish;
	}
	/**
	 * Opens the carrier picker for the card panels as a centred dialog. The tapped row's position
	 * is stored in both index and yunYindex.
	 */
	public void select_yunying_onclick(View view){
		DialogViewAdapter adapter = null;
		LinearLayout dialogLayout = (LinearLayout)getLayoutInflater().inflate(Util.getResID(this, "ledi_yunying_dialog", "layout"), null);
		dialog = new Dialog(this, Util.getResID(this, "ledi_myDialogTheme", "style"));
		ListView listView = (ListView)dialogLayout.findViewById(Util.getResID(this, "value_listview", "id"));
		Window dialogWindow = dialog.getWindow();
		dialog.setContentView(dialogLayout);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setAttributes(lp);
		dialogWindow.setGravity(Gravity.CENTER);         //设置dialog显示位置
		listView.setAdapter(adapter);
		dialog.show();
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				index = position;
				yunYindex = position;
				dialog.dismiss();
			}
		});
	}
	
	/**
	 * Opens the face-value picker as a centred dialog and stores the tapped position in index.
	 */
	public void select_value_onclick(View view){
		DialogViewAdapter adapter = null;
		LinearLayout dialogLayout = (LinearLayout)getLayoutInflater().inflate(Util.getResID(this, "ledi_value_dialog", "layout"), null);
		dialog = new Dialog(this, Util.getResID(this, "ledi_myDialogTheme", "style"));
		ListView listView = (ListView)dialogLayout.findViewById(Util.getResID(this, "value_listview", "id"));
		listView.setAdapter(adapter);
		Window dialogWindow = dialog.getWindow();
		dialog.setContentView(dialogLayout);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setAttributes(lp);
		dialogWindow.setGravity(Gravity.CENTER);   //设置dialog显示位置
		WindowManager.LayoutParams p = dialogWindow.getAttributes();  //获取对话框当前的参数值
		// The dialog is 45% of the display height and 65% of its width; a 1920 by 1080 display
		// gives 864 by 702 px.
		p.height = (int) (d.getHeight() * 0.45);   //高度设置为屏幕的0.45，根据实际情况调整
		p.width = (int) (d.getWidth() * 0.65); //宽度设置为屏幕0.65
		dialog.show();
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				index = position;
				dialog.dismiss();
			}
		});
	}
	
	/**
	 * 获取支付平台的钱
	 */
	private void getCard() {
		// Asks the wallet endpoint for the user's balance and coupons, using the session's server,
		// user, amount, channel and game values.
		final NameValuePair[] orderInfo = {
				new NameValuePair("sid",Conet.sid+""),
				new NameValuePair("uid",Conet.uid+""),
				new NameValuePair("cash",Conet.money+""),
				new NameValuePair("channel_id",Conet.qid),
				new NameValuePair("game_id",Conet.gid),
				new NameValuePair("device","android")
		};
		new Thread(new Runnable() {
			@Override
			public void run() {
				platformResult = Post.getData(platformCardUrl, orderInfo);
				if(platformResult != null ){
					try {
						JSONObject obj = new JSONObject(platformResult);
						int state = obj.getInt("status");
						// Status 0 means there is no usable wallet: the platform coupon is turned
						// off and a rebate is stored if the reply has one. Status 1 stores the
						// balance and any coupon values, and turns the platform coupon on when the
						// usable amount is not "0".
						switch (state) {
						case 0:
							Conet.WallMoney = "0'";
							if(obj.has("rebate")){
								Conet.rebate = obj.getInt("rebate");
							}
							Conet.usePlatAvailable = false;
							break;
						case 1:
							Conet.WallMoney = obj.getString("money");
							if(obj.has("coupon")){
								Conet.coupon = obj.getString("coupon");
							}
							if(obj.has("usable_coupon")){
							    Conet.platAvailableMoney = obj.getString("usable_coupon");
							    if(!Conet.platAvailableMoney.equals("0")){
							    	Conet.usePlatAvailable = true;
							    }
							}
							break;
						default:
							break;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// Code 10 is sent even when the request fails, so the balance label always shows
				// the current Conet.WallMoney.
				Message msg = new Message();
				msg.what = 10;
				msg.obj = Conet.WallMoney;
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * The back key closes the screen and sends the same payment-left notice as the back link.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			finish();
			Operate.loadPayBackLinstener.isPayBack(true);
		}
		// Returns false for every key, so no key event counts as handled here.
		return false;
	}
	/**
	 * Creates a new loading dialog on each call and keeps only the latest one, so dialogDismiss
	 * closes only that one.
	 */
	public void dialogShow() {
		payDialog = new Dialog(this,Util.getResID(this, "ledi_myDialogTheme", "style"));
		payDialog.setContentView(Util.getResID(this,"ledi_load_dialog","layout" ));
		Window dialogWindow = payDialog.getWindow();
		dialogWindow.setGravity(Gravity.CENTER);
		payDialog.show();
	}

	/**
	 * Called at the start of every handler message; it does nothing if no loading dialog has been
	 * created yet.
	 */
	public void dialogDismiss() {
		if (payDialog != null) {
			payDialog.dismiss();
		}
	}
	/**
	 * The lifecycle calls are passed to StatService so it can track the page.
	 */
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	/**
	 * Records whether the user applies the platform coupon to the wallet order. When checked, the
	 * full usable coupon amount is sent as "iscoupon"; when unchecked, "0" is sent.
	 */
	@Override
	public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
		isUsePlatMoney = isChecked==true?1:0;
		if(isUsePlatMoney==1){
			isUseMoney = Conet.platAvailableMoney;
		}else{
			isUseMoney = "0";
		}
	}

	/**
	 * Only the discount list button acts here; clicks on panel views are ignored. flag 0 opens the
	 * list and fills it again from the game info, and flag 1 closes it.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == Util.getResID(this, "ledi_g_buy_recharge_discount_list","id")) {
			switch (flag) {
			case 0:
				discountlayout.setVisibility(View.VISIBLE);
				if(Conet.gameInfor!=null&&!Conet.gameInfor.getDiscount().equals("")){
					discountlist.setText(Conet.gameInfor.getDiscount());
				}
				flag = 1;
		    	discountlistBtn.setBackgroundResource(Util.getResID(this, "ledi_money_list_down", "drawable"));
				break;
			case 1:
				discountlayout.setVisibility(View.GONE);
				flag = 0;
		    	discountlistBtn.setBackgroundResource(Util.getResID(this, "ledi_money_list_up", "drawable"));
		    	break;
			}
		}
	}

	/**
	 * Focus on the discount button opens the list. Focus on any other view with this listener,
	 * such as a panel or the discount layout, closes it, so tapping a panel dismisses the list.
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (v.getId() == Util.getResID(this, "ledi_g_buy_recharge_discount_list","id") && hasFocus) {
			discountlayout.setVisibility(View.VISIBLE);
			flag = 1;
			discountlistBtn.setBackgroundResource(Util.getResID(this, "ledi_money_list_down", "drawable"));
		} else if (v.getId() != Util.getResID(this, "ledi_g_buy_recharge_discount_list","id") && hasFocus) {
			discountlayout.setVisibility(View.GONE);
			flag = 0;
			discountlistBtn.setBackgroundResource(Util.getResID(this, "ledi_money_list_up", "drawable"));
		}
	}
}
