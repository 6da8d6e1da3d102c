package com.wa.sdk.social.model;

import com.wa.sdk.common.model.WAResult;

/**
 * 礼物请求结果
 */
public class WAGiftingResult extends WAResult {
}
