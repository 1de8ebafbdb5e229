// Stand-in for the AdWhirl SDK's base class of ad network adapters.
package com.adwhirl.adapters;

import com.adwhirl.AdWhirlLayout;
import com.adwhirl.a.c;

import java.lang.ref.WeakReference;

public abstract class e {

	protected final WeakReference<AdWhirlLayout> adWhirlLayoutReference;

	public e(AdWhirlLayout adWhirlLayout, c ration) {
		this.adWhirlLayoutReference = new WeakReference<AdWhirlLayout>(adWhirlLayout);
	}

	public abstract void handle();
}
