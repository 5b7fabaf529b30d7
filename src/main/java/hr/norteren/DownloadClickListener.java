/*
 * Handles the download button of one list row: logs an analytics event, shows a status line with
 * the row's name and starts DownloadService for that row's stored entry.
 */
package hr.norteren;

import android.view.View;

import com.crashlytics.android.Crashlytics;

final class DownloadClickListener implements View.OnClickListener {
    final SubredditAdapter adapter;

    final int position;

    DownloadClickListener(SubredditAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public final void onClick(View v) {
        AnalyticsLogger.logManagerClick("download_v2");
        String sr = (String) this.adapter.getItem(this.position);
        if (sr != null) {
            StringBuilder sb = new StringBuilder();
            sb.append("Downloading ");
            sb.append(SubredditFormat.getSubName(sr));
            sb.append("...");
            this.adapter.activity.showStatus(sb.toString());
            DownloadService.startDownload(this.adapter.activity, false, sr);
            return;
        }
        // A missing entry is only reported; no download starts and no status is shown.
        Crashlytics.logException(new RuntimeException("sr is null when clicking on download button"));
    }
}
