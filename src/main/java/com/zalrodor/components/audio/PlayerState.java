/*
 * States a player can report, from preparing through playback to stopping or completion.
 */
package com.zalrodor.components.audio;

public enum PlayerState {
    PREPARING,
    PLAYING,
    PAUSED,
    RESUMED,
    STOPPED,
    COMPLETED

}
