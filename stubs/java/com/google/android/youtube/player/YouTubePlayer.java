package com.google.android.youtube.player;

/**
 * STAND-IN for the YouTube Android Player API's YouTubePlayer (not served here): the calls and
 * listeners the app uses. {@link YouTubePlayerView} gives the implementation.
 */
public interface YouTubePlayer {

    void loadVideo(String videoId);

    void loadVideo(String videoId, int timeMillis);

    void setOnFullscreenListener(OnFullscreenListener listener);

    interface Provider {
    }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }

    interface OnFullscreenListener {
        void onFullscreen(boolean fullscreen);
    }
}
