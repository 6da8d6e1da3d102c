package com.wa.sdk.push;

/**
 * Push constants: message extra keys, server URL paths, shared-preference names and alert-type
 * flags. Keys and stored names are matched by their string values.
 */
public class WAPushConstants {
	/**
	 * Built from the version, e.g. "WASDK_" + "PUSH3.8.0" gives "WASDK_PUSH3.8.0".
	 */
	public static String TAG = "WASDK_" + WAPushVersion.SDK_VER;



    /** ******************** Push Message Common Params ******************** **/
    public static final String EXTRA_TITLE = "title";							// 标题
    public static final String EXTRA_CONTENT = "content";						// 内容
    public static final String EXTRA_COLLAPSE_KEY = "collapse_key";
    public static final String EXTRA_SEND_TIME = "sent_time";					// 发送时间
    public static final String EXTRA_MESSAGE_ID = "msgId";						// 消息ID
    public static final String EXTRA_CLICK_ACTION = "clickAction";				// 点击行为
    public static final String EXTRA_ACTION_VALUE = "actionValue";				// 点击行为的值
    public static final String EXTRA_LOGO_URL = "logUrl";						// Logo图片
    public static final String EXTRA_ICON = "icon";								// 小图标
    public static final String EXTRA_VIDEO_URL = "videoUrl";					// 视频链接
    public static final String EXTRA_VOICE_URL = "voiceUrl";					// 语音链接
    public static final String EXTRA_ACTION_TYPE = "actionType";				// 点击行为类型
    public static final String EXTRA_FROM = "from";								// 推送来源
    public static final String EXTRA_MESSAGE_TYPE = "messageType";				// 消息类型
    public static final String EXTRA_ALERT_TYPE = "alertType";					// 本地提醒类型
    public static final String EXTRA_SOURCE = "msgSource";						// 消息来源，如WA
    public static final String EXTRA_EXTRA_INFO = "extInfo";					// CP自定义内容


    /** ******************** Access Address *********************/
    public static final int ACTION_TYPE_NEW_APP = 4;
    public static final int ACTION_TYPE_OPEN_APP = 2;
    public static final int ACTION_TYPE_OPEN_SELF = 1;
    public static final int ACTION_TYPE_VERIFY_TOKEN = 3;
    /**
     * Expected value under EXTRA_SOURCE ("msgSource") for messages sent by WA.
     */
    public static final String MESSAGE_SOURCE_WA = "WA";
    // Upload push device token to server
    public static final String URL_REFRESH_PUSH_TOKEN = "/v1/push_message/refresh_token.do";
    // Callback this url after message has been received
    public static final String URL_MESSAGE_RECEIPT = "/v1/push_message/send_receipt.do";
    // Callback this url after message has been clicked
    public static final String URL_NOTIFICATION_OPENED = "/v1/push_message/open_message_confirm.do";
    // Pull messages from server
    public static final String URL_PULL_MESSAGE = "/v1/push_message/client_pull.do";
    public static final String URL_OPEN_FROM_NOTIFICATION = "";


    /** ******************** SP Constants *******************/
    public static final String SP_KEY_TOKEN_REFRESHED = "wa_sdk_token_uploaded";
    /**
     * Key under which the current push device token is saved in the push config preferences.
     */
    public static final String SP_KEY_PUSH_DEVICE_TOKEN = "wa_sdk_push_device_token";
    public static final String WA_SDK_PUSH_SHARED_CONFIG = "wa_sdk_push_config";
    public static final String WA_SDK_PUSH_RECEIVE_RECEIPT_CACHE = "wa_sdk_push_receive_receipt_cache";
    public static final String WA_SDK_PUSH_OPENED_RECEIPT_CACHE = "wa_sdk_push_receive_opened_cache";


    /** ******************** APK Constants *******************/
    public static final String GOOGLE_PLAY_STORE_PACKAGE_NAME = "com.android.vending";
    public static final String ACTION_INTERNAL_NOTIFICATION_OPENED = "com.wa.sdk.push.intent.INTERNAL_NOTIFICATION_OPENED";


    // Notification default settings, binary code
    public static final int ALERT_TYPE_NONE = 0b0000;	// 0
    /**
     * Each flag is a separate bit, so flags combine with |, e.g. SOUND | VIBRATE = 0b0110 = 6. Bit
     * 0b0001 is not assigned.
     */
    public static final int ALERT_TYPE_SOUND = 0b0010;	// 2
    public static final int ALERT_TYPE_VIBRATE = 0b0100;// 4
    public static final int ALERT_TYPE_LIGHTS = 0b1000;	// 8

}
