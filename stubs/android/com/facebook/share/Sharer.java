// Stand-in for the Facebook SDK's Sharer (share service).
package com.facebook.share;

public interface Sharer {
    class Result {
    }
}
