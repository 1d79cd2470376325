// Stand-in for ExoPlayer 2 (<=2.11 API) AdaptiveTrackSelection: only its Factory(BandwidthMeter) is used.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.upstream.BandwidthMeter;

public final class AdaptiveTrackSelection {

    public static final class Factory implements TrackSelection.Factory {

        private final BandwidthMeter bandwidthMeter;

        /**
         * This stub only stores the meter, whereas the library's selections use it to adapt to
         * bandwidth.
         */
        public Factory(BandwidthMeter bandwidthMeter) {
            this.bandwidthMeter = bandwidthMeter;
        }
    }

    private AdaptiveTrackSelection() {
    }
}
