/*
 * Checked exception carrying only a detail message, adding nothing to Exception.
 */
package com.drarolor.framework.exception;

public class EventParamCastNotFindException extends Exception {
	private static final long serialVersionUID = 4077406667143476102L; 
	
    public EventParamCastNotFindException(String detailMessage) {
        super(detailMessage);
    } 
}
