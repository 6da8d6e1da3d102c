package com.wa.sdk.social.model;

import android.net.Uri;
import android.os.Parcel;
import android.support.annotation.Nullable;

public class WAShareVideo {

	private final Uri localUri;

	/**
	 * The uri is taken from the builder once; null is allowed.
	 */
	private WAShareVideo(Builder builder) {
		this.localUri = builder.localUri;
	}

	/**
	 * Gets the local url for the video.
	 *
	 * @return the local url
	 */
	@Nullable
	public Uri getLocalUri() {
		return this.localUri;
	}

	public void writeToParcel(Parcel out, int flags) {
		// Only the uri is written, with flags 0, so a reader must read back exactly one
		// Parcelable.
		out.writeParcelable(this.localUri, 0);
	}

	public int describeContents() {
		// 0 marks the written content as holding no file descriptors.
		return 0;
	}

	/**
	 * A Builder class to construct instances of the WAShareVideo.
	 */
	public static final class Builder implements WAShareContentBuilder<WAShareVideo, Builder> {
		private Uri localUri;


		public Builder() {
		}

		/**
		 * Sets the local url for the video.
		 *
		 * @param localUri
		 * 		The local video url. Null by default.
		 * @return The builder.
		 */
		public Builder setLocalUri(@Nullable Uri localUri) {
			this.localUri = localUri;
			return this;
		}

		/**
		 * Builds the share content.
		 *
		 * @return The share content to be shared.
		 */
		public WAShareVideo build() {
			return new WAShareVideo(this);
		}
	}
}
