// Stand-in for ExoPlayer 2's DefaultExtractorsFactory. The stand-in knows one container (RIFF/WAVE, anything
// else counts as a 128 kbit/s stream); ExtractorMediaSource reads it, so this factory carries nothing.
package com.google.android.exoplayer2.extractor;

public final class DefaultExtractorsFactory {
}
