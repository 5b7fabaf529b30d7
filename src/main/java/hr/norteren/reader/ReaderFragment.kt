/*
 * Hosts the reader screen for one post: a list of the post and its comments, with the comments
 * loaded off the main thread. onCreateView reads the post from the arguments, builds the adapter
 * over the shared comments list and starts CommentLoadRunnable. ReaderUpdateRunnable later uses
 * this fragment's fields to fill that list. The scroll position is saved and restored through the
 * layout manager and kept in savedPosition, so it can be applied again once comments arrive.
 * Comments are cached on destroy, and a player passed to setPlayer is released with the view.
 */
package hr.norteren.reader

import android.os.Bundle
import android.os.Parcelable
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.exoplayer2.SimpleExoPlayer
import hr.norteren.AppSettings
import hr.norteren.CacheFiles
import hr.norteren.Post
import hr.norteren.R

class ReaderFragment : Fragment() {

    lateinit var recyclerView: RecyclerView
    lateinit var layoutManager: RecyclerView.LayoutManager
    lateinit var adapter: RecyclerView.Adapter<RecyclerView.ViewHolder>
    lateinit var post: Post
    private var player: SimpleExoPlayer? = null
    var savedPosition: Parcelable? = null

    private val values = AppSettings.getInstance(activity)
    /**
     * Shared with the adapter and filled by ReaderUpdateRunnable. This is the list that the
     * collapse and expand code edits in place.
     */
    val comments = ArrayList<Comment>()

    fun setPlayer(player: SimpleExoPlayer?) {
        this.player = player
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_reader, container, false)
        // The post argument must be present, because a missing one makes the non-null cast fail.
        post = arguments?.getParcelable<Post>(POST_ARG) as Post

        layoutManager = LinearLayoutManager(context)
        adapter = CommentAdapter(post, comments, values, this)

        recyclerView = view.findViewById(R.id.frag_reader_recycler_view)
        recyclerView.setHasFixedSize(true)
        recyclerView.isFocusable = false
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = adapter

        Thread(CommentLoadRunnable(this, view)).start()
        return view
    }

    override fun onDestroy() {
        super.onDestroy()
        // An empty list is not cached, so a screen closed before its comments loaded writes
        // nothing.
        if (comments.size > 0) {
            CacheFiles.saveComments(post.commentsUrl, comments)
        }
    }

    override fun onDestroyView() {
        player?.let {
            it.release()
        }
        super.onDestroyView()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable(POSITION_BUNDLE, layoutManager.onSaveInstanceState())
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        if (savedInstanceState != null) {
            savedPosition = savedInstanceState.getParcelable<Parcelable>(POSITION_BUNDLE)
            // Runs after onCreateView, so layoutManager is set, but the comments may not be loaded
            // yet.
            layoutManager.onRestoreInstanceState(savedPosition)
        }
    }

    companion object {
        const val POST_ARG = "READER_FRAG_ARG_POST"
        const val POSITION_BUNDLE = "READER_BUNDLE_POS"
    }
}
