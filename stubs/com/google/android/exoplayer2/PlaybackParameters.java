// Stand-in for ExoPlayer 2's PlaybackParameters (speed and pitch); only a listener parameter here, never raised.
package com.google.android.exoplayer2;

public final class PlaybackParameters {
}
