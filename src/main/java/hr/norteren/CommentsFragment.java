/*
 * Shows a post's header followed by its comment tree in a ListView. newInstance stores the post
 * and its comments URL, and onActivityCreated calls initialize. initialize adds the post header
 * and builds the adapter over the shared comments list; if that list is empty, it fetches comments
 * on a background thread and appends them on the UI thread. The instance is retained, so comments
 * survive configuration changes. A tap or a long press on a row, chosen by
 * MainActivity.pref_short_tap, folds the row's deeper-level descendants into its replies or puts
 * them back.
 */
package hr.norteren;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import hr.norteren.reader.CommentFetcher;

import java.util.ArrayList;
import java.util.List;

public class CommentsFragment extends Fragment
{
	ListView commentsList;
	String url;
	ArrayAdapter<Comment> adapter;
	CommentFetcher commentsProcessor;
	List<Comment> comments = new ArrayList<Comment>();
	/**
	 * Set only through newInstance; a fragment recreated by the system has it null.
	 */
	Post original_post;
	Handler handler = new Handler();
		
	public static Fragment newInstance(Post post) {
		CommentsFragment cf = new CommentsFragment();		
		cf.original_post = post;
		cf.url = post.getCommentsUrl();
		return cf;
	}	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {		
		View v = inflater.inflate(R.layout.comments, container, false);
		
		// Get pointers to the list
		commentsList = (ListView) v.findViewById(R.id.comments_list);
		
		return v;
	}	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Without the post, neither the header nor the fetcher can be built, so the whole app is
		// restarted.
		if ( original_post == null ) // App died unexpectedly
			AlarmReciever.restartApp(getActivity());
		
		super.onCreate(savedInstanceState);
		// Retaining the instance keeps comments, commentsProcessor and original_post across
		// rotation, which lets initialize skip the fetch.
		setRetainInstance(true);

		if ( original_post == null && savedInstanceState != null )
			url = savedInstanceState.getString("savedState_url");
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initialize();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putString("savedState_url", url);
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Hide the actionbar while the comments are shown
		((RelativeLayout)getActivity().findViewById(R.id.actionbar)).setVisibility(RelativeLayout.GONE);
	}	
	
	private void initialize() {
		// The header is added before setAdapter, which older ListView versions require; adapter
		// positions below count only comments, not this header.
		commentsList.addHeaderView(OPHandler.getOPView(getActivity(), original_post, handler));
		createAdapter();

		if ( comments.size() == 0 )
 		new Thread() // Start thread IF comments empty
		{
			public void run()
			{
				// A fetcher kept from an earlier run is reused.
				if ( commentsProcessor == null )
					commentsProcessor = new CommentFetcher(url,original_post.getAuthor());
					
				final ArrayList<Comment> loaded_comments = new ArrayList<Comment>();
				for ( Object c : commentsProcessor.fetchComments() )
					loaded_comments.add(new Comment((hr.norteren.reader.Comment) c));				
				// The fragment may already be detached when the fetch ends, in which case the
				// results are dropped.
				if ( getActivity() != null )
					getActivity().runOnUiThread(new Runnable() {
						public void run() {								
							comments.addAll(loaded_comments);
							adapter.notifyDataSetChanged();
							// The view is gone if the user left before this ran.
							if ( getView() != null )
								getView().findViewById(R.id.comments_loading_panel).setVisibility(RelativeLayout.GONE);
						}
					});
			}
		}.start();
		else // retained comments after a configuration change: the new view has nothing to load
			getView().findViewById(R.id.comments_loading_panel).setVisibility(RelativeLayout.GONE);
	}
	
	
	private void createAdapter() {
		
		if ( getActivity() != null ) 
		{
			adapter = new ArrayAdapter<Comment>(getActivity(), R.layout.comment_item, comments)
			{
				@Override
				public View getView(final int position, View convertView, ViewGroup parent) 
				{
					// COMMENT OBJECTS
					View row;
					if ( convertView != null )
						row = convertView;
					else
						row = getActivity().getLayoutInflater().inflate(R.layout.comment_item, null);

					// The click listeners below capture position, so each rebind creates new
					// listeners for the row's current position.
					final Comment cmt = comments.get(position);
					
					// FIND THE COMPONENTS
					final RelativeLayout commentLayout = (RelativeLayout) row.findViewById(R.id.comment_layout);
					final TextView commentHeader = (TextView) row.findViewById(R.id.comment_header);
					final TextView commentBody = (TextView) row.findViewById(R.id.comment_body);
					final View commentLevel = (View) row.findViewById(R.id.comment_level);

					// GIVE THEM FUNCTION
					commentBody.setOnTouchListener(new LinkTouchListener());
					
					commentLayout.setOnLongClickListener(new View.OnLongClickListener()
					{
						@Override
						public boolean onLongClick(View v)
						{
							// With short tap enabled the long press is not consumed, and the tap
							// handler does the toggling instead.
							if ( MainActivity.pref_short_tap ) return false;
							
							if (cmt.collapsed)
							{
								// Replies are to be shown again							
								for (int i = 0; i < cmt.replies.size(); i++) {
									// Replies go back directly after the parent in the order they
									// were removed, which restores the original order.
									comments.add(position + i + 1, cmt.replies.get(i));
								}
								cmt.collapsed = false;
							}
							else
							{
								// Collapse all comment replies				
								cmt.replies = new ArrayList<Comment>();
								
								// i is never incremented, because each removal shifts the next row
								// into position + i. Example rows A(0), B(1), C(2), D(0):
								// collapsing A removes B, then C, and stops at D, leaving
								// A.replies = [B, C]. A collapsed descendant keeps its own hidden
								// replies inside it.
								int i = 1;
								while (true) {
									if ( position + i < comments.size() )
									{
										Comment c = comments.get(position + i);
										if (c.level > cmt.level) {
											// Remove replies, and save them for later
											cmt.replies.add(c);
											comments.remove(c);
										}
										else
											break; // quit while
									}
									else
										break; // quit while
								}
								
								cmt.collapsed = true;
							}

							adapter.notifyDataSetChanged();					
							return true;					
						}
					});
					
					commentLayout.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							// Mirrors the long-press handler; only one of the two acts, depending
							// on pref_short_tap.
							if ( !MainActivity.pref_short_tap ) return;
							
							if (cmt.collapsed)
							{
								// Replies are to be shown again							
								for (int i = 0; i < cmt.replies.size(); i++) {
									comments.add(position + i + 1, cmt.replies.get(i));
								}
								cmt.collapsed = false;
							}
							else
							{
								// Collapse all comment replies				
								cmt.replies = new ArrayList<Comment>();
								
								int i = 1;
								while (true) {
									if ( position + i < comments.size() )
									{
										Comment c = comments.get(position + i);
										if (c.level > cmt.level) {
											// Remove replies, and save them for later
											cmt.replies.add(c);
											comments.remove(c);
										}
										else
											break; // quit while
									}
									else
										break; // quit while
								}
								
								cmt.collapsed = true;
							}

							adapter.notifyDataSetChanged();
						}
					});

					// SHOW TEXT IN CONTENTS
					commentHeader.setText(cmt.getHeaderSpanned());
					commentHeader.setContentDescription(cmt.getHeaderDescription());
					
					if ( cmt.getBodySpanned() != null )
					{
						// Scans back from the end to the last non-whitespace character, and
						// subSequence keeps the spans. For example "Hi\n\n" of length 4 stops at i
						// = 1 and shows "Hi"; an all-whitespace body gives i = -1 and empty text.
						int i = cmt.getBodySpanned().length();
						while ( --i >= 0 && Character.isWhitespace(cmt.getBodySpanned().charAt(i)) );
						
						commentBody.setText(cmt.getBodySpanned().subSequence(0, i+1));
						commentBody.setVisibility(RelativeLayout.VISIBLE);
					}
					else
					{
						commentBody.setVisibility(RelativeLayout.GONE);
					}

					// SHOW ACCESORIES
					DisplayMetrics metrics = getResources().getDisplayMetrics();
					// The size of one dp in pixels at the current screen density.
					float dp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, metrics);
					int dp_margin = (int)(4*dp);
					// Indent is level × 4dp, e.g. level 2 at density 2.0 → 2 × 8 = 16 px.
					commentLayout.setPadding(cmt.level*dp_margin, 0, 0, 0);
					commentLevel.setBackgroundColor(cmt.getLevelColor());
					
					return row;
				}							
			};

			commentsList.setAdapter(adapter);
		}
	}	
}
