package com.wa.sdk.social.model;

import com.wa.sdk.common.model.WAResult;

/**
 * 邀请结果
 */
public class WAInviteResult extends WAResult {
}
