/*
 * Supplies one SurferFragment page per subreddit in AppSettings, in list order. getItem builds a
 * new fragment that carries the subreddit under SURFER_FRAG_ARG_SR; as a FragmentStatePagerAdapter
 * it may drop pages and call getItem again for them later.
 */
package hr.norteren.surfer;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

final class SurferPagerAdapter extends FragmentStatePagerAdapter {

    final SurferActivity activity;

    public SurferPagerAdapter(SurferActivity activity, FragmentManager fm) {
        super(fm);
        this.activity = activity;
    }

    @Override
    public final Fragment getItem(int position) {
        String subreddit = (String) SurferActivity.getValues(this.activity).subreddits.get(position);
        SurferFragment fragment = new SurferFragment();
        Bundle bundle = new Bundle();
        bundle.putString("SURFER_FRAG_ARG_SR", subreddit);
        fragment.setArguments(bundle);
        return (Fragment) fragment;
    }

    @Override
    public final int getCount() {
        return SurferActivity.getValues(this.activity).subreddits.size();
    }
}
