/*
 * Maps the SIM operator code from TelephonyManager to a MobileNetType by exact string comparison.
 * NONE is returned when the code is empty or matches none of the listed values.
 */
package com.valnovia.android.util;

import android.content.Context;
import android.telephony.TelephonyManager;

public class MoblieNetUtil {
    //移动联通电信运营商的代号
    public static enum MobileNetType {
        CMCC, CHU, CHA, NONE
    }

    public static MobileNetType getMobileType(Context context) {
        MobileNetType result = MobileNetType.NONE;
        TelephonyManager mTelephonyManager = (TelephonyManager) (context.getSystemService(Context.TELEPHONY_SERVICE));
        String iNumeric = mTelephonyManager.getSimOperator();//获取运营商代码
        // An empty operator code skips every comparison and leaves NONE.
        if (iNumeric.length() > 0) {
            if (iNumeric.equals("46000") || iNumeric.equals("46002")) {
                //中国移动的网号为46000和46002
                result = MobileNetType.CMCC;
            } else if (iNumeric.equals("46001")) {
                //中国联通的网号为46001
                result = MobileNetType.CHU;
            } else if (iNumeric.equals("46003")) {
                //中国电信的网号为46003
                result = MobileNetType.CHA;
            }
        }
        return result;
    }
}
