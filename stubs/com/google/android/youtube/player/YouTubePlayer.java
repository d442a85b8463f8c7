// Stand-in for the YouTube Android Player API: the player handed to a listener, and the listener
// and provider types the screens use.
package com.google.android.youtube.player;

public interface YouTubePlayer {

    /** Loads the video with this id. */
    void a(String videoId);

    interface Provider {
        void initialize(String developerKey, OnInitializedListener listener);
    }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult error);
    }
}
