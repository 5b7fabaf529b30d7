/*
 * Loads a post's comments from the cache, fetching and parsing them from the network on a miss,
 * then hands the list to ReaderUpdateRunnable on the UI thread; if the fragment no longer has an
 * activity, the result is dropped.
 */
package hr.norteren.reader;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import hr.norteren.CacheFiles;

import java.util.ArrayList;

final class CommentLoadRunnable implements Runnable {
    final ReaderFragment fragment;
    final View view;

    @Override
    public final void run() {
        ArrayList comments = CacheFiles.loadComments(this.fragment.getPost().getCommentsUrl());
        if (comments == null) {
            comments = new CommentFetcher(this.fragment.getPost().getCommentsUrl(), this.fragment.getPost().getAuthor()).fetchComments();
        }
        FragmentActivity activity = this.fragment.getActivity();
        if (activity != null) {
            activity.runOnUiThread(new ReaderUpdateRunnable(this, comments));
        }
    }

    CommentLoadRunnable(ReaderFragment fragment, View view) {
        this.fragment = fragment;
        this.view = view;
    }
}
