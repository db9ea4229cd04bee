/*
 * Declares two callbacks, each taking a URL and an integer file size.
 */
package com.belvotia.floatwindow.service;

public interface DownloaderIF {
	void getDownloaderFileSize(String url, int fileSize);
	void getFileSize(String url, int fileSize);
}
