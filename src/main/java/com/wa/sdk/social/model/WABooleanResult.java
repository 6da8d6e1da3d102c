/*
 * Carries named boolean flags alongside the status code and message inherited from WAResult. Flags
 * live in a HashMap: addData stores one flag, addDatas merges a whole map, and getData reads a
 * flag back, giving false when the key is absent.
 */
package com.wa.sdk.social.model;

import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.StringUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 封装Boolean值结果
 */
public class WABooleanResult extends WAResult {
    private Map<String, Boolean> dataMap = new HashMap<>();

    public WABooleanResult() {
    }

    public WABooleanResult(int bizCode, String msg) {
        super(bizCode, msg);
    }

    public void addData(String key, boolean data) {
        if (StringUtil.isEmpty(key)) {
            return;
        }
        dataMap.put(key, data);
    }

    public void addDatas(Map<String, Boolean> datas) {
        if (datas == null || datas.isEmpty()) {
            return;
        }

        dataMap.putAll(datas);
    }

    public Map<String, Boolean> getDatas() {
        // Returns the live map, so a caller's changes to it change this result.
        return dataMap;
    }

    public boolean getData(String key) {
        // A missing key and a stored false both give false.
        if (dataMap.containsKey(key)) {
            return dataMap.get(key);
        }
        return false;
    }

    @Override
    public String toString() {
        return "WABooleanResult{" +
                "dataMap=" + dataMap +
                "} " + super.toString();
    }
}
