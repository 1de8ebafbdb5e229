/*
 * Walks the chain of screens the app starts by itself from launch and saves a PNG of each. Each
 * screen is built with the intent its predecessor started, so the walk ends when a screen starts
 * nothing. Native graphics mode makes drawing produce real pixels.
 */
package com.lanvetra.android.ccapp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The app's start, as the launcher makes it: MainActivity, then each screen it opens in turn,
 * each saved as target/screens/N-Name.png. Run with: mvn -q test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

	@Test
	public void start() throws Exception {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(org.robolectric.RuntimeEnvironment.getApplication(), MainActivity.class);
		Activity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		// At most nine screens are saved, which stops the walk if screens keep starting one
		// another.
		for (int n = 1; activity != null && n < 10; n++) {
			ShadowLooper.idleMainLooper();
			save(activity, n);
			Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
			// The next activity class is loaded by the name in the started intent's component.
			activity = next == null ? null : (Activity) Robolectric
					.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
					.setup().get();
		}
	}

	private static void save(Activity activity, int n) throws Exception {
		View view = activity.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size; a zero width or height would make
		// createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		File file = new File("target/screens", n + "-" + activity.getClass().getSimpleName() + ".png");
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screen " + n + ": " + file);
	}
}
