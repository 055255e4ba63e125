/*
 * Turns a decoded barcode into an ISBN result only when the format is EAN-13 and the text has
 * exactly 13 characters beginning with 978 or 979. Every other case, including null text, returns
 * null so the caller can try another parser.
 */
package com.norvirio.bxp.android.zxing.client.result;

import com.norvirio.bxp.android.zxing.BarcodeFormat;
import com.norvirio.bxp.android.zxing.Result;

public class ISBNResultParser extends ResultParser{
	private ISBNResultParser() {
		
	}
	
	 public static ISBNParsedResult parse(Result result) {  
		    BarcodeFormat format = result.getBarcodeFormat();  
		    if (!BarcodeFormat.EAN_13.equals(format)) 
		    	{
		    	return null;
		    	}  
		    String rawText = result.getText();  
		    if (rawText == null) 
		    	{
		    	return null;  
		    	}  
		    int length = rawText.length();  
		    if (length != 13) 
		    	{
		    	return null;  
		    	}  
		    // For example, 9780306406157 passes, while a 13-character text starting 012 returns
		    // null.
		    if (!rawText.startsWith("978") && !rawText.startsWith("979")) 
		    	{
		    	return null;  
		    	}  	

		    return new ISBNParsedResult(rawText);  
		    
		  } 

}
