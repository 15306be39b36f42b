/*
 * Settings screen built from R.xml.preferences. Its "check_version" item runs
 * NewVersion.checkForVersion(false), the check by hand, and returns true so the click counts as
 * handled.
 */
package com.ixvovo.slowrenju;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;

public class ConfigPreferenceActivity extends PreferenceActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
		findPreference("check_version").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				NewVersion.checkForVersion(false);
				return true;
			}
		});
	}
}
