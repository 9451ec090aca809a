package com.bridalio.phonereceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/**
 * Class phoneReceiver(for handles phone interruption)
 */
public class PhoneReceiver extends BroadcastReceiver {
	private static MyPhoneStateListener phoneLisner;

	@Override
    public void onReceive(Context context, Intent intent) {
		// A single listener is registered on the first broadcast and kept for later ones.
		if (phoneLisner != null) {
			return;
		}
		phoneLisner = new MyPhoneStateListener();
		TelephonyManager telephony = (TelephonyManager) 
			context.getSystemService(Context.TELEPHONY_SERVICE); 
		telephony.listen(phoneLisner, PhoneStateListener.LISTEN_CALL_STATE);
	}
}
