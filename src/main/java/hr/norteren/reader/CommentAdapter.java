/*
 * Feeds a RecyclerView with the post at position 0 and the flat comment list after it, so adapter
 * position p maps to comment index p - 1. View type 1 inflates the post layout into a
 * PostViewHolder, and type 0 inflates the comment layout into a CommentViewHolder. Each comment
 * bind receives this adapter and the shared list. handleKey turns a comment index and a change
 * code into the matching RecyclerView notification.
 */
package hr.norteren.reader;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import hr.norteren.AppSettings;
import hr.norteren.Post;
import hr.norteren.R;

import java.util.ArrayList;
import java.util.List;

public final class CommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final CommentAdapterCompanion companion = new CommentAdapterCompanion((byte) 0);
    private final Post post;
    private final ArrayList comments;
    private final AppSettings values;
    private final ReaderFragment fragment;

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (viewType == 1) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.op_item, parent, false);
            AppSettings appSettings = this.values;
            ReaderFragment readerFragment = this.fragment;
            RecyclerView.ViewHolder postViewHolder = new PostViewHolder(view, appSettings, readerFragment);
            return postViewHolder;
        }
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.comment_item, parent, false);
        AppSettings appSettings2 = this.values;
        RecyclerView.ViewHolder commentViewHolder = new CommentViewHolder(view, appSettings2);
        return commentViewHolder;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof PostViewHolder) {
            PostViewHolder postViewHolder = (PostViewHolder) holder;
            Post post = this.post;
            postViewHolder.bindPost(post);
            return;
        } else if (holder instanceof CommentViewHolder) {
            CommentViewHolder commentViewHolder = (CommentViewHolder) holder;
            // Subtract one for the post row: adapter position 1 binds comment index 0.
            commentViewHolder.bindComment(position - 1, this, this.comments, false);
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        // An empty payload list means a full rebind; any payload means a partial rebind (last
        // argument true), and the holder is cast to CommentViewHolder, so payloads must only
        // target comment rows.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
            return;
        }
        CommentViewHolder commentViewHolder = (CommentViewHolder) holder;
        commentViewHolder.bindComment(position - 1, this, this.comments, true);
    }

    @Override
    public final int getItemCount() {
        // One extra row for the post, so an empty list still shows the post.
        return 1 + this.comments.size();
    }

    public final void handleKey(int position, int keyCode) {
        if (this.values.collapseAnimation) {
            // Shift the comment index to an adapter position: index 4 becomes position 5.
            position++;
            switch (keyCode) {
                // 21 inserts, 22 removes and 23 changes that single row; 24 marks comments.size()
                // rows from there as changed with an empty-string payload, which routes them
                // through the partial rebind; other codes do nothing.
                case 21:
                    notifyItemInserted(position);
                    break;
                case 22:
                    notifyItemRemoved(position);
                    break;
                case 23:
                    notifyItemChanged(position);
                    return;
                case 24:
                    notifyItemRangeChanged(position, this.comments.size(), "");
                    return;
            }
            return;
        }
        // Without collapseAnimation, only code 24 has an effect, through notifyDataSetChanged().
        if (keyCode == 24) {
            notifyDataSetChanged();
        }
    }

    @Override
    public final int getItemViewType(int position) {
        return position == 0 ? 1 : 0;
    }

    public CommentAdapter(Post post, ArrayList comments, AppSettings values, ReaderFragment fragment) {
        super();
        this.post = post;
        this.comments = comments;
        this.values = values;
        this.fragment = fragment;
    }
}
