/*
 * Long-click handler for one comment row that acts only on an expanded comment, calling
 * CommentViewHolder.toggleReplies and returning true to consume the event; on a collapsed comment
 * it returns false, leaving the tap to the click handler.
 */
package hr.norteren.reader;

import android.view.View;

import java.util.ArrayList;

final class CommentLongClickListener implements View.OnLongClickListener {
    final CommentViewHolder owner;
    final Comment comment;
    final int position;
    final ArrayList comments;
    final CommentAdapter adapter;

    @Override
    public final boolean onLongClick(View v) {
        if (!this.comment.collapsed) {
            CommentViewHolder.toggleReplies(this.comment, this.position, this.comments, this.adapter);
            return true;
        } else {
            return false;
        }
    }

    CommentLongClickListener(CommentViewHolder owner, Comment comment, int position, ArrayList comments, CommentAdapter adapter) {
        this.owner = owner;
        this.comment = comment;
        this.position = position;
        this.comments = comments;
        this.adapter = adapter;
    }
}
