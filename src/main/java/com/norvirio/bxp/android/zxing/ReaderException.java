/*
 * Base for decode failures; fillInStackTrace returns null, so no stack trace is captured when one
 * is thrown.
 */
package com.norvirio.bxp.android.zxing;

public abstract class ReaderException extends Exception {
	ReaderException() {
		
	}
	
	  @Override
	  public final Throwable fillInStackTrace() {    
	      return null;  
	 }
	}
