// Stand-in for ExoPlayer 2's AdaptiveTrackSelection: the stand-in player has a single audio track, so there is
// nothing to adapt; only its Factory is named by the callers.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;

public final class AdaptiveTrackSelection {

    private AdaptiveTrackSelection() {
    }

    public static final class Factory {

        public Factory(DefaultBandwidthMeter bandwidthMeter) {
        }
    }
}
