/*
 * Base class for the game's platform SDK integrations. The context and activity are static, so
 * setContext on any instance changes them for all instances and for showToast. format and check
 * split and validate the parameter strings. callFun turns a command code into a call to one of the
 * abstract hooks on the UI thread, and setAreaCodeToGame writes the device country and language
 * into the Cocos2d-x key store.
 */
package com.zensatra.dnd.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.zensatra.dnd.sync.Common;

import java.util.Locale;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONException;

public abstract class AbstractSdk {

	/**
	 * String.split takes a regex, so the pipe is wrapped in a character class to match it
	 * literally; a bare "|" would split between every character.
	 */
	public static final String SPLIT_CHAR = "[|]";

	public static final boolean EXIT_GAME_BY_SDK = false; // 是否调用sdk的退出接口
	public static final boolean OPEN_SDK = true; // 是否开启sdk代码

	/**
	 * These are static and shared by every subclass instance and by showToast.
	 */
	public static Context context = null;
	public static Activity activity = null;

	public AbstractSdk() {

	}

	protected void log(String msg) {
		Log.i("DND2_SDK", msg);
	}

	protected void dlog(String msg) {
		if (Common.getDebug()) {
			log(msg);
		}
	}

	public String[] format(String params) {
		// A null params throws NullPointerException. split drops trailing empty fields, so "a|b|"
		// gives two elements, which counts against check.
		return params.split(SPLIT_CHAR);
	}

	/**
	 * Returns true when there are at least count elements, so extra fields pass; for example "1|2"
	 * checked with count 1 returns true.
	 */
	public boolean check(String[] args, int count) {
		if (args == null) {
			return false;
		}
		if (args.length >= count) {
			return true;
		} else {
			return false;
		}
	}

	/***
	 * 设置当前Android activity上下文
	 * 
	 * @param context
	 */
	public void setContext(Context context) {
		AbstractSdk.context = context;
		// The context must be an Activity, otherwise this cast throws ClassCastException.
		activity = (Activity) context;
	}

	// 设置区域码
	@SuppressWarnings("deprecation")
	public void setAreaCodeToGame() {
		// Language always comes from the default locale, while country prefers the SIM's country
		// code.
		Locale curLocale = java.util.Locale.getDefault();
		String country = curLocale.getCountry();
		String language = curLocale.getLanguage();
		TelephonyManager teleManager = null;
		try {
			teleManager = (TelephonyManager) activity
					.getSystemService(Context.TELEPHONY_SERVICE);
			// The SIM code is upper-cased to match the Locale country format. A null code or a
			// null activity throws here, and the catch falls back to the locale's country.
			country = teleManager.getSimCountryIso().toUpperCase();
			Log.d("QUE", "TelephonyManager countryCode = " + country);
			// An empty SIM code, for example when there is no SIM, also falls back to the locale's
			// country.
			if (country == null || country.trim().equals("")) {
				country = curLocale.getCountry();
				Log.d("QUE", "通过SIM卡获取国家码失败 1");
			}
		} catch (Exception e) {
			country = curLocale.getCountry();
			Log.d("QUE", "通过SIM卡获取国家码失败 2");
		}
		// The game reads these two values back under these keys.
		Cocos2dxHelper.setStringForKey("LOCAL_COUNTRY", country);
		Cocos2dxHelper.setStringForKey("LOCAL_LANGUAGE", language);
		Log.d("QUE", "countryCode = " + country);
		Log.d("QUE", "language = " + language);
	}

	public void getAreaCode(String params) {

		Locale curLocale = java.util.Locale.getDefault();

		String country = curLocale.getCountry();
		String language = curLocale.getLanguage();

		String[] list = country.split("-");
		String number = "";
		if (list.length == 2) {
			number = list[1];
		}
	}

	public String getString(int id) {
		// This needs setContext to have been called first; otherwise activity is null and this
		// throws.
		return activity.getString(id);

	}

	public void callFun(final int type, final String params) {
		if (null != activity) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					runFunByType(type, params);
				}
			});
		} else {
			runFunByType(type, params);
		}
	}

	private void runFunByType(final int type, final String params) {
		try {
			// Unknown codes reach default and are ignored. Any exception from a hook is printed
			// and swallowed, so callFun never reports a failure.
			switch (type) {
			case Common.SDK_SHOW_WIDGET:
				showWidget(params);
				break;
			case Common.SDK_AREA_CODE:
				getAreaCode(params);
				break;
			case Common.SDK_HIDE_WIDGET:
				hideWidget(params);
				break;
			case Common.SDK_ACTIVITY_ONPAUSE:
				activityOnPause(params);
				break;
			case Common.SDK_ACTIVITY_ONRESUME:
				activityOnResume(params);
				break;
			case Common.SDK_SHARE:
				share(params);
				break;
			case Common.SDK_GIFT_CODE:
				giftCode(params);
				break;
			case Common.SDK_ACTIVITY_ONSTOP:
				activityOnStop(params);
				break;
			case Common.SDK_ACTIVITY_ONDESTORY:
				activityOnDestory(params);
				break;
			case Common.SDK_EXIT_GAME:
				exitGame(params);
				break;
			case Common.SDK_ACTIVITY_ONRESTART:
				activityOnRestart(params);
				break;
			case Common.SDK_ACTIVITY_ONSTART:
				activityOnStart(params);
				break;
			case Common.SDK_LOGIN:
				doLogin(params);
				if (Common.SDK_LOGIN == type) {
					// In debug mode, after the login hook runs, a long toast marks the build as
					// test mode, but only when an activity is set.
					if (Common.getDebug()) {
						if (activity != null) {
							Toast.makeText(activity, "测试模式(TEST MODE)",
									Toast.LENGTH_LONG).show();
						}
					}
				}
				break;
			case Common.SDK_SELECT_SERVER:
				selectServer(params);
				break;
			case Common.SDK_FIND_PRICE:
				findPrice(params);
				break;
			case Common.SDK_PAY:
				doPayment(params);
				break;
			case Common.SDK_RECEIVE_PRODUCT_SUCCESS:
				receiveProductSuccess(params);
				break;
			case Common.SDK_SHARE_LINK:
				shareLink(params);
				break;
			case Common.SDK_SHARE_PIC:
				sharePic(params);
				break;
			case Common.SDK_INVITE_FRIENDS:
				inviteFriends(params);
				break;
			case Common.SDK_BIND_ACCOUNT:
				bindAccount(params);
				break;
			case Common.SDK_SWITCH_ACCOUNT:
				switchAccount(params);
				break;
			case Common.SDK_LOGOUT:
				doLogout(params);
				break;
			case Common.SDK_SHOW_USER_CENTER:
				showUserCenter(params);
				break;
			case Common.SDK_BTN_CLICK:
				onSdkBtnClick(params);
				break;

			default:

				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public abstract void init(); // 初始化

	public abstract void doPayment(final String params) throws JSONException; // 支付

	public abstract void doLogin(final String params); // 登录

	public abstract void doLogout(final String params); // 登出

	public abstract void selectServer(final String params); // 选择服务器

	public abstract void bindAccount(final String params); // 绑定帐号

	public abstract void palyerUpgrade(final String params); // 升级

	public abstract void share(final String params); // 分享基础

	public abstract void shareLink(final String params); // 分享OG:Link

	public abstract void sharePic(final String params); // 分享图片

	public abstract void showUserCenter(final String params); // 显示用户中心

	public abstract void inviteFriends(final String params); // 显示邀请好友页面

	public abstract void payOk(final String params); // 支付成功

	public abstract void hideWidget(final String params); // 隐藏浮动窗口

	public abstract void showWidget(final String params); // 显示浮动窗口

	public abstract void trackEvent(final String params); // 统计事件

	public abstract void onSdkBtnClick(final String params); // 点击sdk按钮

	public abstract void giftCode(final String params); // 礼品码

	/**
	 * A no-op by default; subclasses override it when they need it.
	 */
	public void receiveProductSuccess(final String params) { // 接受商品成功
	}

	public void switchAccount(final String params) {

	}

	public abstract void exitGame(final String params); // 退出游戏

	public abstract void activityOnResume(final String params);

	public abstract void activityOnPause(final String params);

	public abstract void activityOnStop(final String params);

	public abstract void activityOnDestory(final String params);

	public abstract void activityOnRestart(final String params);

	public abstract void activityOnStart(final String params);

	/**
	 * This takes the Android callback's own arguments directly instead of a parameter string, so
	 * it is not reached through callFun.
	 */
	public abstract void activityOnResult(final int requestCode,
			final int resultCode, final Intent data);

	public abstract void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults);

	public abstract void findPrice(final String params);// 查找价格

	public abstract void downloadSuccess(final String params);// 下载资源完毕

	public abstract void downloadFail(final String params);// 下载资源失败

	/**
	 * Uses the static context; a null context or any other failure is printed and no toast is
	 * shown.
	 */
	public static void showToast(String str) {
		try {
			Toast.makeText(context, str, Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
