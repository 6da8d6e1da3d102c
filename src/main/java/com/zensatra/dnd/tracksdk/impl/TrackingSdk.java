/*
 * No-op backend: every hook is empty, and callFun is overridden to return at once, so messages
 * never reach runFunByType or the UI thread.
 */
package com.zensatra.dnd.tracksdk.impl;

import com.zensatra.dnd.sync.AbstractTrackingSdk;

public class TrackingSdk extends AbstractTrackingSdk {
	@Override
	public void init(String message) {
	}

	public void logLogin(String message) {
	}

	public void logLevel(String message) {
	}

	/**
	 * 任务
	 */
	public void logTask(String message) {
	}

	public void logUserImport(String message) {
	}

	public void logCoinChange(String message) {
	}

	public void logPlayerInfoChange(String message) {
	}

	public void logFbTrackEvent(String message) {
	}

	public void logEventCustom(String message) {
	}

	public void logBuyItem(String message) {
	}

	public void logPurchase(String message) {
	}

	public void logOnActivityResume(String message) {
	}

	public void logOnActivityPause(String message) {
	}

	public void logOnActivityStart(String message) {
	}

	public void logOnActivityStop(String message) {
	}

	private void trackEvent(final String[] data) {
	}

	@Override
	public void logEventMission(String message) {
	}

	@Override
	public void logEventGainDiamond(String message) {
	}

	@Override
	public void initOnStart() {
	}

	/**
	 * Replaces the base dispatch, so runFunByType's switch is never entered through this class.
	 */
	public void callFun(final int type, final String params) {

	}
}
