/*
 * Contract for a sink that takes raw recorded audio through putData, tracks speech and noise
 * counts, and sends the collected data through sendData.
 */
package com.alrobex.platform.voice.recorder;

import java.util.Map;

/**
 * 
 * 写入录音音频数据的实现接口
 */
public interface VoiceDateSendHandle{
	Map<String,Object> sendData() throws Exception;
	/**
	 * 当要实现，自己的写入IO格式时，要先实现这个函数
	 * @param buf
	 */
	public void putData(byte[] buf, int size); 
	/**
	 * 噪音计数
	 */
	public int getNoiseCount();
	/**
	 * 设置噪音计数
	 */
	public void setNoiseCount(int noiseCount);
	
	public boolean isSpoken();
	
	public int getSpokenCount();
	/**
	 * 设置说话 计数
	 */
	public void setSpokenCount(int spokenCount);
}
