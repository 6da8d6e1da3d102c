/*
 * Base class for push-notification back ends. A caller passes an integer command code and a
 * parameter string to callFun, which picks one of five abstract operations and runs it. The work
 * runs on the UI thread once setContext has supplied an Activity, otherwise on the caller's
 * thread. Any exception thrown by a subclass operation is caught and printed, so callers never see
 * a failure.
 */
package com.zensatra.dnd.push;

import android.app.Activity;
import android.content.Context;

import com.zensatra.dnd.sync.Common;

public abstract class AbstractPushSdk {
	protected Context context = null;
	protected Activity activity = null;
	
	public AbstractPushSdk(){
	}
	
	/***
	 * 设置当前Android activity上下文
	 * @param context
	 */
	public void setContext(Context context) {
		this.context = context;
		// The context must be an Activity, otherwise this cast throws ClassCastException.
		activity = (Activity) context;
	}
	

	/***
	 * 调用某个方法，有activity时在UI线程执行
	 * @param type 类型
	 * @param params 某个方法传进来的参数
	 */
	public void callFun(final int type, final String params) {
		// When setContext was never called, activity is null and the operation runs synchronously
		// on the caller's thread.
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

	private void runFunByType(final int type, final String params){
		try {
			// Codes that match no case do nothing and give no error.
			switch (type) {
			case Common.PUSH_BIND_PLAYER:
				bindPlayer(params);
				break;
			case Common.PUSH_REMOVE:
				removeClientPush(params);
				break;
			case Common.PUSH_CLIENT_ADD:
				addClientPush(params);
				break;
			case Common.PUSH_GET_EX_DATA:
				getExPushData(params);
				break;
			case Common.PUSH_CLEAN_EX_DATA:
				cleanExPushData(params);
				break;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	
	public abstract void init(); // 初始化


	/***
	 * 绑定用户
	 * @param params
	 * @throws Exception
	 */
	public abstract void bindPlayer(final String params) throws Exception;

	/***
	 * 获取Notification上带跳转数据的接口，就是Notification上的自定义参数
	 * @param params
	 * @throws Exception
	 */
	public abstract void getExPushData(final String params) throws Exception ;

	/***
	 * 清除Notification上带的跳转数据
	 * @param params
	 * @throws Exception
	 */
	public abstract void cleanExPushData(final String params) throws Exception ;
	
	/***
	 * 添加一个本地消息推送
	 * @param params 
	 * @throws Exception
	 */
	public abstract void addClientPush(final String params) throws Exception ;
	
	
	/***
	 * 移除一个本地推送消息
	 * @param params
	 * @throws Exception
	 */
	public abstract void removeClientPush(final String params) throws Exception;
}
