/*
 * Contract for decoding several barcodes from one image into an array, with an optional hint
 * table; either form may throw NotFoundException.
 */
package com.norvirio.bxp.android.zxing.multi;

import com.norvirio.bxp.android.zxing.BinaryBitmap;
import com.norvirio.bxp.android.zxing.NotFoundException;
import com.norvirio.bxp.android.zxing.Result;

import java.util.Hashtable;

public  interface MultipleBarcodeReader {   
	  Result[] decodeMultiple(BinaryBitmap image)  
	      throws NotFoundException;  
	  
	    Result[] decodeMultiple(BinaryBitmap image, Hashtable hints)  
	      throws NotFoundException;     
	}
