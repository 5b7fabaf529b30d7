// Stand-in for ExoPlayer (com.google.android.exoplayer2), which no registry here serves.
// A plain player that keeps what it was asked (its media source, repeat mode, play-when-ready, position,
// volume, released) so a test can read it back; nothing is decoded or rendered.
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.TrackSelector;

public class SimpleExoPlayer implements Player {
    private final TrackSelector trackSelector;
    private MediaSource mediaSource;
    private int repeatMode;
    private boolean playWhenReady;
    private long positionMs;
    private float volume = 1f;
    private boolean released;

    SimpleExoPlayer(TrackSelector trackSelector) {
        this.trackSelector = trackSelector;
    }

    /**
     * Only stores the source; nothing loads and no state changes follow.
     */
    public void prepare(MediaSource mediaSource) {
        this.mediaSource = mediaSource;
    }

    @Override
    public void setRepeatMode(int repeatMode) {
        this.repeatMode = repeatMode;
    }

    public int getRepeatMode() {
        return repeatMode;
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public void seekTo(long positionMs) {
        this.positionMs = positionMs;
    }

    /**
     * The last seekTo value, 0 before any; it never advances, as nothing plays.
     */
    public long getCurrentPosition() {
        return positionMs;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public float getVolume() {
        return volume;
    }

    @Override
    public void release() {
        released = true;
    }

    /** Stand-in only: the media source last given to prepare, or null. */
    public MediaSource getMediaSource() {
        return mediaSource;
    }

    /** Stand-in only: whether release was called. */
    public boolean isReleased() {
        return released;
    }
}
