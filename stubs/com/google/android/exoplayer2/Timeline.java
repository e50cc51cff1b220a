// Stand-in for ExoPlayer 2's Timeline; only a listener parameter here, never raised.
package com.google.android.exoplayer2;

public abstract class Timeline {
}
