// Stand-in for the AdWhirl ad mediation SDK's layout, which no registry serves: a plain grey
// frame that holds whatever ad view is put into it; it fetches no ads.
package com.adwhirl;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.adwhirl.obj.Ration;

import java.lang.ref.WeakReference;

public class AdWhirlLayout extends FrameLayout {

	/** Told when an ad network has shown its ad. */
	public interface AdWhirlInterface {
		void adWhirlGeneric();
	}

	/** Puts a loaded ad view into the layout in place of the previous one. */
	public static class ViewAdRunnable implements Runnable {
		private final AdWhirlLayout layout;
		private final View adView;

		public ViewAdRunnable(AdWhirlLayout layout, View adView) {
			this.layout = layout;
			this.adView = adView;
		}

		@Override
		public void run() {
			layout.removeAllViews();
			layout.addView(adView);
		}
	}

	public WeakReference<Activity> activityReference;
	public final Handler handler = new Handler(Looper.getMainLooper());
	public Ration activeRation = new Ration();
	public AdWhirlManager adWhirlManager = new AdWhirlManager();

	private AdWhirlInterface adWhirlInterface;

	public AdWhirlLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.LTGRAY);
		activityReference = new WeakReference<Activity>(context instanceof Activity ? (Activity) context : null);
	}

	public void setAdWhirlInterface(AdWhirlInterface adWhirlInterface) {
		this.adWhirlInterface = adWhirlInterface;
	}

	/** An ad was shown: with no rotation here, the app's interface is told at once. */
	public void rotateThreadedDelayed() {
		if (adWhirlInterface != null) {
			adWhirlInterface.adWhirlGeneric();
		}
	}

	/** The current ad network failed: with no other network here, the area stays empty. */
	public void rollover() {
		removeAllViews();
	}
}
