/*
 * Carries achievements with a WAResult status. They are appended in order with addAll and read
 * back by position with getAchievement.
 */
package com.wa.sdk.social.model;

import com.wa.sdk.common.model.WAResult;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class WALoadAchievementResult extends WAResult {
    private List<WAAchievement> achievements = new ArrayList<>();

    public WALoadAchievementResult() {
    }

    public WALoadAchievementResult(int bizCode, String msg) {
        super(bizCode, msg);
    }

    public List<WAAchievement> getAchievements() {
        return achievements;
    }

    public WAAchievement getAchievement(int index) {
        // Only the upper bound is checked: with three achievements, index 3 or more returns null
        // instead of throwing.
        if (index >= achievements.size()) {
            return null;
        }
        return achievements.get(index);
    }

    public void addAll(Collection<WAAchievement> achievements) {
        // A null or empty collection leaves the list unchanged.
        if (achievements == null || achievements.isEmpty()) {
            return;
        }

        this.achievements.addAll(achievements);
    }
}
