/*
 * Callback that pairs a button label with the action run when that button is pressed.
 */
package com.valnovia.android;

public interface Executable
{
	void execute();
	String getButttonName();
}
