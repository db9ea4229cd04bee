/*
 * A dialog with two pages in a CustomViewPager: a login view from LoginFragment and a
 * phone-registration view from RegisterPhone, switched by two image tabs. onCreate sets the layout
 * and calls init, which wires the tabs, loads preferences through setUpView, builds the pages and
 * sets the tab backgrounds from index. index records the selected tab (0 login, 1 registration),
 * and each tab click updates the page and both backgrounds together. The preference fields are
 * static, so they are shared across instances and overwritten each time a dialog is created. Back
 * dismisses the dialog after calling Operate.loadPayBackLinstener.isloadBack(true).
 */
package com.belvotia.activity_393;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belvotia.adapter.MyPagerAdapter;
import com.belvotia.biz.GameInforBiz;
import com.belvotia.util.Conet;
import com.belvotia.util.Operate;
import com.belvotia.util.Util;
import com.belvotia.view.CustomViewPager;

import java.util.ArrayList;

public class MainPagerActivityDialog extends Dialog implements View.OnClickListener {
	
	private CustomViewPager mViewPager;
	private View loginView;
	private View registerViewUser;
	private ArrayList<View> fragmentList;
	/**
	 * Assigned in setUpView from "userInfor.xml"; public and static, so it is read wherever the
	 * class is visible.
	 */
	public static SharedPreferences pfUser;
	/**
	 * Assigned in setUpView from "loadDate.xml".
	 */
	public static SharedPreferences pfData;
	public static SharedPreferences pfTerraceInfor;
	private GameInforBiz biz;
	private ImageView c1wanButton;
	private ImageView registerButtonUser;
	/**
	 * Read in init only to choose the tab backgrounds; the pager itself starts at its first page.
	 */
	public int index = 0;// 判断按下的切换按钮
	private LinearLayout linear1;
	private WindowManager windowManager;
	Display display;
	private Activity mActivity;
	
	public MainPagerActivityDialog(Activity context, int theme) {
		super(context, theme);
		// The activity is kept for resource lookups by name, preferences and the window manager.
		this.mActivity = context;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(Util.getResID(mActivity, "ledi_mainpager", "layout"));
		windowManager = mActivity.getWindowManager();
		display = windowManager.getDefaultDisplay();
		init();
	}

	private void init() {
		linear1 = (LinearLayout) this.findViewById(Util.getResID(mActivity, "ledi_linear1", "id"));
		mViewPager = (CustomViewPager) findViewById(Util.getResID(mActivity, "ledi_mainpager_viewPager", "id"));
		c1wanButton = (ImageView) findViewById(Util.getResID(mActivity, "ledi_c1_btn", "id"));
		c1wanButton.setOnClickListener(this);
		registerButtonUser = (ImageView) findViewById(Util.getResID(mActivity, "zhuce_btn_user", "id"));
		registerButtonUser.setOnClickListener(this);
		// setUpView runs before the two page views are created, so preferences and Util.init are
		// already set up when they are built.
		setUpView();
		
		// Each page object is given both the activity and this dialog.
		loginView = new LoginFragment(mActivity,this).getView();
		registerViewUser = new RegisterPhone(mActivity,this).getView();
		
		// List order fixes page positions: 0 is login and 1 is registration, matching index values
		// and setCurrentItem calls in onClick.
		fragmentList = new ArrayList<View>();
		fragmentList.add(loginView);
		fragmentList.add(registerViewUser);
		
		mViewPager.setAdapter(new MyPagerAdapter(fragmentList));
		if (index == 0) {
			c1wanButton.setBackgroundResource(Util.getResID(mActivity, "ledi_title_bg", "drawable"));
			registerButtonUser.setBackgroundResource(Util.getResID(mActivity, "ledi_register_title_down", "drawable"));
		} else if (index == 1) {
			c1wanButton.setBackgroundResource(Util.getResID(mActivity, "ledi_title_bg2", "drawable"));
			registerButtonUser.setBackgroundResource(Util.getResID(mActivity, "ledi_register_title_bg", "drawable"));
		}
	}

	public void setUpView() {
		pfUser = mActivity.getSharedPreferences("userInfor.xml",
				mActivity.MODE_PRIVATE);
		pfData = mActivity.getSharedPreferences("loadDate.xml", Activity.MODE_PRIVATE);
		// Defaults to 0 when the key has never been stored.
		Conet.isFirstIndex = pfData.getInt("isFirstIndex", 0);
		biz = new GameInforBiz();
		// Util.init receives the user preferences just opened.
		Util.init(pfUser, mActivity);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back reports a load-back of true to the Operate listener, then dismisses the dialog.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Operate.loadPayBackLinstener.isloadBack(true);
			MainPagerActivityDialog.this.dismiss();
		}
		
		// Returns false for every key, so no key is reported as handled by this method.
		return false;
		
	}
	@Override
	public void onClick(View v) {
		// Ids are compared against fresh getResID lookups on each click; a view matching neither
		// id changes nothing.
		if(v.getId()==Util.getResID(mActivity,"ledi_c1_btn","id")){
			mViewPager.setCurrentItem(0);
			index = 0;
			c1wanButton.setBackgroundResource(Util.getResID(mActivity,"ledi_title_bg","drawable"));
			registerButtonUser.setBackgroundResource(Util.getResID(mActivity,"ledi_register_title_down","drawable"));
		}else if (v.getId() == Util.getResID(mActivity,"zhuce_btn_user","id")) {
			mViewPager.setCurrentItem(1);
			index = 1;
			c1wanButton.setBackgroundResource(Util.getResID(mActivity,"ledi_title_bg2","drawable"));
			registerButtonUser.setBackgroundResource(Util.getResID(mActivity,"ledi_register_title_bg","drawable"));
		} 
	}
	@Override
	protected void onStart() {
		super.onStart();
	}
	@Override
	protected void onStop() {
		super.onStop();
	}
}
