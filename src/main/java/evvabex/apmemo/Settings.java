/*
 * Shows the preferences from R.xml.preferences and pushes an antialias change into the open memo
 * view straight away, without waiting for a restart.
 */
package evvabex.apmemo;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;

/**
 * The settings screen: drawing and reminder preferences from R.xml.preferences.
 */
public class Settings extends PreferenceActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);

		// A changed antialias setting reaches the open memo view at once
		findPreference("pref_draw_antialiased").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
		{
			public boolean onPreferenceChange(Preference preference, Object newValue)
			{
				// No memo view may exist yet, so the call is skipped and the stored value applies
				// later.
				if(apMemoApp.GetMemoView() != null)
				{
					apMemoApp.GetMemoView().SetAntialiasing((Boolean)newValue);
				}
				// Returning true lets the preference store the new value.
				return true;
			}
		});
	}
}
