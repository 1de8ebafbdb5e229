// Stand-in for the AdWhirl SDK's listener interface, called when an ad is shown.
package com.adwhirl;

public interface c {

	void a();
}
