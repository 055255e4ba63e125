/*
 * Tracks telephony call state to gate a static flag on UI2Activity. An idle line sets
 * mCanMakeAskQuestion to true, while a ringing or off-hook call sets it false and calls
 * stopRecodeAndNoAction on the AlrobexHelper singleton.
 */
package com.alrobex.platform.service.listener;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.alrobex.platform.UI2Activity;
import com.alrobex.platform.AlrobexHelper;

public class PhoneCallListener extends PhoneStateListener {
	private String TAG = "PhoneCallListener";

	@Override
	public void onCallStateChanged(int state, String incomingNumber) {
		Log.i(TAG, "onCallStateChanged");
		super.onCallStateChanged(state, incomingNumber);

		
		// Any other state value matches no case and leaves the flag unchanged.
		switch(state){
		case TelephonyManager.CALL_STATE_IDLE:
			UI2Activity.mCanMakeAskQuestion = true;
			break;
		case TelephonyManager.CALL_STATE_RINGING:
			UI2Activity.mCanMakeAskQuestion = false;
			AlrobexHelper.getHelperInstance().stopRecodeAndNoAction();
			break;
		case TelephonyManager.CALL_STATE_OFFHOOK:
			UI2Activity.mCanMakeAskQuestion = false;
			AlrobexHelper.getHelperInstance().stopRecodeAndNoAction();
			break;

		}
	}
}
