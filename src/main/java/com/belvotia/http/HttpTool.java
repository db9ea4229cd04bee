/*
 * Sends form-encoded POST requests to the platform with java.net and returns the reply body as
 * UTF-8 text.
 */
package com.belvotia.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * 平台接口请求
 */
public class HttpTool {

	/**
	 * 以表单提交参数，返回应答文本
	 * @param type 请求类型0或1，两者都以表单POST提交
	 */
	public static String toSring(String url, List<? extends NameValuePair> params, int type)
			throws IOException, ClassNotFoundException {
		// Values are URL-encoded as UTF-8 but names are used as given. For example, the pairs (a,
		// "x y") and (b, "1") give a=x+y&b=1.
		StringBuilder body = new StringBuilder();
		for (NameValuePair pair : params) {
			if (body.length() > 0) {
				body.append('&');
			}
			body.append(pair.getName()).append('=').append(URLEncoder.encode(pair.getValue(), "UTF-8"));
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// Connecting and reading each time out after 10 seconds.
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		OutputStream out = conn.getOutputStream();
		out.write(body.toString().getBytes("UTF-8"));
		out.close();
		// Any status other than 200 throws an IOException carrying the code, so callers only see
		// bodies of successful replies.
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			throw new IOException("HTTP " + conn.getResponseCode());
		}
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		byte[] bytes = new byte[1024];
		int length;
		while ((length = in.read(bytes)) != -1) {
			buffer.write(bytes, 0, length);
		}
		in.close();
		conn.disconnect();
		// The whole body is buffered before decoding, so multi-byte characters are not split
		// between reads.
		return buffer.toString("UTF-8");
	}
}
