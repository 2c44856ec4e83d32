// Stand-in for the Twitter kit's TweetComposer (share service): an intent that hands the link to the system's share sheet.
package com.twitter.sdk.android.tweetcomposer;

import android.content.Context;
import android.content.Intent;

import java.net.URL;

public class TweetComposer {

    public static class Builder {
        private URL mUrl;

        public Builder(Context context) {
        }

        public Builder url(URL url) {
            mUrl = url;
            return this;
        }

        public Intent createIntent() {
            Intent send = new Intent(Intent.ACTION_SEND);
            send.setType("text/plain");
            send.putExtra(Intent.EXTRA_TEXT, mUrl.toString());
            return Intent.createChooser(send, null);
        }
    }
}
