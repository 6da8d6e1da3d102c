package com.wa.sdk.track.model;

import android.content.Context;

import com.wa.sdk.track.WATrackProxy;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * A tracking event: a default name, value and values for every channel, and the channels it is
 * kept from. No channel gets a name, value or values of its own, so the channel getters answer
 * "none" and each channel uses the defaults.
 */
public class WAEvent {
    private final String defaultEventName;
    private final float defaultValue;
    private final Map<String, Object> defaultEventValues;
    private final Set<String> disabledChannels;

    private WAEvent(Builder builder) {
        this.defaultEventName = builder.defaultEventName;
        this.defaultValue = builder.defaultValue;
        this.defaultEventValues = new HashMap<>(builder.defaultEventValues);
        this.disabledChannels = new HashSet<>(builder.disabledChannels);
    }

    /** Sends this event to the tracking channels (WATrackProxy.trackEvent). */
    public void track(Context context) {
        WATrackProxy.trackEvent(context, this);
    }

    public boolean isChannelEnabled(String channel) {
        return !disabledChannels.contains(channel);
    }

    public String getChannelEventName(String channel) {
        return null;
    }

    public String getDefaultEventName() {
        return defaultEventName;
    }

    public boolean isDefaultEventName(String channel) {
        return getChannelEventName(channel) == null;
    }

    public float getChannelValue(String channel) {
        return 0;
    }

    public float getDefaultValue() {
        return defaultValue;
    }

    public Map<String, Object> getChannelEventValues(String channel) {
        return null;
    }

    public Map<String, Object> getDefaultEventValues() {
        return defaultEventValues;
    }

    public static class Builder {
        private String defaultEventName;
        private float defaultValue;
        private final Map<String, Object> defaultEventValues = new HashMap<>();
        private final Set<String> disabledChannels = new HashSet<>();

        public Builder setDefaultEventName(String eventName) {
            this.defaultEventName = eventName;
            return this;
        }

        public Builder setDefaultValue(float value) {
            this.defaultValue = value;
            return this;
        }

        public Builder addDefaultEventValue(String key, Object value) {
            defaultEventValues.put(key, value);
            return this;
        }

        public Builder setDefaultEventValues(Map<String, Object> values) {
            defaultEventValues.clear();
            if (values != null) {
                defaultEventValues.putAll(values);
            }
            return this;
        }

        /**
         * Keeps the event from the channel (platform name, e.g. "WINGA").
         */
        public Builder disableChannel(String channel) {
            disabledChannels.add(channel);
            return this;
        }

        public WAEvent build() {
            return new WAEvent(this);
        }
    }
}
