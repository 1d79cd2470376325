/*
 * Builds one player in onCreate from the intent extras, attaches it to the layout's view, prepares
 * the stream, then seeks and starts playing. The close button and the back key share closeVideo,
 * which reads the player's position before finishing. The player field is shared by every method:
 * onPause only stops playback, while onDestroy releases it.
 */
package me.mibenia.destinationservices.Viewers;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

import me.mibenia.destinationservices.R;

/**
 * Plays the video at the "url" extra full screen, continuing from "seek_to" (ms). Closing returns
 * the position reached as the "seek_to" long, so the caller's inline player resumes from there.
 */
public class FullScreenVideo extends AppCompatActivity {

    private SimpleExoPlayer player;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_screen_video);

        String url = null;
        long seekTo = 0;
        // A missing duration stays 0, which turns the restart check below off; with duration 5000,
        // a seekTo of 5000 becomes 0, while 4000 resumes at 4000.
        long duration = 0;
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            url = extras.getString("url");
            seekTo = extras.getLong("seek_to", 0L);
            duration = extras.getLong("duration", 0L);
        }

        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        DefaultTrackSelector trackSelector = new DefaultTrackSelector(new AdaptiveTrackSelection.Factory(bandwidthMeter));
        player = ExoPlayerFactory.newSimpleInstance(this, trackSelector);

        PlayerView playerView = findViewById(R.id.playerView);
        playerView.setPlayer(player);
        playerView.setKeepScreenOn(true);
        playerView.setShutterBackgroundColor(Color.BLACK);

        ImageButton closeButton = findViewById(R.id.closeVideo);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeVideo();
            }
        });

        // The data source sends the package name as its user agent.
        MediaSource videoSource = new ExtractorMediaSource.Factory(new DefaultDataSourceFactory(this, getPackageName()))
                .createMediaSource(Uri.parse(url));
        player.prepare(videoSource);
        // A video the inline player had played to its end starts again from the beginning.
        if (duration > 0 && seekTo >= duration) {
            seekTo = 0;
        }
        // Seeking comes after prepare so that it applies to the source just loaded.
        player.seekTo(seekTo);
        player.setPlayWhenReady(true);
    }

    private void closeVideo() {
        Intent intent = new Intent();
        // The position, in milliseconds, is read before finish so it reflects where playback
        // stopped.
        intent.putExtra("seek_to", player.getCurrentPosition());
        setResult(RESULT_OK, intent);
        finish();
        // Called right after finish so the fade replaces the default exit animation.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public void onBackPressed() {
        // Skips the default back handling so the result with the position is always set before the
        // screen closes.
        closeVideo();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only pauses, keeping the player prepared and its position, so playback can resume;
        // release happens in onDestroy.
        player.setPlayWhenReady(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        player.release();
    }
}
