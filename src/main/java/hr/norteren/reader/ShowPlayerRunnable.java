package hr.norteren.reader;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;

/**
 * Attaches the prepared player, then swaps visibility: the placeholder becomes GONE (8) and the
 * player VISIBLE (0).
 */
final class ShowPlayerRunnable implements Runnable {

    final SimpleExoPlayer player;
    final VideoPreparer parent;

    @Override
    public final void run() {
        this.parent.playerView.setPlayer((Player) this.player);
        this.parent.progressBar.setVisibility(8);
        this.parent.playerView.setVisibility(0);
    }

    ShowPlayerRunnable(VideoPreparer parent, SimpleExoPlayer player) {
        this.parent = parent;
        this.player = player;
    }
}
