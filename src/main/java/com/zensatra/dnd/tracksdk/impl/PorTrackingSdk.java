/*
 * Tracking backend that turns pipe-delimited game messages into WA SDK calls. It updates the
 * player's level, server and user id on WACoreProxy and sends named events through WATrackProxy
 * using the static context. Login, level, task, user import, coin, player info, buy item and the
 * extra level-reach code produce events; the remaining hooks accept their message and do nothing.
 * Number and boolean fields are parsed before sending, and any parse or index failure is caught by
 * the dispatching runFunByType, dropping that one event.
 */
package com.zensatra.dnd.tracksdk.impl;

import com.wa.sdk.core.WACoreProxy;
import com.wa.sdk.track.WATrackProxy;
import com.wa.sdk.track.model.WAEvent;
import com.zensatra.dnd.sync.AbstractTrackingSdk;
import com.zensatra.dnd.sync.Common;

public class PorTrackingSdk extends AbstractTrackingSdk {
	
	
	@Override
	public void init(String message) {}
	
	/**
	 * Expects id|role|name|level|isNew, e.g. "5|r|nick|7|true". Level 7 is set, and because the
	 * last field is "true", a user-create event is sent; any other text parses as false.
	 */
	public void logLogin(String message){
		dlog("logLogin params : "+message	);
		String[] data=format(message);
		if (!check(data, 5)) {
			return;
		}
		// A non-numeric id throws here, before setLevel, so the whole login is skipped.
		int loginId=Integer.parseInt(data[0]);
		String loginRole=data[1];
		String playerName=data[2];
		int playerLv=Integer.parseInt(data[3]);
		boolean bIsNewAccount= Boolean.parseBoolean(data[4]);
		
		WACoreProxy.setLevel(playerLv);
		// 注册事件
		if (bIsNewAccount) {
			dlog("logLogin bIsNewAccount");
			WAEvent event = new WAEvent.Builder()
			        .setDefaultEventName("ghw_user_create")
			        .addDefaultEventValue("nickname", playerName)
			        .addDefaultEventValue("registerTime", System.currentTimeMillis())
			        .build();
			WATrackProxy.trackEvent(context, event);
			
		}
		dlog("logLogin end");
	}
	
	
	/**
	 * Expects newLevel|oldLevel|role|accountType. Only newLevel is sent, but oldLevel must still
	 * be an integer or the call throws.
	 */
	public void logLevel(String message){
		dlog("logLevel params : "+message);
		String[] data=format(message);
		if (!check(data, 4)) {
			return ;
		}
		int playerLvUp=Integer.parseInt(data[0]);
		int playerLv=Integer.parseInt(data[1]);
		String loginRole=data[2];
		String accountType=data[3];
		/**
		 * 记录用户的等级升级
		 */
		WACoreProxy.setLevel(playerLvUp);
		WAEvent event = new WAEvent.Builder()
				.setDefaultEventName("ghw_level_achieved")
				.build();
		WATrackProxy.trackEvent(context, event);
		dlog("logLevel end");
	}
	
	/**
	 * 任务
	 */
	
	public void logTask(String message){
		dlog("logTask params = "+message);
		String[] data=format(message);
		if (!check(data,4)) {
			return ;
		}
		String taskId=data[0];
		String taskName=data[1];
		String taskType=data[2];
		String taskStatus=data[3];
		
		// taskStatus is parsed while the event is built, so a non-numeric status throws before
		// anything is tracked.
		WAEvent event = new WAEvent.Builder()
				.setDefaultEventName("ghw_task_update")
				.addDefaultEventValue("taskId", taskId)
				.addDefaultEventValue("taskName", taskName)
				.addDefaultEventValue("taskType", taskType)
				.addDefaultEventValue("taskStatus", Integer.parseInt(taskStatus))
				.build();
		
		WATrackProxy.trackEvent(context, event);
		dlog("logTask end");
	}
	/**
	 * Runs the base switch first, where the extra code falls to default, then handles
	 * TRACK_POR_LEVEL_REACH here. Failures in this part are discarded silently.
	 */
	public void runFunByType(int type, String message) {
		super.runFunByType(type, message);
		try {
			switch(type){
			case Common.TRACK_POR_LEVEL_REACH:
				logPlayerLvReach(message);
				break;
			}
		}catch (Exception e) {
			//ignore
		}
		
	}
	/**
	 * There is no field-count check: "12" yields the event EVENT_PLAYER_REACH_LEVEL_12, and an
	 * empty or non-numeric message throws into runFunByType's catch.
	 */
	public void logPlayerLvReach(String message){
		dlog("logPlayerLvReach params = "+message);
		String[] data=format(message);
		int playerLv=Integer.parseInt(data[0]);
		WAEvent event = new WAEvent.Builder()
		        .setDefaultEventName("EVENT_PLAYER_REACH_LEVEL_"+playerLv)
		        .build();
		WATrackProxy.trackEvent(context, event);
		dlog("logPlayerLvReach playerLv: "+playerLv);
	}
	/**
	 * Expects isTutorial|serverId|playerId with no count check; "true|s1|p9" sets both ids, then
	 * sends isFirstEnter 1.
	 */
	public void logUserImport(String message){
		dlog("logUserImport params = "+message);
		String[] data=format(message);
		boolean isTut= Boolean.parseBoolean(data[0]);
		int isFirstEnter =isTut?1:0;//是否新手教程
		String sendServerId=data[1];
		String playerId=data[2];
		WACoreProxy.setServerId(sendServerId);
		WACoreProxy.setGameUserId(playerId);
		WAEvent event = new WAEvent.Builder()
		        .setDefaultEventName("ghw_user_import")
		        .addDefaultEventValue("isFirstEnter", isFirstEnter)
		        .build();
		        
		WATrackProxy.trackEvent(context, event);
		dlog("logUserImport end ");
	}
	
	public void logCoinChange(String message){
		dlog("logCoinChange params = "+message);
		String[]data=format(message);
		if (!check(data, 4)) {
			return;
		}
		String goldType=data[0];
		int newValue=Integer.parseInt(data[1]);
		int oldValue=Integer.parseInt(data[2]);
		String approach=data[3];
		int amount;
		// A signed change: new 150 and old 200 give amount -50, a spend, with currentAmount 150.
		amount = newValue-oldValue;
		WAEvent event = new WAEvent.Builder()
			    .setDefaultEventName("ghw_gold_update")
			    .addDefaultEventValue("approach", approach)
			    .addDefaultEventValue("goldType", Integer.parseInt(goldType))
			    .addDefaultEventValue("amount", amount)
			    .addDefaultEventValue("currentAmount", newValue)
			    .build();
		WATrackProxy.trackEvent(context, event);
		dlog("logCoinChange end");
	}
	
	/**
	 * 记录用户的vip等级
	 * 
	 */
	public void logPlayerInfoChange(String message){
		dlog("logPlayerInfoChange params = "+message);
		String[]data=format(message);
		// Five fields are required, yet only the fifth, the vip level, is read.
		if (!check(data, 5)) {
			return;
		}
		int vipType=Integer.parseInt(data[4]);
		WAEvent event = new WAEvent.Builder()
				.setDefaultEventName("ghw_user_info_update")
				.addDefaultEventValue("vip", vipType)
				.build();
		WATrackProxy.trackEvent(context, event);
		dlog("logPlayerInfoChange end");
	}
	
	/**
	 * Custom events, purchases, missions, diamonds and the lifecycle hooks are no-ops for this
	 * backend.
	 */
	public void  logEventCustom (String message){
	}
	
	
	public void logBuyItem(String message){
		dlog("logBuyItem params = "+message);
		String[]data=format(message);
		if (!check(data, 3)) {
			return;
		}
		String productId=data[0];
		int itemAmount=Integer.parseInt(data[1]);
		// Price is a float, so "gem|2|4.99" sends itemAmount 2 and price 4.99.
		float price=Float.parseFloat(data[2]);
		
		WAEvent event = new WAEvent.Builder()
		        .setDefaultEventName("ghw_purchase")
		        .addDefaultEventValue("itemName", productId)
		        .addDefaultEventValue("itemAmount", itemAmount)
		        .addDefaultEventValue("price", price)
		        .build();
		WATrackProxy.trackEvent(context, event);
		dlog("logBuyItem end");
	}
	public void logPurchase(String message){
	}
	@Override
	public void logOnActivityResume(String message) {
		
	}

	@Override
	public void logEventMission(String message) {
		
	}

	@Override
	public void logOnActivityPause(String message) {
		
	}

	@Override
	public void logEventGainDiamond(String message) {
		
	}

	@Override
	public void logOnActivityStart(String message) {
		
	}

	@Override
	public void logOnActivityStop(String message) {
		
	}

	@Override
	public void initOnStart() {
		
	}

	

}
