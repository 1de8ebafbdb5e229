// Stand-in for the AdWhirl SDK's ad network details: it holds no settings and counts nothing.
package com.adwhirl.a;

public class c {

	public void d() {
	}
}
