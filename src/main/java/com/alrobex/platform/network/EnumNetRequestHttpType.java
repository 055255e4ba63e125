/*
 * Has exactly two constants; code that switches on it needs only these two cases.
 */
package com.alrobex.platform.network;

/**
 * 请求发往哪一个服务器：基础服务器（问答、初始化、升级）或语音服务器（识别、合成）
 */
public enum EnumNetRequestHttpType {
	BASE_HTTP, VOICE_HTTP
}
