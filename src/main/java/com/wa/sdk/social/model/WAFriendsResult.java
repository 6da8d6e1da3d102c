/*
 * Carries friend users with a WAResult status. addFriends adds many users and addFriend adds one.
 * Both recreate the list if setFriends left it null.
 */
package com.wa.sdk.social.model;

import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.user.model.WAUser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 查询好友结果
 */

public class WAFriendsResult extends WAResult {

    public WAFriendsResult() {
    }

    /**
     * Passes the business code and message through to WAResult.
     */
    public WAFriendsResult(int bizCode, String msg) {
        super(bizCode, msg);
    }

    private List<WAUser> friends = new ArrayList<>();

    public List<WAUser> getFriends() {
        return friends;
    }

    public void setFriends(List<WAUser> friends) {
        this.friends = friends;
    }

    public void addFriends(Collection<WAUser> users) {
        if (users == null || users.isEmpty()) {
            return;
        }

        // setFriends can leave the field null, so a new list is made before adding.
        if (this.friends == null) {
            this.friends = new ArrayList<>();
        }

        this.friends.addAll(users);
    }

    public void addFriend(WAUser user) {
        // A null user is ignored, but duplicates are not checked: adding the same user twice lists
        // it twice.
        if (user == null) {
            return;
        }

        if (this.friends == null) {
            this.friends = new ArrayList<>();
        }

        this.friends.add(user);
    }

    @Override
    public String toString() {
        return "GhwFriendsResult{" +
                "friends=" + friends +
                "} " + super.toString();
    }
}
