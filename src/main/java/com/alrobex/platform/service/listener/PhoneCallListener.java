package com.alrobex.platform.service.listener;

import android.telephony.PhoneStateListener;
import android.util.Log;

import com.alrobex.platform.UI2Activity;
import com.alrobex.platform.AlrobexHelper;

/**
 * Blocks voice questions while the phone rings or a call is active.
 */
public class PhoneCallListener extends PhoneStateListener {
	private String TAG = "PhoneCallListener";

	@Override
	public void onCallStateChanged(int state, String incomingNumber) {
		Log.i(TAG, "onCallStateChanged");
		super.onCallStateChanged(state, incomingNumber);

		
		switch(state){
		// 0, 1 and 2 are the TelephonyManager call states idle, ringing and off-hook.
		case 0:
			UI2Activity.mCanMakeAskQuestion = true;
			break;
		// Ringing or off-hook also stops any recording in progress.
		case 1:
			UI2Activity.mCanMakeAskQuestion = false;
			AlrobexHelper.getHelperInstance().stopRecodeAndNoAction();
			break;
		case 2:
			UI2Activity.mCanMakeAskQuestion = false;
			AlrobexHelper.getHelperInstance().stopRecodeAndNoAction();
			break;

		}
	}
}
