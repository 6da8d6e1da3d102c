/*
 * Abstract base for shared content: message, content URI, people IDs, place ID and ref. A nested
 * Builder collects these values, and the protected constructor copies them into final fields.
 * Subclasses pass their own builder to super. The type parameters let each setter return the
 * concrete builder type, so chained calls keep subclass methods available.
 */
package com.wa.sdk.social.model;

import android.net.Uri;
import android.support.annotation.Nullable;

import java.util.Collections;
import java.util.List;

public abstract class WAShareContent<P extends WAShareContent, B extends WAShareContent.Builder> {
    private final Uri contentUri;
    private final String message;
    private final List<String> peopleIds;
    private final String placeId;
    private final String ref;

    /**
     * Values are copied from the builder once, so later builder calls do not change this object;
     * the people ID list wrapper is shared by reference.
     */
    protected WAShareContent(Builder builder) {
        this.message = builder.message;
        this.contentUri = builder.contentUri;
        this.peopleIds = builder.peopleIds;
        this.placeId = builder.placeId;
        this.ref = builder.ref;
    }

    @Nullable
    public String getMessage() {
        return this.message;
    }

    @Nullable
    public Uri getContentUri() {
        return this.contentUri;
    }

    @Nullable

    public List<String> getPeopleIds() {
        return this.peopleIds;
    }

    @Nullable
    public String getPlaceId() {
        return this.placeId;
    }

    @Nullable
    public String getRef() {
        return this.ref;
    }

    /**
     * Holds values until a subclass calls build() and passes this builder to the WAShareContent
     * constructor.
     */
    public abstract static class Builder<P extends WAShareContent, B extends Builder>
            implements WAShareContentBuilder<P, B> {
        private String message;
        private Uri contentUri;
        private List<String> peopleIds;
        private String placeId;
        private String ref;

        public Builder() {
        }

        /**
         * Private, so only code inside WAShareContent can set the message.
         */
        private B setMessage(String message) {
            this.message = message;
            // Unchecked cast; it is correct only when B is the builder's own class, as when a
            // subclass declares Builder extends WAShareContent.Builder<X, Builder>.
            return (B) this;
        }

        public B setContentUri(@Nullable Uri contentUri) {
            this.contentUri = contentUri;
            return (B) this;
        }

        public B setPeopleIds(@Nullable List<String> peopleIds) {
            // Wraps the list in a read-only view, so getPeopleIds callers cannot modify it;
            // changes the caller makes later to the original list still show through.
            this.peopleIds = peopleIds == null ? null : Collections.unmodifiableList(peopleIds);
            return (B) this;
        }

        public B setPlaceId(@Nullable String placeId) {
            this.placeId = placeId;
            return (B) this;
        }

        public B setRef(@Nullable String ref) {
            this.ref = ref;
            return (B) this;
        }
    }
}
