/*
 * Positive-button handler for UpdateDialog that opens this app's store listing and, when the
 * update is mandatory, finishes the hosting activity afterwards.
 */
package hr.norteren.dialogs;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;

import com.crashlytics.android.Crashlytics;

final class PlayStoreListener implements DialogInterface.OnClickListener {
    final UpdateDialog updateDialog;
    final boolean forceQuit;

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        // Any failure here, such as no attached activity or no app that can handle the URI, is
        // logged to Crashlytics instead of escaping the click.
        try {
            Intent storeIntent = new Intent(Intent.ACTION_VIEW);
            String prefix = "market://details?id=";
            FragmentActivity activity = this.updateDialog.getActivity();
            if(activity == null) {
                throw new NullPointerException();
            }

            // The market: scheme combined with the running package name points the store at this
            // app's own listing.
            storeIntent.setData(Uri.parse(prefix + activity.getPackageName()));
            this.updateDialog.startActivity(storeIntent);
        } catch (Exception e) {
            Crashlytics.log("Unable to open Play Store.");
            Crashlytics.logException(e);
        } finally {
            // Because this is in finally, the activity is finished in forced mode even when
            // opening the store failed.
            if(this.forceQuit) {
                FragmentActivity activity = this.updateDialog.getActivity();
                // Unlike the try block, a missing activity here is not caught and surfaces as a
                // NullPointerException.
                if(activity == null) {
                    throw new NullPointerException();
                }

                activity.finish();
            }

        }

    }

    PlayStoreListener(UpdateDialog updateDialog, boolean forceQuit) {
        this.updateDialog = updateDialog;
        this.forceQuit = forceQuit;
    }
}
