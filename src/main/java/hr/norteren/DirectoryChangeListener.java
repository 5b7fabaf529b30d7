/*
 * When the directory preference changes, resolves the new value through
 * SettingsActivity.resolveCacheDir. If the result differs from the current one, it is stored in
 * the activity's AppSettings and the user is asked to restart. Returning true always lets the
 * preference keep the new value.
 */
package hr.norteren;

import android.preference.Preference;

final class DirectoryChangeListener implements Preference.OnPreferenceChangeListener {

    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        String dir = SettingsActivity.resolveCacheDir(this.activity, newValue.toString());
        AppSettings settings = this.activity.appSettings;
        if (!dir.equals(settings.cacheDir)) {
            settings = this.activity.appSettings;
            settings.cacheDir = dir;
            preference.setSummary("Directory changed to: " + dir + "\nPlease restart the app.");
        }
        return true;
    }

    DirectoryChangeListener(SettingsActivity activity) {
        super();
        this.activity = activity;
    }
    final SettingsActivity activity;
}
