/*
 * Share content that adds a photo list to the WAShareContent fields. The Builder collects non-null
 * photos in order, and build() copies them into a read-only list held by the content.
 */
package com.wa.sdk.social.model;

import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WASharePhotoContent extends WAShareContent<WASharePhotoContent, WAShareContent.Builder> {
    private final List<WASharePhoto> photos;

    private WASharePhotoContent(Builder builder) {
        super(builder);
        // Read-only copy of the builder's list, so a builder reused after build() leaves this
        // content as it was.
        this.photos = Collections.unmodifiableList(new ArrayList<>(builder.photos));
    }

    @Nullable

    public List<WASharePhoto> getPhotos() {
        // Never null: the list is always set and is empty when no photos were added. Changing it
        // throws UnsupportedOperationException.
        return this.photos;
    }

    public static class Builder extends WAShareContent.Builder<WASharePhotoContent, Builder> {
        private final List<WASharePhoto> photos;

        public Builder() {
            this.photos = new ArrayList<>();
        }

        public Builder addPhoto(@Nullable WASharePhoto photo) {
            // Null photos are skipped, but duplicates are kept: adding the same photo twice lists
            // it twice.
            if (photo != null) {
                this.photos.add(photo);
            }
            return this;
        }

        public Builder addPhotos(@Nullable List<WASharePhoto> photos) {
            if (photos != null) {
                // Each photo goes through addPhoto, so null entries in the list are filtered out;
                // a null list adds nothing.
                for (WASharePhoto photo : photos) {
                    this.addPhoto(photo);
                }
            }
            return this;
        }

        public WASharePhotoContent build() {
            return new WASharePhotoContent(this);
        }


        public Builder setPhotos(@Nullable List<WASharePhoto> photos) {
            // Clears first, so photos added earlier are dropped, and a null or empty argument
            // leaves the builder with no photos.
            this.photos.clear();
            this.addPhotos(photos);
            return this;
        }
    }
}
