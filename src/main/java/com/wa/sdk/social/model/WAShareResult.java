package com.wa.sdk.social.model;

import com.wa.sdk.common.model.WAResult;

/**
 * 分享结果
 */
public class WAShareResult extends WAResult {
}
