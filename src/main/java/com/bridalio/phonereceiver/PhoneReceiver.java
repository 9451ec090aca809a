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
	@Override
    public void onReceive(Context context, Intent intent) {
		// Each broadcast registers another new listener and none is ever unregistered, so the
		// callbacks can repeat.
		MyPhoneStateListener phoneLisner = new MyPhoneStateListener();
		TelephonyManager telephony = (TelephonyManager) 
			context.getSystemService(Context.TELEPHONY_SERVICE); 
		telephony.listen(phoneLisner, PhoneStateListener.LISTEN_CALL_STATE);
	}
}
