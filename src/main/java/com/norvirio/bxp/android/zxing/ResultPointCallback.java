/*
 * Callback that is handed possible result points as they are found.
 */
package com.norvirio.bxp.android.zxing;

public  interface ResultPointCallback {   
	  void foundPossibleResultPoint(ResultPoint point); 	  
}
