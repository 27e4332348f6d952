/*
 * Plays one YouTube video in a full-screen activity, reading the title, description and video link
 * from the launching intent. onCreate inflates the layout, fills the title and description views,
 * hides the description container, locks phones to portrait and starts player initialization with
 * the static API key. The player library then calls back either onInitializationSuccess, which
 * extracts the 11-character video ID from the link and loads it, or onInitializationFailure, which
 * reports the error. setYoutubeApiKey must have been called before the activity starts, because
 * initialize reads the static key at that moment.
 */
package com.garvirio.videoplayer;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.garvirio.videoplayer.customViews.KiamatDoomsdayBoldTextView;
import com.garvirio.videoplayer.customViews.KiamatDoomsdayMediumTextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class YoutubeVideoActivity extends YouTubeBaseActivity implements YouTubePlayer.OnInitializedListener, YouTubePlayer.OnFullscreenListener {


    /**
     * Player handed over in onInitializationSuccess; it stays null until that callback runs.
     */
    private YouTubePlayer ytp;
    private YouTubePlayerView ytpv;
    /**
     * Shared by every instance of this activity, so one setYoutubeApiKey call serves all later
     * launches.
     */
    private static String youtubeApiKey;
    private KiamatDoomsdayBoldTextView txtTitleVideo;
    private KiamatDoomsdayMediumTextView txtDescVideo;
    private RelativeLayout txtDescContainer;

    private KiamatDoomsdayMediumTextView closeVideo;
    private TextView titleMessage;
    private Activity activity;


    /**
     * Start offset for loadVideo, read from the saved state's "pos" key; -1 means no saved
     * position, so playback starts from the beginning.
     */
    private int mCurrentPosition = -1;
    private boolean isNavBarVisible = false;

    /**
     * Masks out the size bits of screenLayout and counts both LARGE and XLARGE as tablets, because
     * XLARGE compares higher.
     */
    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static void setYoutubeApiKey(String youtubeApiKey) {
        YoutubeVideoActivity.youtubeApiKey = youtubeApiKey;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to come before setContentView or the framework throws, and the
        // theme is set before super.onCreate so it applies to the window being built.
        setTheme(android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.youtube_activity_view);


        if (savedInstanceState != null) {
            mCurrentPosition = savedInstanceState.getInt("pos");
        }

        ytpv = findViewById(R.id.youtubeplayer);
        txtTitleVideo = findViewById(R.id.txtTitleVideo);
        txtDescVideo = findViewById(R.id.txtDescVideo);
        txtDescContainer = findViewById(R.id.txtDescContainer);

        // Concatenating with "" turns a missing extra into the text "null", so setText always gets
        // a non-null string.
        String title = "" + getIntent().getStringExtra("title_video");
        String desc = "" + getIntent().getStringExtra("desc_video");

        txtTitleVideo.setText(title);
        txtDescVideo.setText(desc);

        activity = this;
        closeVideo = findViewById(R.id.txtClosePlayer);
        closeVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        txtDescContainer.setVisibility(View.GONE);

        // Only phones are locked to sensor portrait; tablets keep the default orientation
        // handling.
        if (!isTablet(getApplicationContext())) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }

        ytpv.initialize(youtubeApiKey, this);
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {
        if (result.isUserRecoverableError()) {
            // Recoverable errors get the library's own resolution dialog, using request code 1;
            // anything else is only shown as a long toast.
            result.getErrorDialog(this, 1).show();
        } else {
            String errorMessage = String.format("There was an error initializing the YouTubePlayer (%1$s)", result.toString());
            Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
        this.ytp = player;
        if (ytp != null) {
            ytp.setOnFullscreenListener(this);
            String idVideo = getYoutubeVideoId(getIntent().getStringExtra("id_video"));
            // The second loadVideo argument is a start time in milliseconds, so a restored
            // position resumes playback instead of starting over.
            if (mCurrentPosition != -1) {
                ytp.loadVideo(idVideo, mCurrentPosition);
            } else {
                ytp.loadVideo(idVideo);
            }
        }
    }

    @Override
    public void onFullscreen(boolean b) {

    }


    public String getYoutubeVideoId(String youtubeUrl) {
        String video_id = "";
        if (youtubeUrl != null && youtubeUrl.trim().length() > 0 && youtubeUrl.startsWith("http")) {

            String expression = "^.*((youtu.be\\/)|(v\\/)|(\\/u\\/w\\/)|(embed\\/)|(watch\\?))\\??v?=?([^#\\&\\?]*).*";
            CharSequence input = youtubeUrl;
            Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
            Matcher matcher = pattern.matcher(input);
            if (matcher.matches()) {
                String matchedId = matcher.group(7);
                if (matchedId != null && matchedId.length() == 11)
                    video_id = matchedId;

            }
        }
        return video_id;

    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {

    }
}
