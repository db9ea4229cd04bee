/*
 * Fetches a game's settings from the platform with the request g=gi and the game id, and stores
 * the parsed result in Conet.gameInfor.
 */
package com.belvotia.biz;

import com.belvotia.bean.GameInfor;
import com.belvotia.util.Conet;
import com.belvotia.util.Util;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.HashMap;

/**
 * 游戏配置：公告、礼包、分享、折扣和游戏币
 */
public class GameInforBiz extends FatherBiz {

	/**
	 * 从平台读取游戏配置存入Conet.gameInfor
	 * @return 是否读取成功
	 */
	public boolean getGameInfor(String gid) {
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("g", "gi");
		data.put("gid", gid);
		try {
			String result = getString(Util.SplitJointStr(data), true);
			// A nonzero result code or an IOException returns false and leaves any earlier
			// Conet.gameInfor in place.
			if (getResult(result) != 0) {
				return false;
			}
			Conet.gameInfor = new Gson().fromJson(getResultData(result), GameInfor.class);
			return true;
		} catch (IOException e) {
			return false;
		}
	}
}
