/*
 * Applies a loaded post list to a fragment on the UI thread. A non-empty list replaces the
 * fragment's posts and shows the RecyclerView; an empty one hides the RecyclerView behind the
 * nothing-found view. The progress bar is hidden in both cases.
 */
package hr.norteren.surfer;

import android.view.View;

import java.util.Collection;
import java.util.List;

final class UpdateListTask implements Runnable {
    final LoadPostsTask task;
    final List posts;

    @Override
    public final void run() {
        if (!((Collection)this.posts).isEmpty()) {
            // The fragment's list is refilled in place rather than replaced.
            SurferFragment.getPosts(this.task.fragment).clear();
            SurferFragment.getPosts(this.task.fragment).addAll((Collection)this.posts);

            SurferFragment.getAdapter(this.task.fragment).notifyDataSetChanged();
            // An earlier empty result may have hidden the list.
            SurferFragment.getRecyclerView(task.fragment).setVisibility(View.VISIBLE);
            SurferFragment.getNothingFound(task.fragment).setVisibility(View.GONE);
        } else {
            // The old posts stay in the list; only their view is hidden.
            SurferFragment.getRecyclerView(task.fragment).setVisibility(View.INVISIBLE);
            SurferFragment.getNothingFound(task.fragment).setVisibility(View.VISIBLE);
        }

        SurferFragment.getProgressBar(this.task.fragment).setVisibility(View.GONE);
    }

    UpdateListTask(LoadPostsTask task, List posts) {
        this.task = task;
        this.posts = posts;
    }
}
