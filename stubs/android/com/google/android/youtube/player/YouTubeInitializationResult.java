// Stand-in for the YouTube player API's YouTubeInitializationResult (a player); the stand-in never fails to start.
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
}
