package teltador.android.mobitv;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Preference screen of R.xml.prefs. Its keys are the ones prefsGetAutoDelete and prefsGetFilename
 * read from the default shared preferences.
 */
public class AppPreferenceActivity extends PreferenceActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.prefs);
	}
}
