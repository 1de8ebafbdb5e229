/*
 * Loading this class throws if ContactsContract is absent. The empty method only triggers that
 * check.
 */
package com.lanvetra.android.ccapp;

class DeviceProbe {
	
	public static void ensureContactsLoaded() {
	}
	
	static {	
		try {    		
	        Class.forName("android.provider.ContactsContract");
	    }
	    catch (Exception e) {
	        throw new RuntimeException(e); 
	    }		
	}
	
}
