/*
 * Forwards the window, menu and title callbacks to an ActivityDelegate made for this activity, so
 * the delegate requests the action bar feature during creation and turns on Up once creation has
 * finished.
 */
package com.lanvetra.android.ccapp.base;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;

/**
 * Activity that hands its action bar calls to an ActivityDelegate, as AppPreferences does.
 */
public class ActionBarActivity extends Activity {

	final ActivityDelegate delegate = ActivityDelegate.createInstance(this);

	protected ActivityDelegate getDelegate() {
		return delegate;
	}

	/**
	 * Sets the bar up for the top-level card list: its title and menu, without Up.
	 */
	protected void setupActionBar() {
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(false);
			actionBar.setDisplayShowTitleEnabled(true);
		}
	}

	@Override
	public MenuInflater getMenuInflater() {
		return delegate.getMenuInflater(super.getMenuInflater());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The delegate runs before super.onCreate because the action bar feature has to be
		// requested before any content view is set.
		delegate.onCreate(savedInstanceState);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		delegate.onPostCreate(savedInstanceState);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean result = false;
		// The non-short-circuit |= makes both the delegate and the superclass build their items,
		// and the menu is shown if either returns true.
		result |= delegate.onCreateOptionsMenu(menu);
		result |= super.onCreateOptionsMenu(menu);
		return result;
	}

	@Override
	protected void onTitleChanged(CharSequence title, int color) {
		delegate.onTitleChanged(title, color);
		super.onTitleChanged(title, color);
	}
}
