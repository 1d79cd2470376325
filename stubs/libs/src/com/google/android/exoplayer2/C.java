// Stand-in for ExoPlayer 2 (<=2.11 API) C: the constants the app and the stand-in player use.
package com.google.android.exoplayer2;

public final class C {

    /** A duration or position that is not known. */
    public static final long TIME_UNSET = Long.MIN_VALUE + 1;

    public static final int VIDEO_SCALING_MODE_SCALE_TO_FIT = 1;
    public static final int VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING = 2;

    private C() {
    }
}
