package hr.norteren.reader;

import android.content.Context;
import android.net.Uri;
import android.view.View;

import com.google.android.exoplayer2.at;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;

import hr.norteren.AppSettings;
import hr.norteren.Post;
import hr.norteren.media.PostContent;

import java.io.File;

/**
 * Prepares playback of a post's cached video. Every view change is posted to a view, never applied
 * directly.
 */
final class VideoPreparer implements Runnable {
    final PostViewHolder fragment;
    final Post post;
    final View view;
    final PlayerView playerView;

    @Override
    public final void run() {
        PostContent content = this.post.getContent();
        String fileName = content != null ? content.getVideoFileName() : null;

        // With no content or no video file name, the placeholder is hidden and no player is
        // created.
        if (fileName == null) {
            this.view.post((Runnable) new HideViewRunnable(this));
            return;
        }
        Context context = PostViewHolder.getView(this.fragment).getContext();
        at player = com.google.android.exoplayer2.k.a(context, (com.google.android.exoplayer2.trackselection.m) new DefaultTrackSelector());
        // Plain concatenation, so cacheDir must end with a path separator.
        String v_filename = AppSettings.getInstance().cacheDir + fileName;

        com.google.android.exoplayer2.source.p mediaSource = (com.google.android.exoplayer2.source.p) new com.google.android.exoplayer2.source.m((com.google.android.exoplayer2.g.i) new com.google.android.exoplayer2.g.n(PostViewHolder.getView(this.fragment).getContext(), "ro")).a(Uri.fromFile(new File(v_filename)));
        player.a(mediaSource);
        player.a(2);
        player.a(false);
        player.a(0L);
        // The player is registered with the fragment before it is shown.
        PostViewHolder.getFragment(this.fragment).addPlayer(player);
        if (PostViewHolder.getValues(this.fragment).videoMute) {
            player.w();
        }
        // Posted so the visibility changes run on the view's thread.
        this.playerView.post((Runnable) new ShowPlayerRunnable(this, player));
    }

    VideoPreparer(PostViewHolder fragment, Post post, View view, PlayerView playerView) {
        this.fragment = fragment;
        this.post = post;
        this.view = view;
        this.playerView = playerView;
    }
}
