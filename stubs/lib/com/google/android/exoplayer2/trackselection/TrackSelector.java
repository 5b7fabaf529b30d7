// Stand-in for ExoPlayer (com.google.android.exoplayer2), which no registry here serves.
// The track selector type; it selects nothing here.
package com.google.android.exoplayer2.trackselection;

public abstract class TrackSelector {
}
