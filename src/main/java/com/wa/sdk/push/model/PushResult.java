/*
 * Result model with an integer code, default zero, and an empty item list.
 */
package com.wa.sdk.push.model;

import com.wa.sdk.common.model.WAResult;

import java.util.ArrayList;
import java.util.List;

public class PushResult extends WAResult {
    private int code = 0;
    private List<Object> items = new ArrayList<>();
}
