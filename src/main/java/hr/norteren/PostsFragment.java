/*
 * Shows one subreddit's posts: the subreddit string comes in the fragment arguments, and a
 * background thread loads the posts. The thread hands them to the UI thread, which adds them to
 * the posts list behind the adapter. onCreateView puts that same adapter into a ListView, so a
 * tap's position picks the matching entry of posts. The download button passes the unformatted
 * subreddit string to SubredditDownloader.
 */
package hr.norteren;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * One subreddit of MainActivity ("alias<url"): its cached posts in a list. A tap on a post shows
 * its CommentsFragment in fragments_holder.
 */
public class PostsFragment extends Fragment
{
	String subreddit;
	List<Post> posts = new ArrayList<Post>();
	ArrayAdapter<Post> adapter;

	/**
	 * The subreddit goes into the arguments rather than a field, because the framework keeps the
	 * arguments when it re-creates the fragment, and onCreate reads them back.
	 */
	public static PostsFragment newInstance(String subreddit) {
		PostsFragment pf = new PostsFragment();
		Bundle args = new Bundle();
		args.putString("subreddit", subreddit);
		pf.setArguments(args);
		return pf;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		subreddit = getArguments().getString("subreddit");
		// PostListLoader and Post read the settings singleton.
		AppSettings.getInstance(getActivity());

		// The adapter wraps the posts list itself, so anything added to posts appears once
		// notifyDataSetChanged runs.
		adapter = new ArrayAdapter<Post>(getActivity(), android.R.layout.simple_list_item_1, posts)
		{
			@Override
			public View getView(int position, View convertView, ViewGroup parent)
			{
				TextView row = (TextView) super.getView(position, convertView, parent);
				// The row shows the post's title instead of the Post's toString, which
				// simple_list_item_1 would show.
				row.setText(getItem(position).getTitle());
				return row;
			}
		};

		new Thread()
		{
			public void run()
			{
				// PostListLoader reads the "alias<sub{..}..url{URL" form.
				final List loaded_posts = new PostListLoader(SubredditFormat.formatSub(subreddit, 2)).loadPosts(false);
				// This runs on the loader thread; if the fragment has been detached by now,
				// getActivity() is null and the loaded posts are dropped.
				if ( getActivity() != null )
					getActivity().runOnUiThread(new Runnable() {
						public void run() {
							// posts is changed only here on the UI thread, the same thread the
							// adapter reads it on, and each change is followed by
							// notifyDataSetChanged.
							posts.addAll(loaded_posts);
							adapter.notifyDataSetChanged();
						}
					});
			}
		}.start();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ListView list = new ListView(getActivity());
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The tapped position indexes posts directly because the adapter shows posts in
				// list order.
				getActivity().getSupportFragmentManager().beginTransaction()
						.replace(R.id.fragments_holder, CommentsFragment.newInstance(posts.get(position))).commit();
			}
		});
		return list;
	}

	@Override
	public void onResume() {
		super.onResume();
		// CommentsFragment hides the actionbar; back on the posts it is shown again.
		getActivity().findViewById(R.id.actionbar).setVisibility(View.VISIBLE);
	}

	void downloadButtonHandler(Context context) {
		// SubredditDownloader gets the raw subreddit string, not the formatted one that
		// PostListLoader is given.
		SubredditDownloader.prefetch(context, subreddit);
	}
}
