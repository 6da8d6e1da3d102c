/*
 * Describes a link share, built through its nested Builder. The Builder collects an optional title
 * and description on top of the common share fields kept by WAShareContent. build() hands the
 * Builder to the private constructor, which copies those values into final fields.
 */
package com.wa.sdk.social.model;

import android.support.annotation.Nullable;

/**
 * A link to share, with an optional title and description.
 */
public final class WAShareLinkContent extends WAShareContent<WAShareLinkContent, WAShareLinkContent.Builder> {
    private final String contentTitle;
    private final String contentDescription;

    /**
     * Private, so Builder.build is the only way to create one. super(builder) runs first and lets
     * WAShareContent take its own fields from the same builder.
     */
    private WAShareLinkContent(Builder builder) {
        super(builder);
        this.contentTitle = builder.contentTitle;
        this.contentDescription = builder.contentDescription;
    }

    @Nullable
    public String getContentTitle() {
        return contentTitle;
    }

    @Nullable
    public String getContentDescription() {
        return contentDescription;
    }

    public static final class Builder extends WAShareContent.Builder<WAShareLinkContent, Builder> {
        private String contentTitle;
        private String contentDescription;

        public Builder() {
        }

        public Builder setContentTitle(@Nullable String contentTitle) {
            this.contentTitle = contentTitle;
            return this;
        }

        public Builder setContentDescription(@Nullable String contentDescription) {
            this.contentDescription = contentDescription;
            return this;
        }

        /**
         * Each call makes a new object from the builder's current values. Changing the builder
         * afterwards does not alter title or description of objects already built.
         */
        public WAShareLinkContent build() {
            return new WAShareLinkContent(this);
        }
    }
}
