// Stand-in for the AdWhirl SDK's base class of ad network adapters.
package com.adwhirl.adapters;

import com.adwhirl.AdWhirlLayout;
import com.adwhirl.obj.Ration;

import java.lang.ref.WeakReference;

public abstract class AdWhirlAdapter {

	protected final WeakReference<AdWhirlLayout> adWhirlLayoutReference;

	public AdWhirlAdapter(AdWhirlLayout adWhirlLayout, Ration ration) {
		this.adWhirlLayoutReference = new WeakReference<AdWhirlLayout>(adWhirlLayout);
	}

	public abstract void handle();
}
