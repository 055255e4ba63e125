/*
 * Minimal contract for comparing two objects, with the result returned as an int.
 */
package com.norvirio.bxp.android.zxing.common;

public  interface Comparator {   
	  public  int compare(Object a, Object b);  
}
