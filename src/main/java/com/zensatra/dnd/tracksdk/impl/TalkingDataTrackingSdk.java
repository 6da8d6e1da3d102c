/*
 * Tracking backend that forwards game messages to TalkingData's game analytics. initOnStart must
 * run first, since it initialises TalkingDataGA with the static activity and an app id from
 * resources. logLogin then creates the account object stored in player, which logLevel updates.
 * Purchases, custom events, missions, rewards and resume/pause go straight to TalkingData's static
 * APIs; the other hooks are empty.
 */
package com.zensatra.dnd.tracksdk.impl;

import com.proficientcity.bombyou.R;
import com.tendcloud.tenddata.TDGAAccount;
import com.tendcloud.tenddata.TDGAMission;
import com.tendcloud.tenddata.TDGAVirtualCurrency;
import com.tendcloud.tenddata.TalkingDataGA;
import com.zensatra.dnd.sync.AbstractTrackingSdk;
import com.zensatra.dnd.sync.Common;

import java.util.HashMap;
import java.util.Map;

public class TalkingDataTrackingSdk extends AbstractTrackingSdk {

	/**
	 * Null until logLogin succeeds; calling logLevel before that does nothing.
	 */
	private TDGAAccount player = null;

	@Override
	public void init(String message) {
	}

	public void logLogin(String message) {
		dlog("logLogin");
		String[] data = format(message);
		if (!check(data, 4))
			return;
		String loginId = data[0];
		String loginRole = data[1];
		String name = data[2];
		int playerLv = Integer.parseInt(data[3]);
		player = TDGAAccount.setAccount(loginId);
		player.setGameServer(loginRole);
		player.setAccountName(name);
		player.setLevel(playerLv);
		player.setAccountType(TDGAAccount.AccountType.REGISTERED);
	}

	@Override
	public void logUserImport(String message) {
	}

	@Override
	public void logCoinChange(String message) {
	}

	@Override
	public void logPlayerInfoChange(String message) {
	}

	public void logPurchase(String message) {
		String[] data = format(message);
		if (!check(data, 6))
			return;
		String orderId = data[0];
		String productId = data[1];
		float price = Float.parseFloat(data[2]);
		String currencyType = data[3];
		int virtualCurrencyAmount = Integer.parseInt(data[4]);
		String paymentType = data[5];
		// The request and its success are reported back to back for the same orderId, so each
		// message counts as a completed charge.
		TDGAVirtualCurrency.onChargeRequest(orderId, productId, price, currencyType,
				virtualCurrencyAmount, paymentType);
		TDGAVirtualCurrency.onChargeSuccess(orderId);
	}

	public void logLevel(String message) {
		String[] data = format(message);
		if (!check(data, 1))
			return;
		int intLevel = Integer.parseInt(data[0]);
		if (player != null) {
			player.setLevel(intLevel);
		}
	}

	/**
	 * Fields are eventId|stringPairs|intPairs, with pairs joined by '#': "win|mode#pvp|score#30"
	 * gives {mode="pvp", score=30}. A trailing key without a value is skipped, a pair string
	 * without '#' adds nothing, and int pairs overwrite string pairs that have the same key.
	 */
	public void logEventCustom(String message) {
		String[] data = format(message);
		if (!check(data, 3))
			return;
		String eventId = data[0];
		String stringPairs = data[1];
		String intPairs = data[2];
		dlog("logEventCustom " + eventId);
		Map<String, Object> map = new HashMap<String, Object>();
		if (stringPairs.contains("#")) {
			String arr[] = stringPairs.split("[#]");
			int length = arr.length;
			for (int i = 0; i < length; i += 2) {
				if (i + 1 >= length) {
					break;
				}
				map.put(arr[i], arr[i + 1]);
			}
		}
		if (intPairs.contains("#")) {
			String arr[] = intPairs.split("[#]");
			int length = arr.length;
			for (int i = 0; i < length; i += 2) {
				if (i + 1 >= length) {
					break;
				}
				map.put(arr[i], Integer.parseInt(arr[i + 1]));
			}
		}
		TalkingDataGA.onEvent(eventId, map);
	}

	public void logBuyItem(String message) {
	}

	public void logOnActivityResume(String message) {
		TalkingDataGA.onResume(activity);
	}

	public void logOnActivityPause(String message) {
		TalkingDataGA.onPause(activity);
	}

	/**
	 * Expects id|status[|reason]. Status 0 begins, 1 completes and 2 fails with the reason, which
	 * defaults to empty; other statuses are ignored.
	 */
	public void logEventMission(String message) {
		String[] data = format(message);
		if (!check(data, 2))
			return;
		String id = data[0];
		int status = Integer.parseInt(data[1]);
		String reason = "";
		if (data.length >= 3) {
			reason = data[2];
		}
		if (status == Common.MISSION_BEGIN) {
			TDGAMission.onBegin(id);
		} else if (status == Common.MISSION_SUCCESS) {
			TDGAMission.onCompleted(id);
		} else if (status == Common.MISSION_FAIL) {
			TDGAMission.onFailed(id, reason);
		}
	}

	public void logEventGainDiamond(String message) {
		String[] data = format(message);
		if (!check(data, 2))
			return;
		String goodId = data[0];
		int num = Integer.parseInt(data[1]);
		// The argument order is amount then item id, the reverse of the message.
		TDGAVirtualCurrency.onReward(num, goodId);
	}

	@Override
	public void logOnActivityStart(String message) {

	}

	@Override
	public void logOnActivityStop(String message) {

	}

	@Override
	public void initOnStart() {

		// Requires setContext first, because both getString and getPackageName read the static
		// activity.
		TalkingDataGA.init(activity, getString(R.string.talkingdata_app_id),
				activity.getPackageName());

	}

	@Override
	public void logTask(String message) {
	}
}
