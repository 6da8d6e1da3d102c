package com.wa.sdk.social.model;

/**
 * A Facebook graph object.
 */
public class WAFBGraphObject {
}
