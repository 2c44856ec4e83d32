// Stand-in for the Facebook Audience Network's Ad (ad service).
package com.facebook.ads;

public interface Ad {
}
