package hr.norteren.reader;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.at;
import android.support.v4.app.z;

import hr.norteren.Post;

/**
 * Page adapter over ReaderActivity's live post list.
 */
final class PostPagerAdapter extends at {
    final ReaderActivity activity;

    /**
     * Builds a new ReaderFragment for each position and passes the post under
     * READER_FRAG_ARG_POST. Post must be Parcelable, or the cast throws.
     */
    @Override
    public final Fragment a(int position) {
        ReaderFragmentMarker companion = ReaderFragment.companion;
        Object obj = ReaderActivity.getPosts(this.activity).get(position);
        Post post = (Post) obj;
        Fragment readerFragment = new ReaderFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("READER_FRAG_ARG_POST", (Parcelable) post);
        readerFragment.f(bundle);
        return readerFragment;
    }

    @Override
    public final int c() {
        // Read on every call, so the count follows the activity's list.
        return ReaderActivity.getPosts(this.activity).size();
    }

    public PostPagerAdapter(ReaderActivity activity, z fm) {
        super(fm);
        this.activity = activity;
    }
}
