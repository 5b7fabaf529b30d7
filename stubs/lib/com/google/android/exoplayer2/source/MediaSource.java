// Stand-in for ExoPlayer (com.google.android.exoplayer2), which no registry here serves.
// The media source type.
package com.google.android.exoplayer2.source;

public interface MediaSource {
}
