/*
 * Settings screen that only shows the preferences declared in the XML resource, with no logic of
 * its own; the framework stores changes in the default SharedPreferences.
 */
package it.brivivik.planmonitorace;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/*
 * Impostazioni: notifiche dei limiti, azzeramento e importazione dei dati.
 */
public class SettingsActivity extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}

}
