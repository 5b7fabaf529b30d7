/*
 * Negative-button handler for DownloadConfirmDialog that starts nothing and only reports a
 * declined download to AnalyticsLogger, with the subreddit and Wi-Fi state.
 */
package hr.norteren.dialogs;

import android.content.DialogInterface;

import hr.norteren.AnalyticsLogger;

final class DownloadCancelListener implements DialogInterface.OnClickListener {
    final DownloadConfirmDialog dialog;
    final String subreddit;

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        // false marks the download as declined; Wi-Fi state goes through the static accessor
        // because isWifi is private.
        AnalyticsLogger.logDownloadConfirmation(this.subreddit, DownloadConfirmDialog.checkWifi(this.dialog), false);
    }

    DownloadCancelListener(DownloadConfirmDialog dialog, String subreddit) {
        this.dialog = dialog;
        this.subreddit = subreddit;
    }
}
