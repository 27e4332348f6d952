package com.google.android.youtube.player;

import android.app.Activity;

/**
 * STAND-IN for the YouTube Android Player API's YouTubeBaseActivity (not served here): the activity
 * base that hosts a {@link YouTubePlayerView}. The stand-in player has no lifecycle of its own.
 */
public class YouTubeBaseActivity extends Activity {
}
