package hr.norteren;

import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;

final class OpenPlayStoreListener implements Preference.OnPreferenceClickListener {

    /**
     * Without a handler for the market: scheme, startActivity throws ActivityNotFoundException.
     * The catch turns that into a summary message instead of a crash.
     */
    public final boolean onPreferenceClick(Preference clicked) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=" + this.activity.getPackageName()));
            activity.startActivity(intent);
        } catch (Exception e) {
            preference.setSummary("An error occurred. Maybe you don't have Play Store installed?");
        }
        return true;
    }

    OpenPlayStoreListener(SettingsActivity activity, Preference preference) {
        super();
        this.activity = activity;
        this.preference = preference;
    }

    final SettingsActivity activity;
    final Preference preference;
}
