package hr.norteren.reader;

import com.google.android.exoplayer2.ag;
import com.google.android.exoplayer2.at;

/**
 * Attaches the prepared player, then swaps visibility: the placeholder becomes GONE (8) and the
 * player VISIBLE (0).
 */
final class ShowPlayerRunnable implements Runnable {

    final at player;
    final VideoPreparer parent;

    @Override
    public final void run() {
        this.parent.playerView.a((ag) this.player);
        this.parent.view.setVisibility(8);
        this.parent.playerView.setVisibility(0);
    }

    ShowPlayerRunnable(VideoPreparer parent, at player) {
        this.parent = parent;
        this.player = player;
    }
}
