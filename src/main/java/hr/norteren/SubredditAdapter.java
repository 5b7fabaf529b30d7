package hr.norteren;

import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

//*************************************************************************************
//* ADAPTER (custom view adapter to relate data of array of strings to custom list)
//*************************************************************************************
public final class SubredditAdapter extends ArrayAdapter
{
    /**
     * Binds raw subreddit strings to rows with edit and download buttons.
     */
    ManagerActivity activity;
    private int rowLayout;
    private ArrayList subreddits;
    /**
     * Maps each raw string to its index at the last refresh. With duplicate strings only the last
     * index is kept.
     */
    private HashMap positions = new HashMap<String, Integer>();

    SubredditAdapter(ManagerActivity activity, ArrayList subreddits)
    {
        super(activity, R.layout.subreddit_item, subreddits);
        this.subreddits = subreddits;
        this.rowLayout = R.layout.subreddit_item;
        this.activity = activity;

        // this hash is used for caching positions and for retrieving ID as in the ListView (positions)
        // but the ID for the same items will not change, its based on the original position when the items
        // were loaded into the sub list.
        for (int i = 0; i < subreddits.size(); i++)
            positions.put(subreddits.get(i), i);
    }

    final ArrayList getSubreddits()
    {
        return this.subreddits;
    }

    @Override
    public long getItemId(int position)
    {
        // Positions at or beyond the map size return -1.
        if ((position < 0) || (position >= positions.size()))
            return -1;

        String sub = (String) this.getItem(position);
        // The id is the item's index at the last refresh, not its current position, so ids stay
        // the same across reorders until refreshPositions runs.
        return ((int) positions.get(sub));
    }

    /**
     * Call this after items are added or replaced so they get ids.
     */
    public void refreshPositions()
    {
        positions.clear();
        for (int i = 0; i < subreddits.size(); i++)
            positions.put(subreddits.get(i), i);
    }

    @Override
    public boolean hasStableIds()
    {
        // Stable ids are valid because the ids are keyed by the item's content.
        return true;
    }

    @Override
    public final View getView(final int position, View convertView, ViewGroup parent)
    {
        // inflate a row if row not already instantiated
        if (convertView == null)
            convertView = LayoutInflater.from(getContext()).inflate(this.rowLayout, parent, false);

        // retrieve referenced model and UI and set data and text views
        TextView subredditNameView = (TextView) convertView.findViewById(R.id.subreddit_name);
        TextView subredditDetailsView = (TextView) convertView.findViewById(R.id.subreddit_details);
        TextView subredditTimestampView = (TextView) convertView.findViewById(R.id.subreddit_timestamp);
        ImageView subreddit_edit_button = (ImageView) convertView.findViewById(R.id.subreddit_edit_button);
        ImageView subreddit_download_button = (ImageView) convertView.findViewById(R.id.subreddit_download_button);

        // tint buttons with the current theme and attach their hints
        ThemeUtils.tintImageButton(subreddit_edit_button, R.string.desc_edit_sub);
        ThemeUtils.tintImageButton(subreddit_download_button, R.string.desc_download);

        // Sizes are read on every bind, so a changed text offset shows on the next bind.
        subredditNameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppSettings.getInstance().titleTextSize);
        subredditDetailsView.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppSettings.getInstance().subtitleTextSize);
        subredditTimestampView.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppSettings.getInstance().subtitleTextSize);

        // retrieve acronym (r/name) and attributes (sort, limit, sync)
        // display both in assigned views
        String rawValue = (String) getItem(position);
        Bundle bundle = SubredditFormat.toBundle(rawValue);
        String name = bundle.getString("name");
        subredditNameView.setText(name);

        // Sort and limit are stored as indexes into string arrays; a non-numeric or out-of-range
        // value throws. The bundle must also hold "sync".
        int fetchSortPos = Integer.parseInt(bundle.getString("sort"));
        String fetchSort = activity.getResources().getStringArray(R.array.fetchSort)[fetchSortPos];
        int fetchLimitPos = Integer.parseInt(bundle.getString("limit"));
        String fetchLimit = activity.getResources().getStringArray(R.array.fetchPostsLimitValues)[fetchLimitPos];
        boolean skipsScheduled = bundle.getString("sync").equals("1");

        // Example: sort "a" and limit "b" give "Sort by a · b posts".
        String text = "Sort by " + fetchSort + "&nbsp;&middot;&nbsp;" + fetchLimit + " posts";
        if (skipsScheduled)
            text += "&nbsp;&middot;&nbsp;" + "\u2d41";
        subredditDetailsView.setText(Html.fromHtml(text));

        // set timestamp text
        CharSequence timeSinceLastDownload = (CharSequence) activity.summaries.get(rawValue);
        if (timeSinceLastDownload != null)
            subredditTimestampView.setText(timeSinceLastDownload);
        else
            subredditTimestampView.setText("loading...");

        // EDIT BUTTONS
        subreddit_edit_button.setOnClickListener(new EditClickListener(this, position));


        // DOWNLOAD BUTTONS
        subreddit_download_button.setOnClickListener(new DownloadClickListener(this, position));

        return convertView;
    }
}
