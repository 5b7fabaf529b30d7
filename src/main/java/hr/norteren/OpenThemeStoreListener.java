package hr.norteren;

import android.content.Intent;
import android.preference.Preference;

final class OpenThemeStoreListener implements Preference.OnPreferenceClickListener {

    /**
     * Starts the theme store for a result, with the char literal as request code. Returning true
     * marks the click handled.
     */
    public final boolean onPreferenceClick(Preference clicked) {
        Intent intent = new Intent(this.activity, ThemeStoreActivity.class);
        this.activity.startActivityForResult(intent, '\u2714');
        return true;
    }

    OpenThemeStoreListener(SettingsActivity activity) {
        super();
        this.activity = activity;
    }

    final SettingsActivity activity;
}
