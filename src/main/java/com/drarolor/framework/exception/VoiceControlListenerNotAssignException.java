/*
 * Checked exception whose getMessage always returns one fixed text, ignoring the message given to
 * the constructor.
 */
package com.drarolor.framework.exception;

public class VoiceControlListenerNotAssignException extends Exception{
 
	private static final long serialVersionUID = 3118743626287983230L;

	public VoiceControlListenerNotAssignException(String detailMessage) {
		super(detailMessage);
	}
	
	@Override
	public String getMessage(){
		String message = "语音控制监听器未分配";
		return  message;
	}
}
