package hr.norteren.reader;

import android.view.View;

import com.google.android.exoplayer2.SimpleExoPlayer;

/**
 * Attaches the prepared player, then swaps visibility: the placeholder becomes GONE and the
 * player VISIBLE.
 */
final class ShowPlayerRunnable implements Runnable {

    final SimpleExoPlayer player;
    final VideoPreparer parent;

    @Override
    public final void run() {
        this.parent.playerView.setPlayer(this.player);
        this.parent.progressBar.setVisibility(View.GONE);
        this.parent.playerView.setVisibility(View.VISIBLE);
    }

    ShowPlayerRunnable(VideoPreparer parent, SimpleExoPlayer player) {
        this.parent = parent;
        this.player = player;
    }
}
