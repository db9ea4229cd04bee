package com.belvotia.floatwindow.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * 截取界面
 */
public class ScreenShot {

	// 界面还没有大小时返回null
	public static Bitmap takeScreenShot(Activity activity) {
		// Draws the decor view into an ARGB_8888 bitmap of the same size. Before the first layout
		// the size is 0, so null comes back.
		View _view = activity.getWindow().getDecorView();
		if (_view.getWidth() <= 0 || _view.getHeight() <= 0)
			return null;
		Bitmap _bitmap = Bitmap.createBitmap(_view.getWidth(), _view.getHeight(), Bitmap.Config.ARGB_8888);
		_view.draw(new Canvas(_bitmap));
		return _bitmap;
	}
}
