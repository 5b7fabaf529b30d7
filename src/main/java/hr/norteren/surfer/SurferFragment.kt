/*
 * SurferFragment shows one subreddit's posts in a RecyclerView, with a toolbar wired to the
 * activity's drawer and a swipe-to-refresh gesture that hands a new download to
 * DownloadConfirmDialog. The `posts` list is shared by reference with the PostAdapter, so updating
 * that list and notifying `mAdapter` is how the screen changes. onResume starts a background
 * LoadPostsTask thread and registers the fragment with FragmentTicker, and onPause unregisters it.
 * While registered, reloadPosts can load from disk or show download progress, depending on
 * FragmentTicker and DownloadService.
 */
package hr.norteren.surfer

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.widget.DrawerLayout
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.app.ActionBarDrawerToggle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import hr.norteren.AnalyticsLogger
import hr.norteren.AppSettings
import hr.norteren.AppUtils
import hr.norteren.DownloadService
import hr.norteren.Post
import hr.norteren.R
import hr.norteren.SubredditFormat
import hr.norteren.ViewIds
import hr.norteren.dialogs.DownloadConfirmDialog

class SurferFragment : Fragment() {
    private lateinit var mSubreddit: String
    private val posts = ArrayList<Post>()
    private val mValues = AppSettings.getInstance(context)
    private lateinit var mAdapter: RecyclerView.Adapter<*>
    private lateinit var mRecyclerView: RecyclerView
    internal lateinit var mStatusText: TextView
    internal lateinit var mProgressBar: View
    internal lateinit var mNothingFound: View
    private var mToggle: ActionBarDrawerToggle? = null

    companion object {
        /**
         * These static accessors let helpers holding a fragment, such as the tasks built with
         * `this`, reach its private list and views; the lateinit ones throw if read before
         * onCreateView assigns them.
         */
        @JvmStatic fun getPosts(fragment: SurferFragment) = fragment.posts
        @JvmStatic fun getAdapter(fragment: SurferFragment) = fragment.mAdapter
        @JvmStatic fun getRecyclerView(fragment: SurferFragment) = fragment.mRecyclerView
        @JvmStatic fun getNothingFound(fragment: SurferFragment) = fragment.mNothingFound
        @JvmStatic fun getProgressBar(fragment: SurferFragment) = fragment.mProgressBar
        @JvmStatic fun getStatusText(fragment: SurferFragment) = fragment.mStatusText
        @JvmStatic fun getSubreddit(fragment: SurferFragment) = fragment.mSubreddit
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        val rootView = inflater.inflate(R.layout.fragment_surfer, container, false)
        // The subreddit argument is required: a missing bundle or key yields null, and casting
        // null to String throws.
        mSubreddit = arguments?.getString("SURFER_FRAG_ARG_SR") as String

        // Setup the custom Toolbar
        val toolbar = rootView.findViewById(R.id.frag_surfer_toolbar) as Toolbar
        val title = SubredditFormat.getSubName(mSubreddit)
        toolbar.title = title

        // Add reference to Toolbar to open the DrawerLayout
        val activity = activity as SurferActivity
        val layout = activity.findViewById<DrawerLayout>(ViewIds.drawerLayoutId)
        // The drawer belongs to the activity and outlives this view, so each new view adds its own
        // toggle as a drawer listener.
        val toggle = ActionBarDrawerToggle(activity, layout, toolbar, R.string.drawer_open, R.string.drawer_close)
        layout.addDrawerListener(toggle)
        toggle.syncState()
        // The toggle is kept so onDestroyView can detach exactly this listener.
        mToggle = toggle

        // Setup the refresh listener
        val refresher = rootView.findViewById<SwipeRefreshLayout>(R.id.frag_surfer_refresher)
        refresher.setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener {
            // Analytics
            AnalyticsLogger.logAppBarClick("swipe_surfer_fragment")

            // Ask to download the subreddit again
            val dialog = DownloadConfirmDialog()
            dialog.startDownload(this@SurferFragment.activity as SurferActivity, mSubreddit)
            // The spinner is reset right after the hand-off, so it does not stay visible while the
            // download happens.
            refresher.isRefreshing = false
        })

        // Reference to TextView used for reporting download progress if any
        mStatusText = rootView.findViewById(R.id.frag_surfer_text)
        mProgressBar = rootView.findViewById(R.id.frag_surfer_progress_bar)
        mNothingFound = rootView.findViewById(R.id.frag_surfer_nothing_found)

        // Initialize the adapter
        mAdapter = PostAdapter(mSubreddit, posts, mValues, context!!)

        // Setup the RecyclerView and link it to the adapter
        mRecyclerView = rootView.findViewById(R.id.frag_surfer_recycler_view)
        mRecyclerView.layoutManager = LinearLayoutManager(context)
        mRecyclerView.adapter = mAdapter

        // The RecyclerView's own size is declared independent of adapter content, so content
        // changes need not trigger a relayout of the list.
        mRecyclerView.setHasFixedSize(true)
        mRecyclerView.let { it.isFocusable = false }

        AppUtils.logInfo("onCreateView: $mSubreddit")

        return rootView
    }

    override fun onResume() {
        super.onResume()

        AppUtils.logInfo("onResume: $mSubreddit")

        // Existing rows are refreshed from the current list before the asynchronous disk load
        // replaces it.
        mAdapter.notifyDataSetChanged()

        // Load posts from disk (model) and update the view (adapter)
        loadPostsFromFile()

        // Register this fragment to receive updates from the FragmentTicker
        FragmentTicker.registerFragment(this)
    }

    private fun loadPostsFromFile() {
        AppUtils.logInfo("loadPostsFromFile for $mSubreddit")

        // Disk loading runs on a plain thread to keep file work off the UI thread.
        val loader = Thread(LoadPostsTask(this))
        loader.start()
    }

    /**
     * This pairs with registration in onResume, so the fragment is registered only between resume
     * and pause.
     */
    override fun onPause() {
        super.onPause()

        // Make sure the fragment is unregistered from the FragmentTicker
        FragmentTicker.unregisterFragment(this)
    }

    fun reloadPosts(doReload: Boolean) {
        // A true result from removeSubreddit triggers a disk load; otherwise, an active download
        // shows progress on the UI thread, and nothing runs if the fragment has no activity.
        if (FragmentTicker.removeSubreddit(mSubreddit)) {
            loadPostsFromFile()
        } else if (DownloadService.isDownloading(mSubreddit)) {
            // Still downloading - show progress.
            activity?.runOnUiThread(ShowDownloadingTask(this))
        }

        // When doReload is true, the fragment loads from disk regardless of the ticker check
        // above.
        if (doReload) {
            loadPostsFromFile()
        }
    }

    /**
     * Removing the listener stops toggles from older views accumulating on the shared drawer.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        // The next view adds its own toggle.
        mToggle?.let { activity?.findViewById<DrawerLayout>(ViewIds.drawerLayoutId)?.removeDrawerListener(it) }
    }
}
