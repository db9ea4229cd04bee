/*
 * Static helpers for one request-and-reply cycle. getString sends the given text as a single form
 * field named i to Conet.TerraceUrl through HttpTool, using mode 0 or 1, and passes the reply
 * through ParseData.deciphering. getResult and getResultData then read the integer r and the
 * string data from that JSON reply text.
 */
package com.belvotia.biz;

import com.belvotia.http.HttpTool;
import com.belvotia.util.Conet;
import com.belvotia.util.ParseData;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 所有业务的基类
 * 
 */
public class FatherBiz {
	
	/**
	 * 提交参数i并解密返回结果，请求失败时返回"-1"
	 * @param information
	 * @param Terrace true:类型0 false:类型1
	 */
	public static String getString(String information,boolean Terrace){
		ArrayList<BasicNameValuePair> params=new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("i",information));
		// Stays empty when HttpTool returns null, so in that case callers get "" and not "-1";
		// only the two caught exceptions produce "-1".
		String answer="";
		try{
			String result=null;
			if(Terrace){
				result=HttpTool.toSring(Conet.TerraceUrl,params,0);
			}else{
				result=HttpTool.toSring(Conet.TerraceUrl,params,1);
			}
			if(result!=null){
				answer=ParseData.deciphering(result);	
			}
		}
		catch (IOException e) 
		{
			answer = "-1";
		} 
		catch (ClassNotFoundException e) 
		{
			answer = "-1";
		}
		return answer;
	}
	//获得返回数据中的r字段
	public static int getResult(String answer) 
	{
		// -1 is returned when the text is not JSON or r is missing or not an integer; the
		// exception is only printed.
		int data=-1;
		try
		{
			JSONObject json=new JSONObject(answer);
			data=json.getInt("r");
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
		return data;
	}
	public static String getResultData(String answer) 
	{
		// null is returned on the same failures, including a missing data key.
		String data=null;
		try
		{
			JSONObject json=new JSONObject(answer);
			data=json.getString("data");
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
		return data;
	}
}
