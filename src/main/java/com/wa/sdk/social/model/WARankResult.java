package com.wa.sdk.social.model;

import com.wa.sdk.common.model.WAResult;

/**
 * 排行榜结果
 */
public class WARankResult extends WAResult {
}
