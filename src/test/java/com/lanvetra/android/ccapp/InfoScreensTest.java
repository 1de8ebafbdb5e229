/*
 * Opens the help, about and share entries of MainActivity's menu and checks the intent each one
 * starts and the screen it leads to. menu builds a fresh MainActivity per call and takes its next
 * started intent. open also launches the target screen from that intent, and chosen unwraps the
 * intent inside a chooser.
 */
package com.lanvetra.android.ccapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.*;
import android.webkit.WebView;
import android.widget.TextView;
import java.util.ArrayList;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class InfoScreensTest {
	Application app = RuntimeEnvironment.getApplication();

	@Before
	public void ready() {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("eula.accepted", true)
				.putString(app.getString(R.string.PREF_KEY_HOME_COUNTRY), "+44").commit();
	}

	Intent menu(int item) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(main).clickMenuItem(item);
		return shadowOf(main).getNextStartedActivity();
	}

	<T extends Activity> T open(int item, Class<T> screen) {
		Intent i = menu(item);
		assertEquals(screen.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(screen, i).setup().get();
	}

	@Test
	public void helpLoadsVersionedPage() {
		InAppHelpActivity a = open(R.id.help, InAppHelpActivity.class);
		// The WebView is the first child of the content view. The loaded URL must end with ?v=1.0,
		// the app version, and a load error must show its description in a toast.
		WebView web = (WebView) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("?v=1.0"));
		shadowOf(web).getWebViewClient().onReceivedError(web, -2, "offline", "x");
		assertTrue(ShadowToast.getTextOfLatestToast().contains("offline"));
	}

	@Test
	public void aboutShowsVersionAndSendsFeedback() {
		About a = open(R.id.about, About.class);
		assertEquals("1.0", ((TextView) a.findViewById(R.id.about_app_version)).getText().toString());
		ArrayList<View> button = new ArrayList<>();
		// The feedback button is found by its label. The mail must then go through a chooser as a
		// mailto SENDTO whose body holds the device model and the app version.
		a.getWindow().getDecorView().findViewsWithText(button, a.getString(R.string.feedback), View.FIND_VIEWS_WITH_TEXT);
		button.get(0).performClick();
		Intent mail = chosen(shadowOf(a).getNextStartedActivity());
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto", mail.getData().getScheme());
		String body = mail.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(body.contains(Build.MODEL) && body.contains("1.0"));
	}

	@Test
	public void shareOffersText() {
		Intent send = chosen(menu(R.id.share));
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertEquals(app.getString(R.string.share_subject), send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(app.getString(R.string.share_text), send.getStringExtra(Intent.EXTRA_TEXT));
	}

	/**
	 * Fails unless the intent is a chooser, then returns the intent it wraps.
	 */
	static Intent chosen(Intent chooser) {
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}
}
