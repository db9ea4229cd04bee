/*
 * Reports a request's outcome as either a response string or an error string.
 */
package com.belvotia.http;

/**
 * 请求回调接口
 * 
 */
public interface XutilsCallback {
    public void success(String response);

    public void error(String error);
}
