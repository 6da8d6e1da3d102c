package com.wa.sdk.social.model;

/**
 * A game-service achievement.
 */
public class WAAchievement {
}
