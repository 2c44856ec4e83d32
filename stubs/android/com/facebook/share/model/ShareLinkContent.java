// Stand-in for the Facebook SDK's ShareLinkContent (share service).
package com.facebook.share.model;

import android.net.Uri;

public class ShareLinkContent {

    private final Uri mContentUrl;

    private ShareLinkContent(Uri contentUrl) {
        mContentUrl = contentUrl;
    }

    public Uri getContentUrl() {
        return mContentUrl;
    }

    /**
     * Unlike the SDK's Builder, this one has no quote setter.
     */
    public static class Builder {
        private Uri mContentUrl;

        public Builder setContentUrl(Uri contentUrl) {
            mContentUrl = contentUrl;
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent(mContentUrl);
        }
    }
}
