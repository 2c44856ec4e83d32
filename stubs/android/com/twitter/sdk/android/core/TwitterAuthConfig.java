// Stand-in for the Twitter kit's TwitterAuthConfig (sign-in service): the keys go nowhere.
package com.twitter.sdk.android.core;

public class TwitterAuthConfig {

    public TwitterAuthConfig(String consumerKey, String consumerSecret) {
    }
}
