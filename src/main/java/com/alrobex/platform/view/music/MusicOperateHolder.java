/*
 * Static slots for the five music buttons, filled and wired by MusicControlView.
 */
package com.alrobex.platform.view.music;

import android.widget.Button;

public class MusicOperateHolder {
	public static Button last;
	public static Button next;
	public static Button pause;
	public static Button start;
	public static Button stop;
}
