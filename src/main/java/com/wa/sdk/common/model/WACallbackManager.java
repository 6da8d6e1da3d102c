package com.wa.sdk.common.model;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps one WACallbackManagerImpl.Callback per request code; WACommonProxy.onActivityResult hands
 * each activity result to the callback registered for its code.
 */
public class WACallbackManager {

    private static final WACallbackManager INSTANCE = new WACallbackManager();

    private final Map<Integer, WACallbackManagerImpl.Callback> callbacks = new HashMap<>();

    private WACallbackManager() {
    }

    public static WACallbackManager getInstance() {
        return INSTANCE;
    }

    /** Registers callback for requestCode, replacing any callback registered earlier for it. */
    public synchronized void registerCallbackImpl(int requestCode, WACallbackManagerImpl.Callback callback) {
        callbacks.put(requestCode, callback);
    }

    /** Returns false when no callback is registered for requestCode, else the callback's answer. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        WACallbackManagerImpl.Callback callback;
        synchronized (this) {
            callback = callbacks.get(requestCode);
        }
        return callback != null && callback.onActivityResult(resultCode, data);
    }
}
