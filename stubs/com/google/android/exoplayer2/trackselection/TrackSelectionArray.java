// Stand-in for ExoPlayer 2's TrackSelectionArray; only a listener parameter here, never raised.
package com.google.android.exoplayer2.trackselection;

public final class TrackSelectionArray {
}
