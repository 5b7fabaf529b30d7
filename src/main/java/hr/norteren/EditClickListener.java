/*
 * Click handler for a subreddit row's edit button. It opens SubredditEditDialog with that row's
 * stored string under the "raw" argument. The position is fixed when getView creates the listener.
 */
package hr.norteren;

import android.os.Bundle;
import android.view.View;

final class EditClickListener implements View.OnClickListener
{
    final SubredditAdapter adapter;
    final int position;

    EditClickListener(SubredditAdapter adapter, int position)
    {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v)
    {
        AnalyticsLogger.logManagerClick("edit_v2");
        SubredditEditDialog dialog = new SubredditEditDialog();
        Bundle bundle = new Bundle();
        bundle.putString("raw", (String)adapter.getItem(position));
        dialog.setArguments(bundle);
        dialog.show(adapter.activity.getFragmentManager(), "edit_dialog");
    }
}
