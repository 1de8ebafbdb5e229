/*
 * Shuts the call service down on its own thread. It ends the Flurry session, updates divert stats,
 * waits two seconds, updates the call log, then leaves the foreground and stops the service.
 */
package com.lanvetra.android.ccapp;

import android.app.Service;

class DelayedStopThread extends Thread {
	final Service service;
	final CallService callService;

	DelayedStopThread(CallService callService, Service service) {
		this.callService = callService;
		this.service = service;
	}

	@Override
	public void run() {
		CallService.endFlurrySession(service);
		CallService.runCallDivertStatsUpdate(callService, System.currentTimeMillis());
		try {
			Thread.sleep(2000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		CallService.runCallLogUpdate(callService, service);
		callService.stopForegroundCompat(1);
		service.stopSelf();
	}
}
