/*
 * Invitation-code screen whose title and underlined code view are filled from resources. Tapping
 * the code copies its text to the clipboard and disables further taps. A one-shot Timer then sends
 * a message to mHandler after 5 seconds so that the code becomes tappable again. The bond and
 * share buttons are attached to the same listener.
 */
package com.belvotia.floatwindow.activity;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.belvotia.util.Util;

import java.util.Timer;
import java.util.TimerTask;

public class CodeActivity extends FatherActivity {

	/**
	 * what code sent by the timer task to re-enable tapping on the code.
	 */
	private final static int HANDLER_WHAT_TEXTCODE=1;
	
	private Handler mHandler;
	private TextView mTextTile,mTextCode;
	private EditText mEditTextInputCode;
	private Button mBtnBond,mBtnShare;
	private View.OnClickListener mClickListener;
	private TimerTask mTask;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(Util.getResID(this,"float_window_codeactivity","layout"));

		mTextTile=(TextView) findViewById(Util.getResID(this,"float_window_title_text_msg","id"));
		mTextTile.setText(Util.getResID(this,"float_window_invitation_code","string"));
		mTextCode=(TextView) findViewById(Util.getResID(this,"float_window_text_code","id"));
		// setFlags replaces all paint flags with the underline flag alone, which is why
		// antialiasing is turned back on in the next line.
		mTextCode.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); 
		mTextCode.getPaint().setAntiAlias(true);
		mEditTextInputCode=(EditText) findViewById(Util.getResID(this,"float_window_edit_code","id"));
		mBtnBond=(Button) findViewById(Util.getResID(this,"float_window_btn_bond","id"));
		mBtnShare=(Button) findViewById(Util.getResID(this,"float_window_btn_share","id"));
		
		initListener();
		initHandler();
		mTextCode.setOnClickListener(mClickListener);
		mBtnBond.setOnClickListener(mClickListener);
		mBtnShare.setOnClickListener(mClickListener);
	}

	private void initListener(){
		mClickListener=new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Views are matched by reference against the stored fields, not by id.
				if(v==mTextCode){
					setClipboard(mTextCode.getText()+"");
					mTextCode.setClickable(false);
					Toast.makeText(getApplicationContext(), Util.getResID(CodeActivity.this,"float_window_txt_code_copy","string"), Toast.LENGTH_SHORT).show();
				}else if(v==mBtnBond){
					
				}
				
			}
		};
	}
	private void initHandler(){
		mHandler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// The handler is created in onCreate on the main thread, so this runs on the UI
				// thread even though the TimerTask runs on the Timer's own thread; that hop is why
				// the view is touched here.
				switch(msg.what){
					case HANDLER_WHAT_TEXTCODE:
						mTextCode.setClickable(true);
						break;
					default:
						break;
				}
			}
		};
	}
	
	public void setClipboard(String text){
		// The 5-second re-enable timer starts before the text is copied.
		countTime();
       ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE); 
       clipboard.setText(text);
}
	
	private void countTime(){
		// A new Timer is created for each copy, and mTask holds only the latest task; schedule
		// runs it once after 5000 ms.
		Timer _mTimer=new Timer();
		mTask=new TimerTask() {
			
			@Override
			public void run() {
			    Message message = new Message();    
			    message.what = HANDLER_WHAT_TEXTCODE;  
			    mHandler.sendMessage(message); 
			}
		};
		_mTimer.schedule(mTask, 5000);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
}
