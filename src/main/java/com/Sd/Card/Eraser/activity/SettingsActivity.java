/*
 * Shows the general preferences in one fragment and keeps each bound preference's summary in step
 * with its stored value. List preferences show the label of the selected entry; others show the
 * value as text. bindPreference installs the shared listener and calls it once with the current
 * stored value, so summaries are right before any change is made. Large screens report a
 * multi-pane layout, and pausing records this as the last activity.
 */
package com.Sd.Card.Eraser.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import com.Sd.Card.Eraser.R;
import com.Sd.Card.Eraser.menu.MenuHelper;

public class SettingsActivity extends PreferenceActivity {

    /**
     * Returns true, so every change is accepted and saved; a list value matching no entry leaves
     * the summary null.
     */
    private static final Preference.OnPreferenceChangeListener summaryListener = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object value) {
            String stringValue = value.toString();
            if (preference instanceof ListPreference) {
                ListPreference list = (ListPreference) preference;
                int index = list.findIndexOfValue(stringValue);
                preference.setSummary(index >= 0 ? list.getEntries()[index] : null);

            } else {
                preference.setSummary(stringValue);
            }

            return true;
        }
    };

    /**
     * Masks the layout's size bits; only the xlarge size counts as large.
     */
    private static boolean isLargeScreen(Context context) {
        int screenSize = context.getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK;
        return (screenSize >= Configuration.SCREENLAYOUT_SIZE_XLARGE);
    }

    /**
     * boolenaValue picks how the stored value is read: as a boolean defaulting to false, or as a
     * string defaulting to empty. SharedPreferences getters throw ClassCastException when the
     * stored value is of the other type.
     */
    private static void bindPreference(Preference preference, boolean boolenaValue) {
        preference.setOnPreferenceChangeListener(summaryListener);
        if (!boolenaValue) {
            summaryListener.onPreferenceChange(preference, PreferenceManager.getDefaultSharedPreferences(preference.getContext()).getString(preference.getKey(), ""));
        } else {
            summaryListener.onPreferenceChange(preference, PreferenceManager.getDefaultSharedPreferences(preference.getContext()).getBoolean(preference.getKey(), false));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fragment replaces the whole content area instead of showing preference headers.
        getFragmentManager().beginTransaction().replace(android.R.id.content, new GeneralPreferenceFragment()).commit();
    }

    @Override
    public boolean onIsMultiPane() {
        return isLargeScreen(this);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static class GeneralPreferenceFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_general);
            // The first and last keys are read as booleans, the two middle ones as strings.
            bindPreference(findPreference("pref_hidden_file_selected"), true);
            bindPreference(findPreference("pref_deletion_speed_selected"), false);
            bindPreference(findPreference("pref_deletion_type_selected"), false);
            bindPreference((this.findPreference("pref_delete_thumbnails")), true);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MenuHelper.setLastActivity(this, getClass().getName());
    }
}
