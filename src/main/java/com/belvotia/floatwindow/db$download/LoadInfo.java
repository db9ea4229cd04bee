/*
 * Mutable download state held in public fields: the total file size, the amount completed so far
 * and the source URL.
 */
package com.belvotia.floatwindow.db$download;

/**
 * 下载器状态：文件大小、已完成大小、下载地址
 */
public class LoadInfo {

	public int fileSize;
	public int complete;
	public String url;

	public LoadInfo(int fileSize, int complete, String url) {
		this.fileSize = fileSize;
		this.complete = complete;
		this.url = url;
	}
}
