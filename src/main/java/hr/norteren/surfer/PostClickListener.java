/*
 * Opens ReaderActivity for one tapped post, passing the subreddit and the post's list position as
 * extras.
 */
package hr.norteren.surfer;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import hr.norteren.reader.ReaderActivity;

final class PostClickListener implements View.OnClickListener {
    final Context context;
    final String subreddit;
    final int position;

    @Override
    public final void onClick(View view) {
        Intent intent = new Intent(this.context, ReaderActivity.class);
        intent.putExtra("BUNDLE_READER_SR", this.subreddit);
        // The position is fixed when the listener is created, not read at click time.
        intent.putExtra("BUNDLE_READER_POS", this.position);
        this.context.startActivity(intent);
    }

    PostClickListener(Context context, String subreddit, int position) {
        this.context = context;
        this.subreddit = subreddit;
        this.position = position;
    }
}
