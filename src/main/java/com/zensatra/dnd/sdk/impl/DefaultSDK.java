/*
 * Gives each callback it overrides an empty body, so every login, payment, sharing, lifecycle,
 * permission and activity-result call sent to it is accepted and ignored. It works as a do-nothing
 * SDK with no state and no required call order.
 */
package com.zensatra.dnd.sdk.impl;

import android.content.Intent;

import com.zensatra.dnd.sdk.AbstractSdk;

/**
 * Because every method is empty, the params strings and other arguments are never read, and no
 * callback ever reaches Lua from this class.
 */
public class DefaultSDK extends AbstractSdk {
	public DefaultSDK() {

	}

	@Override
	public void activityOnRestart(String params) {

	}

	@Override
	public void init() {

	}

	@Override
	public void doLogin(String params) {

	}

	@Override
	public void showUserCenter(String params) {

	}

	@Override
	public void doLogout(String params) {

	}

	@Override
	public void doPayment(String params) {

	}

	@Override
	public void inviteFriends(String params) {

	}

	@Override
	public void share(String params) {

	}

	@Override
	public void palyerUpgrade(String params) {

	}

	@Override
	public void exitGame(String params) {

	}

	@Override
	public void bindAccount(String params) {

	}

	@Override
	public void selectServer(String params) {

	}

	@Override
	public void trackEvent(String params) {

	}

	@Override
	public void payOk(String params) {

	}

	@Override
	public void showWidget(String params) {

	}

	@Override
	public void hideWidget(String params) {

	}

	@Override
	public void getAreaCode(String params) {

	}

	@Override
	public void activityOnStart(String params) {

	}

	@Override
	public void activityOnStop(String params) {

	}

	@Override
	public void activityOnPause(String params) {

	}

	@Override
	public void activityOnResume(String params) {

	}

	@Override
	public void activityOnDestory(String params) {
	}

	@Override
	public void downloadSuccess(String params) {

	}

	@Override
	public void downloadFail(String params) {

	}

	@Override
	public void giftCode(String params) {

	}

	@Override
	public void findPrice(String params) {

	}

	@Override
	public void shareLink(String params) {

	}

	@Override
	public void sharePic(String params) {

	}

	/**
	 * Permission results are dropped here, so nothing passes them on to a third-party SDK.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {

	}

	/**
	 * Activity results are dropped in the same way, with requestCode and resultCode ignored.
	 */
	@Override
	public void activityOnResult(int requestCode, int resultCode, Intent data) {

	}

	@Override
	public void onSdkBtnClick(String params) {

	}

}
