/*
 * Collects graph objects with a WAResult status, in a list that starts empty and can be replaced
 * with setObjects or appended to with addObjects.
 */
package com.wa.sdk.social.model;

import com.wa.sdk.common.model.WAResult;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 用来描述通过Graph接口请求的结果
 */
public class WAFBGraphObjectResult extends WAResult {

    public List<WAFBGraphObject> getObjects() {
        return objects;
    }

    public void setObjects(List<WAFBGraphObject> objects) {
        this.objects = objects;
    }

    private List<WAFBGraphObject> objects = new ArrayList<>();

    public void addObjects(Collection<WAFBGraphObject> objects) {
        // A null or empty collection is ignored and the list is left untouched.
        if (objects == null || objects.isEmpty()) {
            return;
        }
        this.objects.addAll(objects);
    }

    @Override
    public String toString() {
        return "WAFBGraphObjectResult{" +
                "objects=" + objects +
                "} " + super.toString();
    }
}
