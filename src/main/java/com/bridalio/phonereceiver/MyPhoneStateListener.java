/*
 * Pauses the shared controller's audio when a call rings and resumes it when the phone returns to
 * idle. The static controller is set from outside, and while it is null each state change is only
 * logged.
 */
package com.bridalio.phonereceiver;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.bridalio.activity.MainActivity;
import com.bridalio.utils.Log;

public class MyPhoneStateListener extends PhoneStateListener  {
	public static MainActivity controller=null;

	@Override
	public void onCallStateChanged(int state, String incomingNumber) {
		switch (state) {
		    case TelephonyManager.CALL_STATE_IDLE:
		        Log.i("PHONE STATE IDLE");
		        
		        if(controller!=null){
		        	controller.resumeAudio();
		        }
		        break;
		    case TelephonyManager.CALL_STATE_RINGING:
		        Log.i("PHONE STATE RINGING");
		        if(controller!=null){
		        	controller.pauseAudio();
		        }
		        break;
		    // Off-hook only logs, so audio paused on ringing stays paused through the call until
		    // the idle state arrives.
		    case TelephonyManager.CALL_STATE_OFFHOOK:
		        Log.i("PHONE STATE OFFHOOK");
		        break;
		}
	}
}
