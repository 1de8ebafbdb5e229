// Stand-in for the AdWhirl ad mediation SDK's layout, which no registry serves: a plain grey
// frame that holds whatever ad view is put into it; it fetches no ads.
package com.adwhirl;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.lang.ref.WeakReference;

public class AdWhirlLayout extends FrameLayout {

	public WeakReference<Activity> a;
	public final Handler b = new Handler(Looper.getMainLooper());
	public com.adwhirl.a.c g = new com.adwhirl.a.c();
	public com.adwhirl.a.c j = g;

	private c adWhirlInterface;

	public AdWhirlLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.LTGRAY);
		a = new WeakReference<Activity>(context instanceof Activity ? (Activity) context : null);
	}

	public void setAdWhirlInterface(c adWhirlInterface) {
		this.adWhirlInterface = adWhirlInterface;
	}

	/** An ad was shown. */
	public void b() {
		if (adWhirlInterface != null) {
			adWhirlInterface.a();
		}
	}

	/** The current ad network failed: with no other network here, the area stays empty. */
	public void c() {
		removeAllViews();
	}
}
