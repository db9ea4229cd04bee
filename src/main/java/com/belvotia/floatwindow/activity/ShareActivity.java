/*
 * Shares game content in one of three modes taken from Conet.gameInfor's share type. Type 1 shares
 * text. Type 2 shares an image. Type 3 copies the text to the clipboard and then shares the image.
 * For types 2 and 3, each onResume downloads the share image to fileImage through
 * HttpUtil.downLoadData. The result comes back to mHandler as HANDLER_FINISH_DOWNLOAD, and arg1 ==
 * 1 means success. The handler then shows the image.
 */
package com.belvotia.floatwindow.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvotia.floatwindow.net.HttpUtil;
import com.belvotia.floatwindow.util.Const;
import com.belvotia.util.Conet;
import com.belvotia.util.Util;

import java.io.File;

public class ShareActivity extends FatherActivity {
	private Button mBtnCancle, mBtnSure;
	private TextView mTextTile, mTextShare;
	private ImageView mImageView;
	private Handler mHandler;
	/**
	 * Every download writes to this one path, so each new image replaces the previous one.
	 */
	private String fileImage = Const.BOOTPATH+"/share.img";// 分享图片存储路径
	private static int HANDLER_FINISH_DOWNLOAD = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(Util.getResID(this, "float_window_shareactivity",
				"layout"));
		mTextTile = (TextView) findViewById(Util.getResID(this,
				"float_window_title_text_msg", "id"));
		mTextShare = (TextView) findViewById(Util.getResID(this,
				"float_window_share_content", "id"));
		mBtnCancle = (Button) findViewById(Util.getResID(this,
				"float_window_title_btn_backgame", "id"));
		mBtnSure = (Button) findViewById(Util.getResID(this,
				"float_window_share_btn_sure", "id"));
		mImageView = (ImageView) findViewById(Util.getResID(this,
				"float_window_share_image", "id"));

		// The handler is created in onCreate, which runs before onResume, so it already exists
		// when the download is started.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				int what = msg.what;
				//获得到图片后启用分享按钮
				if (what == HANDLER_FINISH_DOWNLOAD) {
					// Only arg1 == 1 counts as success. Any other value just shows the failure
					// toast, and the button and image stay as they were.
					if (msg.arg1 == 1) {
						mBtnSure.setEnabled(true);
						mImageView.setImageURI(Uri.fromFile(new File(fileImage)));
						mImageView.setVisibility(View.VISIBLE);
						Toast.makeText(getApplicationContext(), "图片加载成功",
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(getApplicationContext(), "图片加载失败",
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		};

		// These setText calls pass a resource id found by name, so Android resolves them as string
		// resources.
		mTextTile.setText(Util.getResID(this, "float_window_share", "string"));
		mBtnCancle.setText(Util.getResID(this, "float_window_cancel", "string"));
		if (Conet.gameInfor != null) {
			mTextShare.setText(Conet.gameInfor.getShareText());
		}
		mBtnSure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					shareMsg();
			}
		});
	}

	// 分享处理
	public void shareMsg() {
		// Conet.gameInfor is used here without a null check. When it is null, onResume disables
		// the share button, which keeps this method from running.
		Intent intent = new Intent(Intent.ACTION_SEND);
		/*
		 * 营销通道类型 1文本  2 图片   3 图文并茂（分享文本复制到剪切板，再分享图片）
		 * */
		if (Conet.gameInfor.getShareType() == 1) {
			intent.setType("text/plain"); // 纯文本
			// *** 添加分享内容
			intent.putExtra(android.content.Intent.EXTRA_TEXT, Conet.gameInfor.getShareText());
		} else if (Conet.gameInfor.getShareType() == 2) {
			File f = new File(fileImage);
			// If the image file is missing, the intent gets no type and no stream, but the chooser
			// is still opened.
			if (f != null && f.exists() && f.isFile()) {
				intent.setType("image/jpg");
				Uri u = Uri.fromFile(f);
				intent.putExtra(Intent.EXTRA_STREAM, u);
			}
		}else if(Conet.gameInfor.getShareType() == 3) {//图文并茂
			//将文本内容保存到剪切板
			setClipboard(Conet.gameInfor.getShareText());
			Toast.makeText(getApplicationContext(), "分享文本已复制到剪切板",
					Toast.LENGTH_SHORT).show();
			//分享已下载的图片
			File f = new File(fileImage);
			if (f != null && f.exists() && f.isFile()) {
				intent.setType("image/jpg");
				Uri u = Uri.fromFile(f);
				intent.putExtra(Intent.EXTRA_STREAM, u);
			}
			
		}

		// FLAG_ACTIVITY_NEW_TASK lets the chosen app start in its own task.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(Intent.createChooser(intent, getTitle()));
	}
	/**
	 *将内容保存到系统剪切板 
	 */
	public void setClipboard(String text) {
	    // The android.text.ClipboardManager class takes plain text through setText.
	    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
	    clipboard.setText(text);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (Conet.gameInfor != null) {
			// The download repeats on every resume, e.g. after returning from the share chooser,
			// and replaces the file again.
			if (Conet.gameInfor.getShareType() == 2||Conet.gameInfor.getShareType() == 3) {
				String url = Conet.gameInfor.getShareImage();
				HttpUtil
						.downLoadData(url, mHandler, HANDLER_FINISH_DOWNLOAD, fileImage);
			}

		} else {
			mBtnSure.setEnabled(false);
		}
	}

}
