// Stand-in for ExoPlayer 2 (<=2.11 API) MediaSource: a source of media for the stand-in player.
package com.google.android.exoplayer2.source;

import android.content.Context;

public interface MediaSource {

    /** Stand-in plumbing: the duration of one pass in ms, or C.TIME_UNSET when it can't be read. */
    long getPeriodDurationMs(Context context);

    /** Stand-in plumbing: whether the source repeats without end. */
    boolean isLooping();
}
