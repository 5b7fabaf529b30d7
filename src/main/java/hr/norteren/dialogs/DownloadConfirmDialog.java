/*
 * Decides whether a subreddit download starts at once or needs confirmation, and in the latter
 * case shows itself as a dialog. startDownload reads the confirmation mode and either calls
 * DownloadService directly or stores the subreddit in the arguments and shows the dialog.
 * onCreateDialog and onCancel read that subreddit back, and the button listeners log the outcome;
 * only on confirm do they call downloadNow. Wi-Fi state is computed lazily once per instance and
 * reused by every later check.
 */
package hr.norteren.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;

import com.crashlytics.android.Crashlytics;

import hr.norteren.AnalyticsLogger;
import hr.norteren.AppSettings;
import hr.norteren.DownloadService;
import hr.norteren.R;
import hr.norteren.SubredditFormat;
import hr.norteren.ThemeUtils;

import java.util.HashMap;

import kotlin.Lazy;
import kotlin.LazyKt;

public final class DownloadConfirmDialog extends DialogFragment {
    /**
     * Evaluated from WifiStateSupplier on first access and then cached, so the title, message,
     * button label and analytics all use the same Wi-Fi answer even if connectivity changes
     * afterwards.
     */
    private final Lazy isWifiDelegate = LazyKt.lazy(WifiStateSupplier.INSTANCE);
    private HashMap viewCache;

    /**
     * Static bridge that lets the listener classes read the private Wi-Fi state.
     */
    public static final boolean checkWifi(DownloadConfirmDialog dialog) {
        return dialog.isWifi();
    }

    private final boolean isWifi() {
        return ((Boolean)this.isWifiDelegate.getValue()).booleanValue();
    }

    public final void startDownload(AppCompatActivity activity, String sr) {
        int confirmMode = AppSettings.getInstance().dlConfirmation;
        // Mode 0 never asks. Mode 1 skips the prompt only on Wi-Fi. Any other value, or mode 1 off
        // Wi-Fi, shows the dialog.
        if(confirmMode == 0) {
            DownloadService.startDownload(activity, false, sr);
        } else if(confirmMode == 1 && this.isWifi()) {
            DownloadService.startDownload(activity, false, sr);
        } else {
            Bundle bundle = new Bundle();
            // This path always stores false, so dialogs shown from here never get the swiping
            // tutorial prefix.
            bundle.putBoolean("tutorial_swipe", false);
            bundle.putString("sr", sr);
            this.setArguments(bundle);

            // A failure to show is only logged, and in that case the download does not start.
            try {
                this.show(activity.getSupportFragmentManager(), "dl_confirm_dialog");
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
        }

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle bundle = this.getArguments();
        boolean showTutorial = bundle != null && bundle.getBoolean("tutorial_swipe");
        bundle = this.getArguments();
        String sr = bundle != null ? bundle.getString("sr") : null;
        // The subreddit is required; without the arguments set by startDownload the dialog cannot
        // be built.
        if(sr == null) {
            throw new NullPointerException();
        }

        AlertDialog.Builder builder = ThemeUtils.createDialogBuilder(this.getActivity());
        String msg = "";
        if(showTutorial) {
            msg = this.getString(R.string.dl_confirm_swiping_tutorial) + "\n\n";
        }

        // On Wi-Fi the message names the subreddit, except for the markers "#sr_all_sr" and
        // "#sr_opt_in_sr", which get the all-subscriptions text. Off Wi-Fi a no-Wi-Fi warning
        // follows any tutorial prefix instead.
        if(this.isWifi()) {
            builder.setTitle("");
            msg = msg + (!"#sr_all_sr".equals(sr) && !"#sr_opt_in_sr".equals(sr)?this.getString(R.string.dl_confirm_sr, SubredditFormat.getSubName(sr)):this.getString(R.string.dl_confirm_all_subs));
            builder.setMessage(msg);
        } else {
            builder.setTitle("No Wi-Fi");
            builder.setMessage(msg + this.getString(R.string.dl_confirm_no_wifi));
        }

        // Off Wi-Fi the label changes so the user explicitly proceeds past the warning.
        CharSequence positiveLabel = this.isWifi()?"Yes":"Proceed";
        builder.setPositiveButton(positiveLabel, new DownloadConfirmListener(this, sr));
        builder.setNegativeButton("Cancel", new DownloadCancelListener(this, sr));
        return builder.create();
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        Bundle bundle = this.getArguments();
        String sr = bundle != null?bundle.getString("sr"):null;
        if(sr == null) {
            throw new NullPointerException();
        }

        // Dismissing with back or an outside tap is logged as declined, the same as the Cancel
        // button.
        AnalyticsLogger.logDownloadConfirmation(sr, this.isWifi(), false);
    }

    /**
     * Called by DownloadConfirmListener after the user confirms; it passes the same false flag
     * that startDownload uses for immediate downloads.
     */
    public static final void downloadNow(Context context, String sr) {
        DownloadService.startDownload(context, false, sr);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(this.viewCache != null) {
            this.viewCache.clear();
        }

    }
}
