package com.wa.sdk.social.model;

import com.wa.sdk.common.model.WAResult;

/**
 * 请求发送结果
 */
public class WARequestSendResult extends WAResult {
}
