package hr.norteren;

import android.content.Intent;
import android.preference.Preference;

final class OpenThemeStoreListener implements Preference.OnPreferenceClickListener {

    /**
     * Starts the theme store for a result, with request code 10004. Returning true
     * marks the click handled.
     */
    public final boolean onPreferenceClick(Preference clicked) {
        this.activity.startActivityForResult(new Intent(this.activity, ThemeStoreActivity.class), 10004);
        return true;
    }

    OpenThemeStoreListener(SettingsActivity activity) {
        super();
        this.activity = activity;
    }

    final SettingsActivity activity;
}
