// Replacement for a device-details library that no registry serves: it describes this device
// for the feedback mail.
package com.deviceinfo;

import android.content.Context;
import android.os.Build;

public class DeviceInfo {

	public DeviceInfo(Context context) {
	}

	public String getDeviceDetails() {
		return "Manufacturer: " + Build.MANUFACTURER + "\nModel: " + Build.MODEL
				+ "\nAndroid: " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")";
	}
}
