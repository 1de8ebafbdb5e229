/*
 * Robolectric tests of what happens when the app starts: the EULA gate, the home code prompt and
 * the crash report prompt. launch() starts MainActivity as the launcher would and runs everything
 * posted to the main looper. ready() stores the values needed to get past the first two gates.
 * shown() finds a dialog by its message. recordCrash() uses ReportManager to leave a crash report
 * on disk before launch, so that the prompt has something to ask about.
 */
package com.lanvetra.android.ccapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.widget.*;
import com.reports.ReportManager;
import java.util.Scanner;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	Application app = RuntimeEnvironment.getApplication();
	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

	@Before
	public void syncTasks() {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	/**
	 * Setup runs the activity through create, start and resume, and idle() then runs any posted
	 * messages, so dialogs the activity posts are already showing when the caller looks.
	 */
	ActivityController<MainActivity> launch() {
		Intent i = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, MainActivity.class);
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, i).setup();
		idle();
		return c;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	void ready() {
		prefs.edit().putBoolean("eula.accepted", true).putString(app.getString(R.string.PREF_KEY_HOME_COUNTRY), "+44").commit();
	}

	/**
	 * Matches each dialog shown so far against the message string. If two dialogs match, the test
	 * fails, so a prompt raised twice is caught. If none match, the result is null. Every shown
	 * dialog is cast to AlertDialog.
	 */
	Dialog shown(int msg) {
		Dialog found = null;
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (app.getString(msg).equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))) {
				assertNull("shown twice", found);
				found = d;
			}
		return found;
	}

	/**
	 * The default handler is cleared so that init() installs a new Recorder rather than returning
	 * early on an existing one. With a null previous handler, the Recorder only writes the report:
	 * it writes crash_report.txt, deletes the asked marker and passes the crash on to nobody. The
	 * saved handler is then put back.
	 */
	void recordCrash() {
		Thread.UncaughtExceptionHandler saved = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(null);
		ReportManager.init(app);
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new RuntimeException());
		Thread.setDefaultUncaughtExceptionHandler(saved);
	}

	@Test
	public void eulaGate() throws Exception {
		// With no stored EULA flag, MainActivity starts EULAActivity.
		Intent eula = shadowOf(launch().get()).getNextStartedActivity();
		assertEquals(EULAActivity.class.getName(), eula.getComponent().getClassName());
		EULAActivity a = Robolectric.buildActivity(EULAActivity.class, eula).setup().get();
		// The \A delimiter makes the whole asset a single token, so next() returns the full text.
		String asset = new Scanner(app.getAssets().open("EULA"), "UTF-8").useDelimiter("\\A").next();
		assertEquals(asset, ((TextView) a.findViewById(R.id.eulaTextView)).getText().toString());
		a.findViewById(R.id.eulaAccept).performClick();
		assertTrue(prefs.getBoolean("eula.accepted", false));
		assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());

		// Refusing must store false: the check uses a default of true, so a missing key also
		// fails. Nothing may be started, and the activity must finish.
		a = Robolectric.buildActivity(EULAActivity.class, eula).setup().get();
		a.findViewById(R.id.eulaRefuse).performClick();
		assertFalse(prefs.getBoolean("eula.accepted", true));
		assertNull(shadowOf(a).getNextStartedActivity());
		assertTrue(a.isFinishing());
	}

	@Test
	public void homeCodesPrompt() {
		// Only the EULA flag is stored and there is no home code, so launching raises the home
		// code prompt.
		prefs.edit().putBoolean("eula.accepted", true).commit();
		launch();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(d.isShowing());
		assertFalse(shadowOf(d).isCancelable());
		EditText input = (EditText) shadowOf(d).getView();
		assertEquals(InputType.TYPE_CLASS_PHONE, input.getInputType());
		// Codes separated by commas are stored exactly as typed.
		input.setText("+44,0044");
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("+44,0044", prefs.getString(app.getString(R.string.PREF_KEY_HOME_COUNTRY), null));
	}

	@Test
	public void crashPromptOnceThenYes() {
		ready();
		recordCrash();
		ActivityController<MainActivity> c = launch();
		// ready() and recordCrash() leave a pending report, so the launch shows the log_text
		// prompt.
		AlertDialog ask = (AlertDialog) shown(R.string.log_text);
		assertTrue(ask.isShowing());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(shown(R.string.collecting_logs).isShowing());
		assertTrue(shown(R.string.failed2collectlog).isShowing());
		// After pause and resume, the same dialog must be the only log_text match: shown() fails
		// on a second match, so the prompt was not raised again.
		c.pause().resume();
		idle();
		assertSame(ask, shown(R.string.log_text));
	}

	@Test
	public void crashPromptNoDropsReport() {
		ready();
		recordCrash();
		launch();
		AlertDialog ask = (AlertDialog) shown(R.string.log_text);
		ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		// Answering No must leave no pending report.
		assertFalse(ReportManager.getInstance(app).hasPendingReport());
		launch();
		// A second launch must raise no new prompt; only the first dialog matches.
		assertSame(ask, shown(R.string.log_text));
	}
}
