/*
 * Contract for decoding a single barcode from a binary image, with or without a table of hints,
 * plus a reset call.
 */
package com.norvirio.bxp.android.zxing;

import java.util.Hashtable;

public  interface Reader {   
	  Result decode(BinaryBitmap image)  
	      throws NotFoundException, ChecksumException, FormatException;  
	  
	    Result decode(BinaryBitmap image, Hashtable hints)  
	      throws NotFoundException, ChecksumException, FormatException;  
	  
	      void reset();  
	  
	}
