/*
 * Holds groups keyed by their gid in a HashMap, with a WAResult status. A group added under a gid
 * that is already present replaces the earlier entry, so each gid maps to at most one group.
 */
package com.wa.sdk.social.model;

import com.wa.sdk.common.model.WAResult;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * 用来描述通过服务器查询群组的结果
 */
public class WAGroupResult extends WAResult {

    public WAGroupResult() {
    }

    public WAGroupResult (int bizCode, String msg){
        super(bizCode, msg);
    }

    private Map<String, WAGroup> groups = new HashMap<>();

    public Map<String, WAGroup> getGroups() {
        return groups;
    }

    public void setGroups(Map<String, WAGroup> groups) {
        // The add methods write into whatever map is set here.
        this.groups = groups;
    }

    public WAGroup getGroup(String gid) {
        // An unknown gid gives null.
        if ( groups.containsKey(gid) ) {
            return groups.get(gid);
        }

        return null;
    }

    public void addGroups(Collection<WAGroup> groups) {
        if (groups == null || groups.isEmpty()) {
            return;
        }

        for (WAGroup group : groups) {
            // Later groups overwrite earlier ones with the same gid; for example, two groups with
            // gid "7" leave only the second.
            this.groups.put(group.getGid(), group);
        }
    }

    public void addGroup(WAGroup group) {
        if (group == null) {
            return;
        }
        this.groups.put(group.getGid(), group);
    }

    @Override
    public String toString() {
        return "WAGroupResult{" +
                "groups=" + groups +
                "} " + super.toString();
    }
}
