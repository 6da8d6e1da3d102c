package com.wa.sdk.social.model;

/**
 * A Facebook game request.
 */
public class WAFBGameRequestData {
}
