/*
 * Runs the settings screen built from the preferences XML and keeps it in step with stored values.
 * onCreate looks up four preferences by their key strings, registers the activity as a
 * shared-preference listener and calls refreshPreferences once. After that,
 * onSharedPreferenceChanged updates the screen one key at a time, and onDestroy unregisters the
 * listener. Turning on the divert-specific checkbox disables the divert-all and home-country
 * entries. Changing the app-active key calls CardUtils.setAppEnabled. The menu inflater, the home
 * item, title changes and the create/post-create steps are forwarded to the ActivityDelegate.
 */
package com.lanvetra.android.ccapp;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.lanvetra.android.ccapp.base.ActivityDelegate;

@SuppressWarnings("deprecation")
public class AppPreferences extends PreferenceActivity implements OnSharedPreferenceChangeListener {
	/**
	 * Created as the object is built and handed this activity, so it exists before any lifecycle
	 * method forwards to it.
	 */
	final ActivityDelegate delegate = ActivityDelegate.createInstance(this);
	EditTextPreference homeCountryPref;
	EditTextPreference divertCodesPref;
	CheckBoxPreference divertSpecificPref;
	CheckBoxPreference divertAllPref;

	protected ActivityDelegate getDelegate() {
		return delegate;
	}

	/**
	 * Sets the summaries and enabled states from the stored values once, at creation;
	 * onSharedPreferenceChanged repeats the same pieces for each key that changes later. For
	 * example, a home country of "44" gives the summary "<home_country_code label> 44".
	 */
	private void refreshPreferences(SharedPreferences sharedPreferences) {
		String country = homeCountryPref.getText();
		String label = getString(R.string.home_country_code);
		homeCountryPref.setSummary(label + " " + country);

		country = divertCodesPref.getText();
		label = getString(R.string.divert_codes);
		divertCodesPref.setSummary(label + " " + country);

		// A missing key counts as false, so before the checkbox is ever set both dependent entries
		// stay enabled.
		boolean divertSpecific = sharedPreferences.getBoolean(getString(R.string.PREF_KEY_DIVERT_SPECIFIC), false);
		CardUtils.logInfo("ap", "divertSpecific=" + divertSpecific);
		if (divertSpecific) {
			divertAllPref.setEnabled(false);
			homeCountryPref.setEnabled(false);
		} else {
			divertAllPref.setEnabled(true);
			homeCountryPref.setEnabled(true);
		}
	}

	/**
	 * Reads "ads.status" from the default preferences of any Context and returns true when the key
	 * is absent. The starting true value is always overwritten by the read.
	 */
	public static boolean areAdsEnabled(Context ctx) {
		boolean adsEnabled = true;
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ctx);
		adsEnabled = settings.getBoolean("ads.status", true);
		return adsEnabled;
	}

	@Override
	public MenuInflater getMenuInflater() {
		return delegate.getMenuInflater(super.getMenuInflater());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The delegate runs before super here. In onPostCreate the order is reversed: super first,
		// then the delegate.
		delegate.onCreate(savedInstanceState);
		super.onCreate(savedInstanceState);
		setTitle(getString(R.string.settings));
		setContentView(R.layout.preference_view);
		addPreferencesFromResource(R.xml.preferences);
		PreferenceScreen ps = getPreferenceScreen();
		SharedPreferences sharedPreferences = ps.getSharedPreferences();
		// This registration is paired with the unregister call in onDestroy.
		sharedPreferences.registerOnSharedPreferenceChangeListener(this);
		// Each key string must name a preference of the matching type in R.xml.preferences, or the
		// cast fails. If a key is not found, findPreference returns null and the later calls on
		// that field fail.
		homeCountryPref = (EditTextPreference) ps.findPreference(getString(R.string.PREF_KEY_HOME_COUNTRY));
		divertCodesPref = (EditTextPreference) ps.findPreference(getString(R.string.PREF_KEY_DIVERT_SPECIFIC_CODES));
		divertSpecificPref = (CheckBoxPreference) ps.findPreference(getString(R.string.PREF_KEY_DIVERT_SPECIFIC));
		divertAllPref = (CheckBoxPreference) ps.findPreference(getString(R.string.PREF_KEY_DIVERT_ALL));
		refreshPreferences(sharedPreferences);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean result = false;
		// The |= operator does not short-circuit, so both the delegate and super always get to add
		// items. The result is true if either one reports true.
		result |= delegate.onCreateOptionsMenu(menu);
		result |= super.onCreateOptionsMenu(menu);
		return result;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    boolean result = false;
	    switch (item.getItemId()) {
	    case android.R.id.home:
	        getDelegate().onHomeSelected();
	        result = true;
	        break;
	    }
	    return result;
	}

	@Override
	protected void onDestroy() {
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		delegate.onPostCreate(savedInstanceState);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPref, String key) {
		// Keys are compared without regard to case against the resource strings. Keys that match
		// no branch are ignored.
		if (key.equalsIgnoreCase(getString(R.string.PREF_KEY_DIVERT_SPECIFIC))) {
			CardUtils.logDebug("ap", "Divert specific calls only ");
			boolean divertSpecific = sharedPref.getBoolean(key, false);
			if (divertSpecific) {
				divertAllPref.setEnabled(false);
				homeCountryPref.setEnabled(false);
			} else {
				divertAllPref.setEnabled(true);
				homeCountryPref.setEnabled(true);
			}
		} else if (key.equalsIgnoreCase(getString(R.string.PREF_KEY_DIVERT_SPECIFIC_CODES))) {
			String country = divertCodesPref.getText();
			String label = getString(R.string.divert_codes);
			divertCodesPref.setSummary(label + " " + country);
		} else if (key.equalsIgnoreCase(getString(R.string.PREF_KEY_HOME_COUNTRY))) {
			String country = homeCountryPref.getText();
			String label = getString(R.string.home_country_code);
			homeCountryPref.setSummary(label + " " + country);
		} else if (key.equalsIgnoreCase(getString(R.string.PREF_KEY_APP_ACTIVE))) {
			// If the key is somehow absent, the value defaults to true. Any exception from
			// setAppEnabled is only logged, so the stored value stays changed even if enabling or
			// disabling failed.
			boolean active = true;
			try {
				active = sharedPref.getBoolean(key, active);
				CardUtils.setAppEnabled(this, active);
			} catch (Exception e) {
				Log.e("ap", " exception while disabling autolookup ", e);
			}
		}
	}

	@Override
	protected void onTitleChanged(CharSequence title, int color) {
		// The delegate sees the new title before the framework handles it.
		delegate.onTitleChanged(title, color);
		super.onTitleChanged(title, color);
	}
}
