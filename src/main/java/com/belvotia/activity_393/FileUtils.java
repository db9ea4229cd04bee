/*
 * Reads a whole file as UTF-8 text in 1024-char chunks and returns it, or an empty string when
 * reading fails.
 */
package com.belvotia.activity_393;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * 文件工具类
 */
public class FileUtils {

	/**
	 * 读取文件的全部文字，读不到时返回""
	 */
	public static String readFile(String path) {
		StringBuilder builder = new StringBuilder();
		try {
			Reader reader = new InputStreamReader(new FileInputStream(path), "UTF-8");
			char[] buffer = new char[1024];
			int length;
			while ((length = reader.read(buffer)) != -1) {
				builder.append(buffer, 0, length);
			}
			reader.close();
		} catch (IOException e) {
			// A missing file and an empty file both give "", so callers cannot tell them apart.
			return "";
		}
		return builder.toString();
	}
}
