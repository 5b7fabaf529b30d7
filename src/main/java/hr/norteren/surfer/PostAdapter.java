/*
 * Feeds a RecyclerView with one post_item row per entry of the given list, and leaves all per-row
 * filling to PostViewHolder.bind, passing the subreddit and context along. The adapter keeps the
 * list reference and reads its size on each getItemCount, so changes to the list appear only after
 * a notify call.
 */
package hr.norteren.surfer;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import hr.norteren.AppSettings;
import hr.norteren.R;

import java.util.ArrayList;

public final class PostAdapter extends RecyclerView.Adapter {
    private final String subreddit;
    private final ArrayList posts;
    private final AppSettings values;
    private final Context context;

    public PostAdapter(String subreddit, ArrayList posts, AppSettings values, Context context) {
        super();
        this.subreddit = subreddit;
        this.posts = posts;
        this.values = values;
        this.context = context;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View postItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.post_item, parent, false);
        // Each holder gets the shared AppSettings when created; its content is bound later by
        // position.
        return (RecyclerView.ViewHolder) (new PostViewHolder(postItem, values));
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((PostViewHolder) holder).bind(this.posts, position, this.context, this.subreddit);
    }

    @Override
    public final int getItemCount() {
        return this.posts.size();
    }
}
