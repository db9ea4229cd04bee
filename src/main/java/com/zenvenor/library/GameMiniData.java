/*
 * Key names for per-player values that the game writes into AFSDK's shared map through
 * globalSetValue and reads back through globalGetValue.
 */
package com.zenvenor.library;

/**
 * 游戏使用的小标签
 */
public class GameMiniData {
	
	// 根据sdk_uid和sdk使用底层自带拼接方法
	// 游戏的uid以game_uid为依据
	public static final String SDK_UID = "Game_Sdk_Uid";
	/**
	 * On login success AFSDK writes the value built from Sdk and SDK_UID, for example "abc_123".
	 * Switching account and going back to login reset both to "".
	 */
	public static final String GAME_UID = "Game_Used_Uid";
	
	public static final String SERVER_ID = "Game_Server_Id";
	public static final String SERVER_NAME = "Game_Server_Name";
	public static final String ROLE_LEVEL = "Game_Role_Level";
	public static final String ROLE_GAME_MONEY = "Game_Role_Money";
	public static final String ROLE_VIP_LEVEL = "Game_Role_Vip_Level";
	public static final String ROLE_NAME = "Game_Role_Name";
	public static final String ROLE_CREATE_TIME = "Game_Role_Create_Time";
	public static final String ROLE_PREVIOUS_LEVEL_TIME = "Game_Role_Previous_Level_Time";
	public static final String ROLE_GUILD_NAME = "Game_Role_Guild_Name";
	public static final String ROLE_IS_CHILD = "Game_Role_Is_Child";
	public static final String ROLE_SEX = "Game_Role_Sex";
	public static final String ROLE_JOB = "Game_Role_Job";
	
	public static final String CHARGE_COINNUM = "Game_Charge_CoinNum";
	public static final String CHARGE_EXTRA_INFO = "Game_Charge_Extra_Info";
	public static final String CHARGE_MONEY = "Game_Charge_Money";
	public static final String CHARGE_CPID = "Game_Charge_Cpid";

	public static final String TEST_CHARGE_COINNUM = "Test_Game_Charge_CoinNum";

	public static final String EXCHANGE_GIFT_CODE = "Game_Exchange_Gift_Code";

}
