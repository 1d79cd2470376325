// Stand-in for ExoPlayer 2 (<=2.11 API) SimpleExoPlayer: keeps player state (media source, play-when-ready,
// position on the system clock, duration, volume, repeat mode, playback state, listeners); decoding and
// drawing video is a renderer and is not done here.
package com.google.android.exoplayer2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.TrackSelector;

import java.util.concurrent.CopyOnWriteArraySet;

public class SimpleExoPlayer implements Player {

    private final Context context;
    private final TrackSelector trackSelector;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final CopyOnWriteArraySet<EventListener> listeners = new CopyOnWriteArraySet<>();
    /**
     * The end of playback is a timer here: this check fires on the main looper when the clock
     * position should reach the duration, whereas in the library the renderers signal the end of
     * the media.
     */
    private final Runnable endCheck = new Runnable() {
        @Override
        public void run() {
            if (isAdvancing() && getCurrentPosition() >= durationMs) {
                rebase();
                setState(STATE_ENDED);
            }
        }
    };

    private MediaSource mediaSource;
    private int state = STATE_IDLE;
    private boolean playWhenReady;
    private int repeatMode = REPEAT_MODE_OFF;
    private float volume = 1f;
    private int videoScalingMode = C.VIDEO_SCALING_MODE_SCALE_TO_FIT;
    private long durationMs = C.TIME_UNSET;
    /** Position at {@link #clockBaseMs}; while playing, the position advances with the clock from there. */
    private long basePositionMs;
    private long clockBaseMs;

    SimpleExoPlayer(Context context, TrackSelector trackSelector) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.trackSelector = trackSelector;
    }

    /** Buffering until the source's duration is read (posted to the main thread), then ready. */
    public void prepare(final MediaSource source) {
        handler.removeCallbacksAndMessages(null);
        mediaSource = source;
        durationMs = C.TIME_UNSET;
        basePositionMs = 0;
        clockBaseMs = SystemClock.elapsedRealtime();
        setState(STATE_BUFFERING);
        // The duration is read on the main thread in this posted runnable, whereas ExoPlayer loads
        // media on its own playback thread; a post left over from an earlier prepare is dropped.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (mediaSource != source) return;
                durationMs = source.getPeriodDurationMs(context);
                clockBaseMs = SystemClock.elapsedRealtime();
                setState(STATE_READY);
                scheduleEnd();
            }
        });
    }

    public void setVideoScalingMode(int videoScalingMode) {
        this.videoScalingMode = videoScalingMode;
    }

    public int getVideoScalingMode() {
        return videoScalingMode;
    }

    public void setVolume(float volume) {
        this.volume = Math.max(0f, Math.min(1f, volume));
    }

    public float getVolume() {
        return volume;
    }

    @Override
    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(EventListener listener) {
        listeners.remove(listener);
    }

    @Override
    public int getPlaybackState() {
        return state;
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) return;
        rebase();
        this.playWhenReady = playWhenReady;
        for (EventListener listener : listeners) listener.onPlayerStateChanged(playWhenReady, state);
        scheduleEnd();
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public void setRepeatMode(int repeatMode) {
        rebase();
        this.repeatMode = repeatMode;
        scheduleEnd();
    }

    @Override
    public int getRepeatMode() {
        return repeatMode;
    }

    @Override
    public void seekTo(long positionMs) {
        basePositionMs = Math.max(0, durationMs != C.TIME_UNSET ? Math.min(positionMs, durationMs) : positionMs);
        clockBaseMs = SystemClock.elapsedRealtime();
        if (state == STATE_ENDED) setState(STATE_READY);
        scheduleEnd();
    }

    @Override
    public long getCurrentPosition() {
        // The position comes from the system clock, not from rendered media: a base of 2000, 1500
        // ms played and a duration of 3000 give 500 when looping, or 3000 otherwise.
        long position = basePositionMs + (isAdvancing() ? SystemClock.elapsedRealtime() - clockBaseMs : 0);
        if (durationMs != C.TIME_UNSET && durationMs > 0) {
            position = isLooping() ? position % durationMs : Math.min(position, durationMs);
        }
        return position;
    }

    @Override
    public long getDuration() {
        return durationMs;
    }

    @Override
    public void release() {
        handler.removeCallbacksAndMessages(null);
        listeners.clear();
        mediaSource = null;
        playWhenReady = false;
        state = STATE_IDLE;
    }

    private boolean isAdvancing() {
        return state == STATE_READY && playWhenReady;
    }

    private boolean isLooping() {
        return repeatMode != REPEAT_MODE_OFF || (mediaSource != null && mediaSource.isLooping());
    }

    private void rebase() {
        basePositionMs = getCurrentPosition();
        clockBaseMs = SystemClock.elapsedRealtime();
    }

    private void setState(int newState) {
        if (state == newState) return;
        state = newState;
        for (EventListener listener : listeners) listener.onPlayerStateChanged(playWhenReady, state);
    }

    /** Without looping, playback of a source with a known duration ends when the position reaches it. */
    private void scheduleEnd() {
        handler.removeCallbacks(endCheck);
        if (isAdvancing() && durationMs != C.TIME_UNSET && !isLooping()) {
            handler.postDelayed(endCheck, Math.max(0, durationMs - getCurrentPosition()));
        }
    }
}
