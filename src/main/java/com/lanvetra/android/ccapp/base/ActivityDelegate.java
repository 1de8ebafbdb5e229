package com.lanvetra.android.ccapp.base;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.Window;

import com.lanvetra.android.ccapp.MainActivity;

/**
 * Gives an activity the platform action bar: Up is shown once the activity is created, and Up
 * returns to the card list.
 */
public class ActivityDelegate {

	private final Activity activity;

	private ActivityDelegate(Activity activity) {
		this.activity = activity;
	}

	public static ActivityDelegate createInstance(Activity activity) {
		return new ActivityDelegate(activity);
	}

	public MenuInflater getMenuInflater(MenuInflater inflater) {
		return inflater;
	}

	/**
	 * Must run before the activity sets its content view.
	 */
	public void onCreate(Bundle savedInstanceState) {
		activity.getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
	}

	public void onPostCreate(Bundle savedInstanceState) {
		ActionBar actionBar = activity.getActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
	}

	/**
	 * The action bar's items come from the activity's own menu, so none are added here.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}

	/**
	 * The window already shows the title in the platform action bar.
	 */
	public void onTitleChanged(CharSequence title, int color) {
	}

	/**
	 * Returns to the card list already on the stack instead of starting another one.
	 */
	public void onHomeSelected() {
		Intent intent = new Intent(activity, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);
		activity.finish();
	}
}
