/*
 * Prepares playback of a post's cached video file and hands the player to the UI. Without media or
 * a video file name, it only hides the progress view. Otherwise it builds a player on a local-file
 * source, prepares it paused at the start, registers it with the fragment, and mutes it if the
 * settings ask. It then posts ShowPlayerRunnable so the view work happens on the UI thread.
 */
package hr.norteren.reader;

import android.content.Context;
import android.net.Uri;
import android.view.View;

import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

import hr.norteren.AppSettings;
import hr.norteren.Post;
import hr.norteren.media.PostContent;

import java.io.File;

final class VideoPreparer implements Runnable {
    final PostViewHolder holder;
    final Post post;
    final View progressBar;
    final PlayerView playerView;

    @Override
    public final void run() {
        PostContent content = this.post.getMedia();
        String fileName = content != null ? content.getVideoFileName() : null;

        if (fileName == null) {
            this.progressBar.post(new HideViewRunnable(this));
            return;
        }
        Context context = this.holder.getView().getContext();
        SimpleExoPlayer player = ExoPlayerFactory.newSimpleInstance(context, new DefaultTrackSelector());
        // Plain concatenation: any path separator must already end cacheDir or start the file
        // name.
        String videoPath = AppSettings.getInstance().cacheDir + fileName;

        MediaSource mediaSource = new ExtractorMediaSource.Factory(new DefaultDataSourceFactory(this.holder.getView().getContext(), "ro")).createMediaSource(Uri.fromFile(new File(videoPath)));
        player.prepare(mediaSource);
        // Repeat mode 2, not playing, and at position 0, so playback waits for a later start.
        player.setRepeatMode(2);
        player.setPlayWhenReady(false);
        player.seekTo(0L);
        this.holder.getFragment().setPlayer(player);
        if (this.holder.getValues().videoMute) {
            player.setVolume(0f);
        }
        this.playerView.post(new ShowPlayerRunnable(this, player));
    }

    VideoPreparer(PostViewHolder holder, Post post, View progressBar, PlayerView playerView) {
        this.holder = holder;
        this.post = post;
        this.progressBar = progressBar;
        this.playerView = playerView;
    }
}
