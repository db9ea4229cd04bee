/*
 * Creates folders for a file path and writes bitmaps to files as PNG.
 */
package com.belvotia.floatwindow.util;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtil {

	// 目录不存在时先建目录
	public static File createFile(String dir, String name) {
		File _dir = new File(dir);
		// Only the folders are made; the returned File need not exist yet.
		_dir.mkdirs();
		return new File(_dir, name);
	}

	// 保存为PNG
	public static void saveBitmap(Bitmap bitmap, File file) {
		try {
			FileOutputStream _out = new FileOutputStream(file);
			// PNG is lossless, so the quality value of 100 has no effect; write errors are only
			// printed.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, _out);
			_out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
