// Stand-in for ExoPlayer 2's ExoPlaybackException: the error a player reports when its media fails to load.
package com.google.android.exoplayer2;

public final class ExoPlaybackException extends Exception {

    ExoPlaybackException(Exception cause) {
        super(cause);
    }
}
