/*
 * Shows the downloading notice in a fragment's status view and asks its adapter to redraw. It
 * touches views, so it must run on the UI thread.
 */
package hr.norteren.surfer;

import android.content.Context;
import android.widget.TextView;

import hr.norteren.R;

final class ShowDownloadingTask implements Runnable {
    final SurferFragment fragment;

    @Override
    public final void run() {
        TextView statusText = SurferFragment.getStatusText(this.fragment);
        Context context = this.fragment.getContext();
        String text = context != null ? context.getString(R.string.downloading_sr) : null;
        statusText.setText((CharSequence)text);
        SurferFragment.getAdapter(this.fragment).notifyDataSetChanged();
    }

    ShowDownloadingTask(SurferFragment fragment) {
        this.fragment = fragment;
    }
}
