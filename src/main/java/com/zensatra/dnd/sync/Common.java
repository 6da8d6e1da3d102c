/*
 * Shared constants and logging helpers for the SDK bridge: Lua callback function names, integer
 * command codes grouped by range, and a process-wide debug flag. That flag gates the dlog helpers
 * here and in AbstractTrackingSdk. The TRACK_* codes are the values runFunByType switches on.
 * format and check repeat the pipe-splitting helpers of AbstractTrackingSdk as statics.
 */
package com.zensatra.dnd.sync;

import android.util.Log;

/** 
 * 宏定义
 */ 
public class Common {
	
	public static final String LOG_TRACK = "LOG_TRACK";
	public static final String LOG_TEMP = "DND2_TEMP";
	public static final String LOG_LUA = "LUA_LOG";
	public static final String LOG_ACTIVITY = "DND2_ACTIVITY";
	public static final String LOG_SDK = "DND2_SDK";
	
	/**
	 * Process-wide and off by default; setDebug changes it for every dlog caller at once.
	 */
	private static boolean debug = false;

	/*
	 * lua function name
	 */
	public static final String GFUN_GO_TO_FIRST_SCENE = "lOnGotoFirstScene";
	public static final String GFUN_PAY_SUCCESS		= "lOnBuySuccess";
	public static final String GFUN_TRIM_MEMORY = "lOnLowGc";
	public static final String GFUN_GET_MEMORY_CALLBACK = "lOnGetMemoryCallBack";
	public static final String GFUN_BTN_BACK = "lOnBackBtnClick";
	public static final String GFUN_FIND_PRICE_SUCCESS = "lOnFindPriceSuccess";
	public static final String GFUN_PUSH_EX_DATA_CALLBACK = "lOnSdkPushExDataCallBack";
	public static final String GFUN_ENABLE_SHARE="lOnEnableShareBtn";
	public static final String GFUN_ENABLE_USER_CENTER="lOnEnableUserCenter";
	public static final String GFUN_ON_LOGIN_SUCCESS="lOnLoginSuccess";

	//basic sdk
	public static final int BASIC_EXITGAME_DIALOG_SHOW = 10000;
	/**
	 * Basic codes are offsets from 10000: exit is 10001, cancel 10002, delete 10003, error API
	 * 10005, video 10006 and effect check 10007.
	 */
	public static final int BASIC_EXITGAME = BASIC_EXITGAME_DIALOG_SHOW + 1;
	public static final int BASIC_EXITGAME_DIALOG_CANCEL = BASIC_EXITGAME_DIALOG_SHOW + 2;
	public static final int BASIC_DELETE_OLD_RESOURCE = BASIC_EXITGAME_DIALOG_SHOW + 3;
	
	public static final int BASIC_SET_REMOVE_VIDEO_ON_RESUME=BASIC_EXITGAME_DIALOG_SHOW + 6;
	public static final int BASIC_REMOVE_PLAYEFFECT_CHECK=BASIC_EXITGAME_DIALOG_SHOW + 7;
	
	public static final int BASIC_SET_ERROR_COLLECT_API = BASIC_EXITGAME_DIALOG_SHOW + 5;
	//GM
	public static final int BASIC_SHOW_LOG = 999;	
	public static final int BASIC_ENABLE_DEBUG = 997;
	public static final int BASIC_ENABLE_TRACKING = 998;

	public static final byte USER_CENTER_TYPE_BIND_ACCOUNT = 1;
	public static final byte USER_CENTER_TYPE_NORMAL = 2;
	
	/**
	 * 获取内存
	 */
	public static final int BASIC_GET_MEMORY = 20003;
	/**
	 * Equals 1024 × 1024, for converting byte counts to megabytes: 3145728 bytes / BYTE_TO_MB = 3.
	 */
	public static final long BYTE_TO_MB = 1048576;

	public static final String ANDROID_CALL_LUA = "ANDROID_CALL_LUA";
	
	//track
	public static final int TRACK_LOGIN = 3001;	
	/**
	 * Game events use the 3001–3014 range and activity lifecycle events use 113–117.
	 * TRACK_POR_LEVEL_REACH is handled only by PorTrackingSdk's override, since the base switch
	 * has no case for it.
	 */
	public static final int TRACK_LEVEL = 3002;	
	public static final int TRACK_PURCHACE = 3003;
	public static final int TRACK_EVENT_CUSTOM = 3004;
	public static final int TRACK_EVENT_GAIN_DIAMOND = 3005;
	public static final int TRACK_EVENT_MISSION = 3006;
	public static final int TRACK_ACTIVITY_RESUME = 113;
	public static final int TRACK_ACTIVITY_PAUSE =114; 
	public static final int TRACK_ACTIVITY_ONSTART =116; 
	public static final int TRACK_ACTIVITY_ONSTOP =117;
	public static final int TRACK_COIN_UPDATE = 3009; //金钱获得，消耗
	public static final int TRACK_TASK = 3010; //任务
	public static final int TRACK_USER_INFO_UPDATE = 3011;
	public static final int TRACK_BUY_ITEM = 3012;
	public static final int TRACK_POR_LEVEL_REACH = 3013;
	public static final int TRACK_USER_IMPORT = 3014;
	
	

	//backend sdk
	
	//backend SDK to lua
	public static final int PUSH_BIND_PLAYER = 4001;
	public static final int PUSH_REMOVE = 4002;
	public static final int PUSH_CLIENT_ADD = 4003;
	public static final int PUSH_GET_EX_DATA = 4004;
	public static final int PUSH_CLEAN_EX_DATA = 4005;
	
	
	/**
	 * Small distinct values; the SDK_ACTIVITY_* lifecycle codes (8, 9, 14–18) are separate from
	 * the TRACK_ACTIVITY_* ones (113–117).
	 */
	public static final int SDK_SHOW_WIDGET= 4;
	public static final int SDK_HIDE_WIDGET= 7;
	public static final int SDK_SHARE= 10;
	public static final int SDK_AREA_CODE= 20;
	
	//活动
	public static final int SDK_GIFT_CODE = 11;
	public static final int SDK_DOWNLOAD_SUCCESS = 12;
	public static final int SDK_DOWNLOAD_FAIL = 13;
	
	public static final int SDK_ACTIVITY_ONRESUME = 9;
	public static final int SDK_ACTIVITY_ONPAUSE = 8;
	public static final int SDK_ACTIVITY_ONSTOP = 14;
	public static final int SDK_ACTIVITY_ONDESTORY = 15;
	
	public static final int SDK_EXIT_GAME = 16;
	public static final int SDK_ACTIVITY_ONRESTART = 17;
	public static final int SDK_ACTIVITY_ONSTART = 18;
	
	//LOGIN/PAY/FIND-ITEM/CALL-BACK lua -> java
	public static final int SDK_LOGIN = 1000;
	public static final int SDK_SELECT_SERVER = 1001;
	public static final int SDK_FIND_PRICE = 1002;
	public static final int SDK_PAY = 1003;
	public static final int SDK_RECEIVE_PRODUCT_SUCCESS = 1004;
	public static final int SDK_SHARE_LINK = 1005;
	public static final int SDK_SHARE_PIC = 1006;
	public static final int SDK_INVITE_FRIENDS = 1007;
	public static final int SDK_BIND_ACCOUNT = 1008;
	public static final int SDK_SWITCH_ACCOUNT = 1009;
	public static final int SDK_LOGOUT = 1010;
	public static final int SDK_SHOW_USER_CENTER = 1011;
	public static final int SDK_BTN_CLICK = 1012;
	

	/**
	 * Mission states as they appear in the message; TalkingDataTrackingSdk compares the parsed int
	 * against these and ignores any other value.
	 */
	public static final byte MISSION_BEGIN = 0;
	public static final byte MISSION_SUCCESS = 1;
	public static final byte MISSION_FAIL = 2;
	
	public static void setDebug(boolean debug) {
		Common.debug = debug;
	}

	public static boolean getDebug() {
		return debug;
	}
    
	public static void logActivity(String meg) {
        Log.i(LOG_ACTIVITY, meg);
	}
    
	/**
	 * Logs only while debug is on; logActivity always logs.
	 */
	public static void dlogActivity(String meg) {
		if(getDebug()) {
			logActivity(meg);
		}
	}
    
	public static void logSDK(String meg) {
        Log.i(LOG_SDK, meg);
	}
	
	public static void dlogSDK(String meg) {
		if(getDebug()) {
			logSDK(meg);
		}
	}
	
	/**
	 * Same split as AbstractTrackingSdk.format: "a|b|c" gives three fields, and trailing empty
	 * fields are dropped.
	 */
	public static String[] format(String value){
		return value.split("[|]");
	}
	
	/**
	 * True when the array exists and has at least cout fields; extra fields still pass.
	 */
	public static boolean check(String[]str,int cout){
		if (str!=null&&str.length>=cout) {
			return true;
		}
		return false;
	}
	public static void logTemp(String meg) {
        Log.i(LOG_TEMP, meg);
	}
	
}
