/*
 * Positive-button handler for DownloadConfirmDialog. It logs an accepted confirmation with the
 * subreddit and Wi-Fi state, then starts the download through DownloadConfirmDialog.downloadNow
 * using the dialog's context.
 */
package hr.norteren.dialogs;

import android.content.Context;
import android.content.DialogInterface;

import hr.norteren.AnalyticsLogger;

final class DownloadConfirmListener implements DialogInterface.OnClickListener {
    final DownloadConfirmDialog dialog;
    final String subreddit;

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        // Logging comes before the context check, so an accepted click is recorded even when the
        // download cannot start.
        AnalyticsLogger.logDownloadConfirmation(this.subreddit, DownloadConfirmDialog.checkWifi(this.dialog), true);
        Context context = this.dialog.getContext();
        // A fragment that is no longer attached has no context, and that case ends in a
        // NullPointerException instead of a silent return.
        if(context == null) {
            throw new NullPointerException();
        }

        DownloadConfirmDialog.downloadNow(context, this.subreddit);
    }

    DownloadConfirmListener(DownloadConfirmDialog dialog, String subreddit) {
        this.dialog = dialog;
        this.subreddit = subreddit;
    }
}
