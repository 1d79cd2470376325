// Stand-in for ExoPlayer 2 (<=2.11 API) TrackSelection: only its Factory type is used (track choice belongs to renderers).
package com.google.android.exoplayer2.trackselection;

public interface TrackSelection {

    interface Factory {
    }
}
