// Stand-in for ExoPlayer (com.google.android.exoplayer2), which no registry here serves.
// The default track selector, only its no-argument constructor; it selects nothing here.
package com.google.android.exoplayer2.trackselection;

public class DefaultTrackSelector extends TrackSelector {
    public DefaultTrackSelector() {
    }
}
