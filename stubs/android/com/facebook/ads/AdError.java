// Stand-in for the Facebook Audience Network's AdError (ad service); the stand-in never fails.
package com.facebook.ads;

public class AdError {
}
