/*
 * Robolectric tests of the settings screen that the main activity's menu opens. Before each test,
 * ready() stores an accepted EULA, the home code "+44" and the divert codes "0091". open() then
 * reaches AppPreferences through the settings menu item, so each test also checks that route. The
 * tests then change preferences and check the summaries, which preferences are enabled, the state
 * of the call receiver component and the up navigation.
 */
package com.lanvetra.android.ccapp;

import static android.content.pm.PackageManager.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.preference.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	Application app = RuntimeEnvironment.getApplication();

	@Before
	public void ready() {
		// Paused AsyncTasks run at once on the calling thread, so any background work an activity
		// starts has finished before the next assertion.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// The EULA flag and a home code are stored so that MainActivity opens without the EULA
		// screen or home code prompt that StartTest shows when these values are missing; commit()
		// writes them before any activity is built.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("eula.accepted", true).putString(key(R.string.PREF_KEY_HOME_COUNTRY), "+44")
				.putString(key(R.string.PREF_KEY_DIVERT_SPECIFIC_CODES), "0091").commit();
	}

	String key(int id) {
		return app.getString(id);
	}

	/**
	 * Each call builds a new MainActivity and a new AppPreferences, so a second call shows what is
	 * read back from the stored preferences rather than the state left in an open screen.
	 */
	AppPreferences open() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(main).clickMenuItem(R.id.menu_settings);
		Intent i = shadowOf(main).getNextStartedActivity();
		assertEquals(AppPreferences.class.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(AppPreferences.class, i).setup().get();
	}

	Preference pref(AppPreferences a, int id) {
		return a.findPreference(key(id));
	}

	/**
	 * A summary is the label string, one space and the stored value, for example the
	 * home_country_code text followed by " +44".
	 */
	void assertSummaries(AppPreferences a, String home, String divert) {
		assertEquals(key(R.string.home_country_code) + " " + home, pref(a, R.string.PREF_KEY_HOME_COUNTRY).getSummary());
		assertEquals(key(R.string.divert_codes) + " " + divert, pref(a, R.string.PREF_KEY_DIVERT_SPECIFIC_CODES).getSummary());
	}

	@Test
	public void summariesShowAndFollowCodes() {
		AppPreferences a = open();
		assertSummaries(a, "+44", "0091");
		((EditTextPreference) pref(a, R.string.PREF_KEY_HOME_COUNTRY)).setText("0033");
		((EditTextPreference) pref(a, R.string.PREF_KEY_DIVERT_SPECIFIC_CODES)).setText("0086");
		// The summaries follow setText at once, with no reopening of the screen.
		assertSummaries(a, "0033", "0086");
	}

	/**
	 * The divert-all and home country preferences must always be enabled or disabled together.
	 */
	void assertDivertAllowed(AppPreferences a, boolean allowed) {
		assertEquals(allowed, pref(a, R.string.PREF_KEY_DIVERT_ALL).isEnabled());
		assertEquals(allowed, pref(a, R.string.PREF_KEY_HOME_COUNTRY).isEnabled());
	}

	@Test
	public void divertSpecificDisablesDivertAllAndHomeCodes() {
		AppPreferences a = open();
		CheckBoxPreference specific = (CheckBoxPreference) pref(a, R.string.PREF_KEY_DIVERT_SPECIFIC);
		assertDivertAllowed(a, true);
		specific.setChecked(true);
		assertDivertAllowed(a, false);
		// The reopened screen must still show both preferences disabled, read from the stored
		// checkbox.
		a = open();
		assertDivertAllowed(a, false);
		((CheckBoxPreference) pref(a, R.string.PREF_KEY_DIVERT_SPECIFIC)).setChecked(false);
		assertDivertAllowed(a, true);
	}

	@Test
	public void appActiveTogglesReceiver() {
		CheckBoxPreference active = (CheckBoxPreference) pref(open(), R.string.PREF_KEY_APP_ACTIVE);
		ComponentName receiver = new ComponentName(app, OutgoingCallReceiver.class);
		// Unchecking the preference sets the OutgoingCallReceiver component to disabled in the
		// package manager, and checking it enables it again.
		active.setChecked(false);
		assertEquals(COMPONENT_ENABLED_STATE_DISABLED, app.getPackageManager().getComponentEnabledSetting(receiver));
		active.setChecked(true);
		assertEquals(COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager().getComponentEnabledSetting(receiver));
	}

	@Test
	public void upReturnsToCardList() {
		AppPreferences a = open();
		// The action bar's display options bitmask must include DISPLAY_HOME_AS_UP.
		assertTrue((a.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
		shadowOf(a).clickMenuItem(android.R.id.home);
		Intent up = shadowOf(a).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), up.getComponent().getClassName());
		// With CLEAR_TOP, the existing MainActivity is reused instead of a second one being
		// stacked, and the settings activity finishes.
		assertTrue((up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertTrue(a.isFinishing());
	}
}
