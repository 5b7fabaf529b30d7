package hr.norteren.surfer;

import java.util.Collection;
import java.util.List;

final class UpdateListTask implements Runnable {
    final LoadPostsTask task;
    final List posts;

    @Override
    public final void run() {
        // Refills the list the adapter already holds instead of replacing it. An empty result
        // keeps the old posts and only changes which views are visible.
        if (!((Collection)this.posts).isEmpty()) {
            SurferFragment.getPosts(this.task.fragment).clear();
            SurferFragment.getPosts(this.task.fragment).addAll((Collection)this.posts);

            SurferFragment.getAdapter(this.task.fragment).notifyDataSetChanged();
            // An earlier empty result may have hidden the list.
            SurferFragment.getRecyclerView(task.fragment).setVisibility(0);
            SurferFragment.getNothingFound(task.fragment).setVisibility(8);
        } else {
            SurferFragment.getRecyclerView(task.fragment).setVisibility(4);
            SurferFragment.getNothingFound(task.fragment).setVisibility(0);
        }

        // Runs in both branches.
        SurferFragment.getProgressBar(this.task.fragment).setVisibility(8);
    }

    UpdateListTask(LoadPostsTask task, List posts) {
        this.task = task;
        this.posts = posts;
    }
}
