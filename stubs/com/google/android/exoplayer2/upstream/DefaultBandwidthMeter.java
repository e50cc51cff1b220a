// Stand-in for ExoPlayer 2's DefaultBandwidthMeter: nothing adapts to bandwidth in the stand-in player.
package com.google.android.exoplayer2.upstream;

public final class DefaultBandwidthMeter {
}
