/*
 * Contract for rendering text as a barcode of a given format into a bit matrix of the requested
 * width and height, optionally guided by a hint table.
 */
package com.norvirio.bxp.android.zxing;

import com.norvirio.bxp.android.zxing.common.BitMatrix;

import java.util.Hashtable;

public  interface Writer {   
	  BitMatrix encode(String contents, BarcodeFormat format, int width, int height)  
	      throws WriterException;  
	  
	    BitMatrix encode(String contents, BarcodeFormat format, int width, int height, Hashtable hints)  
	      throws WriterException;  
	  
	}
