/*
 * Watches the phone's call state once an outgoing call has been diverted, and ends the call
 * service when that call finishes. The constructor registers the listener with the
 * TelephonyManager, so creating an instance is enough to start it. An idle state counts as the end
 * of the call only after an off-hook state has been seen.
 */
package com.lanvetra.android.ccapp;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.flurry.android.FlurryAgent;

class CallStateListener extends PhoneStateListener {
	final OutgoingCallReceiver receiver;

	private boolean callActive = false;

	private TelephonyManager telephony;
	Context context;
	String number;
	String dialedNumber;

	CallStateListener(OutgoingCallReceiver receiver, Context context, String number, String dialedNumber) {
		this.receiver = receiver;
		this.context = context;
		this.number = number;
		this.dialedNumber = dialedNumber;

		telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		telephony.listen(this, PhoneStateListener.LISTEN_CALL_STATE);
		callActive = false;

	}

	private void stopListening() {
		try {
			telephony.listen(this, LISTEN_NONE);
		} catch (Exception e) {

			Log.e("MyPhoneStateListener", "", e);

		}
	}

	public void onCallStateChanged(int state, String incomingNumber)

	{
		switch (state) {

		case TelephonyManager.CALL_STATE_RINGING:
			break;
		case TelephonyManager.CALL_STATE_OFFHOOK:
			callActive = true;
			break;

		case TelephonyManager.CALL_STATE_IDLE:
			if (callActive) {
				try {
					// Unregistering first stops any later idle event from ending the service a
					// second time. A failure in either step is reported, not rethrown.
					stopListening();

					receiver.endCallService(context);

				} catch (Exception e) {					
					CardUtils.reportError("MyPhoneStateListener", e.getMessage(), e);
					FlurryAgent.onError("call_end", e.getMessage(), getClass().getSimpleName());
				}
			}
			break;
		}

	}
}
