/*
 * Gathers SDK-wide constants: preference keys, server endpoint paths, channel names, timing
 * limits, and small integer codes for binding, session and first-login states. Nothing is computed
 * at runtime except TAG, which joins the version string from WASdkVersion when this class
 * initializes. Time values are in milliseconds, as the 8 s read timeout comment shows.
 */
package com.wa.sdk.wa;

@SuppressWarnings("unused")
public final class WASdkConstants {
	/**
	 * Evaluates to "WASDK_WINGA3.8.0". It is not final, so it can be reassigned, and later reads
	 * see the new value.
	 */
	public static String TAG = "WASDK_" + WASdkVersion.SDK_VER;
	
	/**
	 * Keys prefixed SP_KEY_ name stored preference entries. This first one lacks the wa_sdk_
	 * prefix the others carry, so it must be matched exactly as written.
	 */
	public static final String SP_KEY_APP_INSTALLED = "app_installed";
	public static final String SP_KEY_IS_BIND_MOBILE = "wa_sdk_is_bind_mobile";
	public static final String SP_KEY_CAMPAIGN_REPORTED = "wa_sdk_campaign_reported";
	public static final String SP_KEY_LOGIN_CACHED_TYPE = "wa_sdk_login_cached_type";

	/** 记录查询渠道重试次数 */
	public static final String SP_KEY_CHANNEL_RETRY_TIME = "wa_sdk_query_channel_retry_time";

	/** 前一次查询渠道时间（毫秒） */
	public static final String SP_KEY_LAST_QUERY_TIME_MILLIS = "wa_sdk_query_channel_last_query_time";

	/** 保存查询渠道返回码 */
	public static final String SP_KEY_CHANNEL_RESPONSE_CODE = "wa_sdk_query_channel_response_code";

	/** 保存查询渠道返回的内容 */
	public static final String SP_KEY_CHANNEL_RESPONSE_DATA = "wa_sdk_query_channel_response_data";
	
	/** 第三方渠道返回的渠道ID前缀，在最后拼接渠道ID */
	public static final String SP_KEY_CPS_DOWNLOAD_URL_PREFIX = "wa_sdk_cps_download_url_";

	/**
	 * 是否有新账号注册场景
	 */
	public static final String SP_KEY_AM_NEW_ACCOUNT_SWITCH = "wa_sdk_am_new_account_switch";

	/**
	 * 是否有换号场景
	 */
	public static final String SP_KEY_AM_CHANGE_ACCOUNT_SWITCH = "wa_sdk_am_change_account_switch";
	
	/** 实名制状态标志位 */
	public static final String SP_KEY_REAL_NAME_STATUS = "wa_sdk_real_name_status";

	/** 用户账号登录是否需要实名制标识位 */
	public static final String SP_KEY_LOGIN_NEED_REAL_NAME = "wa_sdk_login_need_real_name";

	/** 用户账号支付是否需要实名制标识位 */
	public static final String SP_KEY_PAYMENT_NEED_REAL_NAME = "wa_sdk_payment_need_real_name";

	/** 是否上报支付数据标识位 */
	public static final String SP_KEY_PAYMENT_REPORT_FLAG = "wa_sdk_payment_report_flag";

	/** 上次支付信息上传时间 */
	public static final String SP_KEY_PAYMENT_REPORT_TIME = "wa_sdk_payment_report_time";

	/** 缓存游戏配置中的用户协议地址 */
	public static final String SP_KEY_USER_AGREEMENT_URL = "wa_sdk_user_agreement_url";

	/** 是否是测试设备标识位 */
	public static final String SP_KEY_IS_TEST_DEVICE = "wa_sdk_is_test_device";

	/** 是否上传购买上报的日志 */
	public static final String SP_KEY_UPLOAD_PURCHASE_LOG = "wa_sdk_upload_purchase_log";
	
	public static final String WA_CHANNEL_ACCOUNT = "ACCOUNT";
	public static final String WA_CHANNEL_APPSELF = "APPSELF";
	public static final String WA_CHANNEL_GUEST = "GUEST";
		
	/**
	 * Fifteen retries at the interval below add up to 15 × 120000 = 1800000 ms, which is 30
	 * minutes.
	 */
	public static final int WA_SDK_QUERY_CHANNEL_RETRY_TIMES = 15;

	/**
	 * 2 × 60 × 1000 = 120000 ms, which is two minutes.
	 */
	public static final int WA_SDK_QUERY_CHANNEL_RETRY_INTERVAL = 2 * 60 * 1000;

	/** Parcelable传参常量 **/
	public static final String EXTRA_DATA = "wa_sdk_extra_data";
	
	/**
	 * Endpoint constants are paths that begin with a slash and carry their own API version
	 * segment, from v1 to v6, so each endpoint's version is changed here independently of the
	 * others.
	 */
	public final static String URL_TRACKING = "/v3.do";

	public final static int WA_TRACK_POST_READ_TIMEOUT = 8 * 1000; //8s

	public final static String URL_WA_LOGIN_TYPE = "/v3/login_way.do";

	public final static String URL_QUERY_CHANNEL_ID = "/v1/channel.do";

	public final static String URL_ONLINE_PARAMETER = "/v2/config/client.do";

	public final static String URL_PAY_RESULT = "/v2/pay/pay_result.do";

    public final static String URL_CREATE_ACCOUNT = "/v2/new_account.do";

    /**
     * Unlike its neighbours, this path is not final and can be reassigned at runtime.
     */
    public static String URL_BINDING_ACCOUNT = "/v2/binding.do";

    public final static String URL_UNBINDING_ACCOUNT = "/v2/disbind.do";

    public final static String URL_QUERY_BOUND_ACCOUNT = "/v2/bind_list.do";
	public final static String URL_CREATE_ORDER = "/v4/pay/create_order.do";

	/**
	 * This constant is separate from URL_GET_PRODUCTS below, which points at the v3 path. Changing
	 * one leaves the other untouched.
	 */
	public final static String URL_GET_PRODUCTS_V2 = "/v2/pay/products.do";
	public final static String URL_PAY_ORDER_LIST = "/v2/pay/order_list.do";
	public final static String URL_UPDATE_PAY_ORDER = "/v2/pay/clt_status_done.do";

	public final static String URL_GET_PRODUCTS = "/v3/pay/products.do";

	public final static String URL_PURCHASE_LOG = "/v1/client_purchase_log.do";

	public final static String URL_CREATE_INVITE = "/v2/create_invite.do";
	public final static String URL_INVITE_EVENT_REWARD = "/v2/invite_reward.do";
	public final static String URL_INVITE_INSTALL_REWARD = "/v2/invite_install.do";

	//账号系统接口
	public final static String URL_WA_LOGIN = "/v6/init.do";
	public final static String URL_REFRESH_WA_TOKEN = "/v3/refresh_token.do";
	public final static String URL_QUERY_WA_USER_ID = "/v2/user_list.do";
	
    public final static String URL_LOGIN = "/v1/sign_in.do";

    public final static String URL_REGISTER = "/v1/sign_up.do";

    public final static String URL_FAST_LOGIN = "/v1/fast_sign_in.do";

    public final static String URL_VALIDATE_CODE = "/v1/validate_code.do";
    
    public final static String URL_SEND_VALIDATE_CODE = "/v1/send_validate_code.do";

    public final static String URL_UPDATE_PWD = "/v1/update_pwd.do";

    public final static String URL_REAL_NAME_AUTH = "/v1/real_name_authentication.do";

    public final static String URL_BIND_MOBILE = "/v1/bind_mobile.do";

    public final static String URL_INSTALL_REPORT = "/v2/event/install/first_launch.do";

    public final static String URL_CRASH_REPORT = "/v1/crash_report.do";
	
	/**
	 * Local and online policy entries use distinct keys. The online ones add an online_ prefix to
	 * the same base names, and each pair has a matching _time key.
	 */
	public static final String LOCAL_PRIVACY_AND_COOKIE_POLICY = "privacy_and_cookie_policy";
	
	public static final String LOCAL_PRIVACY_AND_COOKIE_POLICY_TIME = "privacy_and_cookie_policy_time";
	
	public static final String PRIVACY_AND_COOKIE_POLICY = "online_privacy_and_cookie_policy";
	
	public static final String PRIVACY_AND_COOKIE_POLICY_TIME = "online_privacy_and_cookie_policy_time";
	
	public static final String AGREE_PRIVACY_AND_COOKIE_POLICY_TIME = "agree_privacy_and_cookie_policy_time";
	
	//Meta name
	public static final String META_KEY_TRACK_BASE_URL = "com.wa.sdk.track.BASE_URL";

	/* 埋点策略 */
	public static final String WA_SDK_TRACK_SHARED_CONFIG = "wa_sdk_track_config";
	public static final String SP_KEY_WA_TRACK_HEARTBEAT_TIME = "wa_sdk_track_heartbeat_time";
	/**
	 * 1000 × 90 = 90000 ms, which is ninety seconds.
	 */
	public static final int WA_SDK_TRACK_HEARTBEAT_INTERVAL = 1000 * 90;
	/**
	 * Three heartbeat intervals: 3 × 90000 = 270000 ms, which is four and a half minutes. It
	 * follows WA_SDK_TRACK_HEARTBEAT_INTERVAL automatically if that changes.
	 */
	public static final int WA_SDK_TRACK_HEARTBEAT_POST_TIMEOUT = 3 * WA_SDK_TRACK_HEARTBEAT_INTERVAL;

	/**
	 * Binary codes: 0 means no and 1 means yes, matching FIRST_LOGIN_NO and FIRST_LOGIN_YES below.
	 */
	public static final int BIND_PHONE_NO = 0;
	public static final int BIND_PHONE_YES = 1;

	/**
	 * Session event codes 0, 1 and 2 stand for start, end and heartbeat.
	 */
	public static final int SESSION_TYPE_START = 0;
	public static final int SESSION_TYPE_END = 1;
	public static final int SESSION_TYPE_HEARTBEAT = 2;

	public static final int FIRST_LOGIN_NO = 0;
	public static final int FIRST_LOGIN_YES = 1;
}
