package com.wa.sdk.social.model;

/**
 * Marks a builder of share content P.
 */
public interface WAShareContentBuilder<P, B> {
}
