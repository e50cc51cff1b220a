// Stand-in for ExoPlayer 2's DefaultTrackSelector: the stand-in player has a single audio track to select.
package com.google.android.exoplayer2.trackselection;

public class DefaultTrackSelector {

    public DefaultTrackSelector(AdaptiveTrackSelection.Factory adaptiveTrackSelectionFactory) {
    }
}
