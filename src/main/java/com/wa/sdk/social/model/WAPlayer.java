package com.wa.sdk.social.model;

/**
 * A game-service player.
 */
public class WAPlayer {
}
