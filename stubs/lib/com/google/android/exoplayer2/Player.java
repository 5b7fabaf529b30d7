// Stand-in for ExoPlayer (com.google.android.exoplayer2), which no registry here serves.
// The player interface, with only the members the app calls. Nothing is decoded or rendered.
package com.google.android.exoplayer2;

public interface Player {
    void setRepeatMode(int repeatMode);

    void setPlayWhenReady(boolean playWhenReady);

    void seekTo(long positionMs);

    void release();
}
