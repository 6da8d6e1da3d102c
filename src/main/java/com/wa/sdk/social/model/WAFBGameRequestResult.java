/*
 * Carries a list of game request entries with a WAResult status. The list starts empty.
 * setRequests replaces it, and addRequests appends to it.
 */
package com.wa.sdk.social.model;

import com.wa.sdk.common.model.WAResult;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Facebook app请求结果
 */
public class WAFBGameRequestResult extends WAResult {

    private List<WAFBGameRequestData> requests = new ArrayList<>();

    /**
     * 获取FaceBook的App请求结果集
     * @return 请求集合
     */
    public List<WAFBGameRequestData> getRequests() {
        return requests;
    }

    /**
     * 设置Facebook App请求结果集
     * @param requests 请求集合
     */
    public void setRequests(List<WAFBGameRequestData> requests) {
        // The stored value may be null; addRequests then creates a fresh list before appending.
        this.requests = requests;
    }

    /**
     * 添加FaceBook的App请求
     * @param requests 待添加的请求
     */
    public void addRequests(Collection<WAFBGameRequestData> requests) {
        // A null or empty collection leaves the current list as it is, even when that list is
        // null.
        if (requests == null || requests.isEmpty()) {
            return;
        }

        if (this.requests == null) {
            this.requests = new ArrayList<>();
        }

        this.requests.addAll(requests);
    }

    @Override
    public String toString() {
        return "GhwAppRequestResult{" +
                "requests=" + requests +
                "} " + super.toString();
    }
}
