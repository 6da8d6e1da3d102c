/*
 * An Open Graph action is a value container whose action type is kept under the "og:type" key of
 * the shared map. The builder writes that key with putString, and getActionType reads it back with
 * getString.
 */
package com.wa.sdk.social.model;

import android.support.annotation.Nullable;

public final class WAShareOpenGraphAction extends WAShareOpenGraphValueContainer<WAShareOpenGraphAction, WAShareOpenGraphAction.Builder> {
    private WAShareOpenGraphAction(WAShareOpenGraphAction.Builder builder) {
        super(builder);
    }

    @Nullable
    public String getActionType() {
        // Null when the key is absent or holds something other than a String.
        return this.getString("og:type");
    }

    public static final class Builder extends WAShareOpenGraphValueContainer.Builder<WAShareOpenGraphAction, WAShareOpenGraphAction.Builder> {
        private static final String ACTION_TYPE_KEY = "og:type";


        public Builder() {
        }

        public WAShareOpenGraphAction.Builder setActionType(String actionType) {
            // A later call, or a putAll holding "og:type", overwrites this value.
            this.putString("og:type", actionType);
            return this;
        }

        public WAShareOpenGraphAction build() {
            return new WAShareOpenGraphAction(this);
        }
    }
}
