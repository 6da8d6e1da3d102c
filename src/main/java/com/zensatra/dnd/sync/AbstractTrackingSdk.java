/*
 * Base class for analytics backends. A caller passes an event code and a pipe-delimited string to
 * callFun. When an Activity is set, callFun runs runFunByType on that Activity's UI thread, and
 * runFunByType maps the code to one of the abstract hooks. Each hook splits its string with format
 * and checks the field count with check before parsing. context and activity are static, so
 * setContext must run before any hook that uses them, and every instance shares them.
 */
package com.zensatra.dnd.sync;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public abstract class AbstractTrackingSdk {

	/**
	 * A character class that matches a literal pipe; a bare "|" is an empty alternation and would
	 * split between every character.
	 */
	public final static String SPLIT_CHAR = "[|]";
	public final static boolean OPEN_SDK = true; 
	
	public static Context context;
	public static Activity activity ;
	
	/**
	 * The argument must be an Activity because it is cast; otherwise ClassCastException is thrown
	 * after context has already been assigned.
	 */
	public static void setContext(Context context) {
		AbstractTrackingSdk.context = context;
		activity = (Activity) AbstractTrackingSdk.context;
	}
	
	protected void log(String message) {
		Log.i("LOG_TRACK", message);
	}
	protected void dlog(String message) {
		if (Common.getDebug()) {
			log(message);
		}
	}
	public abstract void init(String message);
	public abstract void logLevel(String message);
	public abstract void logTask(String message);
	public abstract void logUserImport(String message);
	public abstract void logCoinChange(String message);
	public abstract void logPlayerInfoChange(String message);
	public void logFbTrackEvent(String message) {}
	public abstract void logLogin(String message);
	public abstract void logEventCustom(String message);
	public abstract void logBuyItem(String message);
	public abstract void logPurchase(String message);
	public abstract void logOnActivityResume(String message);//ui 线程的事件
	public abstract void logEventMission(String message);
	public abstract void logOnActivityPause(String message);
	public abstract void logEventGainDiamond(String message);
	public abstract void logOnActivityStart(String message);//ui 线程的事件
	public abstract void logOnActivityStop(String message);//ui 线程的事件
	public abstract void initOnStart();
	
	public String getString(int resId){
		return activity.getString(resId);
	}

	
	/**
	 * 分发方法
	 * @param type
	 * @param params
	 */
	public void callFun(final int type , final String params){
		try {
			// The hook then runs later on the UI thread, so callFun returns before it finishes;
			// with no activity it runs on the calling thread.
			if (activity!=null) {
				activity.runOnUiThread(new Runnable() {
					public void run() {
						runFunByType(type, params);
					}
				});
			}else {
				runFunByType(type, params);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Codes that are not listed fall to default and are ignored. Exceptions from a hook, such as a
	 * parse failure, are printed, so only that one event is lost.
	 */
	public void runFunByType(int type, String params) {
		try {
			switch (type) {
			case Common.TRACK_LEVEL:
				logLevel(params);
				break;
			case Common.TRACK_TASK:
				logTask(params);
				break;
			case Common.TRACK_USER_IMPORT:
				logUserImport(params);
				break;
			case Common.TRACK_COIN_UPDATE:
				logCoinChange(params);
				break;
			case Common.TRACK_USER_INFO_UPDATE:
				logPlayerInfoChange(params);
				break;
			case Common.TRACK_LOGIN:
				logLogin(params);
				break;
			case Common.TRACK_EVENT_CUSTOM:
				logEventCustom(params);
				break;
			case Common.TRACK_BUY_ITEM:
				logBuyItem(params);
				break;
			case Common.TRACK_PURCHACE:
				logPurchase(params);
				break;
			case Common.TRACK_ACTIVITY_ONSTART:
				logOnActivityStart(params);
				break;
			case Common.TRACK_ACTIVITY_ONSTOP:
				logOnActivityStop(params);
				break;
			case Common.TRACK_ACTIVITY_RESUME:
				logOnActivityResume(params);
				break;
			case Common.TRACK_ACTIVITY_PAUSE:
				logOnActivityPause(params);
				break;
			case Common.TRACK_EVENT_MISSION:
				logEventMission(params);
				break;
			case Common.TRACK_EVENT_GAIN_DIAMOND:
				logEventGainDiamond(params);
				break;
			default:
				break;
			}
		} catch (Exception e) {
			System.out.println("error  tracking sdk");
			e.printStackTrace();
			
		}
	}
	
	/**
	 * Java's split drops trailing empty fields: "3|a|" gives ["3","a"], so check may then fail.
	 */
	public String[] format(String value){
		return value.split(SPLIT_CHAR);
	}
	
	public boolean check(String[]str,int cout){
		if (str!=null&&str.length>=cout) {
			return true;
		}
		return false;
	}
	
}
