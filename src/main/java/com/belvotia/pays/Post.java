/*
 * Posts form pairs with the Apache Commons HttpClient and returns the reply as UTF-8 text, or null
 * when the status is not 200 or any exception occurs.
 */
package com.belvotia.pays;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.PostMethod;

/**
 * 支付接口请求
 */
public class Post {

	/**
	 * 以表单POST提交参数，返回应答文本，失败时返回null
	 */
	public static String getData(String url, NameValuePair[] pairs) {
		HttpClient client = new HttpClient();
		// Connecting and waiting for data each time out after 10 seconds.
		client.getHttpConnectionManager().getParams().setConnectionTimeout(10000);
		client.getHttpConnectionManager().getParams().setSoTimeout(10000);
		PostMethod post = new PostMethod(url);
		// Form values are sent in UTF-8.
		post.getParams().setContentCharset("UTF-8");
		post.setRequestBody(pairs);
		try {
			if (client.executeMethod(post) != HttpStatus.SC_OK) {
				return null;
			}
			return new String(post.getResponseBody(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// Runs on every path and returns the connection to the manager.
			post.releaseConnection();
		}
	}
}
