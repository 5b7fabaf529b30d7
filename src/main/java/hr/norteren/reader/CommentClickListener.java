/*
 * Click handler for one comment row that acts only on a collapsed comment, calling
 * CommentViewHolder.toggleReplies with its stored position, list and adapter; clicks on an
 * expanded comment do nothing here.
 */
package hr.norteren.reader;

import android.view.View;

import java.util.ArrayList;

final class CommentClickListener implements View.OnClickListener {
    final CommentViewHolder owner;
    final Comment comment;
    final int position;
    final ArrayList comments;
    final CommentAdapter adapter;

    @Override
    public final void onClick(View v) {
        if (this.comment.collapsed) {
            CommentViewHolder.toggleReplies(this.comment, this.position, this.comments, this.adapter);
        }
    }

    CommentClickListener(CommentViewHolder owner, Comment comment, int position, ArrayList comments, CommentAdapter adapter) {
        this.owner = owner;
        this.comment = comment;
        this.position = position;
        this.comments = comments;
        this.adapter = adapter;
    }
}
