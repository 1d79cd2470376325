// Stand-in for ExoPlayer 2 (<=2.11 API) LoopingMediaSource: repeats its child source without end.
package com.google.android.exoplayer2.source;

import android.content.Context;

public final class LoopingMediaSource implements MediaSource {

    private final MediaSource childSource;

    public LoopingMediaSource(MediaSource childSource) {
        this.childSource = childSource;
    }

    @Override
    public long getPeriodDurationMs(Context context) {
        return childSource.getPeriodDurationMs(context);
    }

    @Override
    public boolean isLooping() {
        return true;
    }
}
