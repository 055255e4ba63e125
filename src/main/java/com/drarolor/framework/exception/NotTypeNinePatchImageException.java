/*
 * Checked exception that can be created with or without a detail message.
 */
package com.drarolor.framework.exception;

public class NotTypeNinePatchImageException extends Exception {

	private static final long serialVersionUID = 3333418503607990496L;

	public NotTypeNinePatchImageException() { 
	}

	public NotTypeNinePatchImageException(String detailMessage) {
		super(detailMessage); 
	}

}
