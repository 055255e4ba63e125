/*
 * Kinds of event a plugin view reports through a ViewEvent.
 */
package com.drarolor.framework.pnp.plugin;

public enum EnumViewEventType {
	
	语音识别,
	智能回答,
	语音合成,
	调用CALL命令,
	通用数据
}
