/*
 * Saves whatever text is in the country input as the home country preference when its dialog
 * button is clicked.
 */
package com.lanvetra.android.ccapp;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.EditText;

final class SaveCountryListener implements DialogInterface.OnClickListener {

	final EditText countryInput;
	final SharedPreferences preferences;
	final Activity activity;

	SaveCountryListener(EditText text, SharedPreferences preferences,
			Activity activity) {
		this.countryInput = text;
		this.preferences = preferences;
		this.activity = activity;
	}

	@Override
    public void onClick(DialogInterface dialog, int which) {

		String homeCountry = countryInput.getText().toString();
		//save homeCountry
		SharedPreferences.Editor edit = preferences.edit();
		// The preference key comes from a string resource, so code that reads the value must use
		// the same resource.
		edit.putString(activity.getString(R.string.PREF_KEY_HOME_COUNTRY),
				homeCountry);
		
		// commit writes synchronously on the calling thread and returns whether it succeeded; that
		// result is not used here.
		edit.commit();
	}
}
