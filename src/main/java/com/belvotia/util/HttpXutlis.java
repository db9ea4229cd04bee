package com.belvotia.util;

/**
 * xutils 请求类
 * 
 */
public class HttpXutlis {

}
