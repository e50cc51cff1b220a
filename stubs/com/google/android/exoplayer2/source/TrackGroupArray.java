// Stand-in for ExoPlayer 2's TrackGroupArray; only a listener parameter here, never raised.
package com.google.android.exoplayer2.source;

public final class TrackGroupArray {
}
