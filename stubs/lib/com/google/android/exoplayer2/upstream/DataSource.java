// Stand-in for ExoPlayer (com.google.android.exoplayer2), which no registry here serves.
// The data source type and its Factory type; nothing is read here.
package com.google.android.exoplayer2.upstream;

public interface DataSource {
    interface Factory {
    }
}
