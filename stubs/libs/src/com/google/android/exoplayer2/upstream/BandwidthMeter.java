// Stand-in for ExoPlayer 2 (<=2.11 API) BandwidthMeter: the type AdaptiveTrackSelection.Factory takes.
package com.google.android.exoplayer2.upstream;

public interface BandwidthMeter {
}
