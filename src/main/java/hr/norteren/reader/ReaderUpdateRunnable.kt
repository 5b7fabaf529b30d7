/*
 * Applies a batch of loaded comments to the reader fragment: it appends them to the shared list,
 * shows the list, hides the progress bar, notifies the adapter and reapplies any saved scroll
 * position.
 */
package hr.norteren.reader

import android.view.View
import hr.norteren.R

internal class ReaderUpdateRunnable(private val loader: CommentLoadRunnable,
                                    private val loadedComments: ArrayList<Comment>) : Runnable {
    override fun run() {
        loader.fragment.comments.addAll(loadedComments)
        loader.fragment.recyclerView.visibility = View.VISIBLE
        (loader.view.findViewById<View>(R.id.frag_reader_progress_bar) as View).visibility = View.GONE
        // The inserted range starts at position 1, so adapter position 0 is left untouched.
        loader.fragment.adapter.notifyItemRangeInserted(1, loadedComments.size)
        // Restoring only after the rows exist lets a saved position point into the comments.
        loader.fragment.layoutManager.onRestoreInstanceState(loader.fragment.savedPosition)
    }
}
