// Stand-in for ExoPlayer 2 (<=2.11 API) DefaultBandwidthMeter: nothing is streamed here, so nothing is measured.
package com.google.android.exoplayer2.upstream;

public final class DefaultBandwidthMeter implements BandwidthMeter {

    public DefaultBandwidthMeter() {
    }
}
