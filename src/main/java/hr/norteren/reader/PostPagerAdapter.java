/*
 * Pages through the activity's post list, creating a new ReaderFragment for each position with its
 * post passed as a Parcelable argument under POST_ARG. The count is read from the live list on
 * each call, so the list must be filled before the adapter is attached.
 */
package hr.norteren.reader;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import hr.norteren.Post;

final class PostPagerAdapter extends FragmentStatePagerAdapter {
    final ReaderActivity activity;

    @Override
    public final Fragment getItem(int position) {
        Post post = (Post) ReaderActivity.getPosts(this.activity).get(position);
        Fragment readerFragment = new ReaderFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(ReaderFragment.POST_ARG, (Parcelable) post);
        readerFragment.setArguments(bundle);
        return readerFragment;
    }

    @Override
    public final int getCount() {
        return ReaderActivity.getPosts(this.activity).size();
    }

    public PostPagerAdapter(ReaderActivity activity, FragmentManager fm) {
        super(fm);
        this.activity = activity;
    }
}
