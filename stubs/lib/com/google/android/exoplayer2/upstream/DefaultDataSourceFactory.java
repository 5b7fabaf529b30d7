// Stand-in for ExoPlayer (com.google.android.exoplayer2), which no registry here serves.
// The default data source factory, only its (Context, String userAgent) constructor; it reads nothing.
package com.google.android.exoplayer2.upstream;

import android.content.Context;

public final class DefaultDataSourceFactory implements DataSource.Factory {
    private final Context context;
    private final String userAgent;

    public DefaultDataSourceFactory(Context context, String userAgent) {
        this.context = context;
        this.userAgent = userAgent;
    }
}
