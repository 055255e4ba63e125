/*
 * Turns text into playable PCM audio. putWordData sends the text through the network voice client
 * and reads back a map. When "success" parses as true, the "voice" bytes go to processVoiceData,
 * which decodes them into 16-bit PCM. Any failure ends in a null result.
 */
package com.alrobex.platform.voice.player;

import com.alrobex.platform.SystemManagerStatic;
import com.alrobex.platform.util.ZLibUtils;
import com.ralvidex.robotspeech.codec.speex.SpeexConstants;

import java.io.ByteArrayOutputStream;
import java.util.Map;

/**
 * 解析服务器语音数据
 */
public class VoiceDataAcceptHandle {
	
	
	public byte[] putWordData(String value){
		try {
			Map<String,Object> dataMap = SystemManagerStatic.getInstance().getNetVoiceClient().sendWordForVoice(value);
			Object synBack=dataMap.get("success");
			// The value is read through toString, so a missing "success" key throws, is caught
			// below, and null is returned.
			boolean b=Boolean.parseBoolean(synBack.toString());
			if(b==true){
				return processVoiceData((byte[])dataMap.get("voice"));
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	

	
	/**
	 * 给线程提供处理语音数据的
	 * @param voiceSendDataBOS
	 */
	
	public byte[] processVoiceData(byte[] voiceSendDataBOS) {
		byte[] pcmData = null;
		if(voiceSendDataBOS != null){

			// 语音数据压缩方式：1 为 deflate，2 为 speex 分帧
			switch(2){
			case 1:
				pcmData = ZLibUtils.decompress_deflate(voiceSendDataBOS);
				break;
			case 2:
				try {
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					int index = 0;
					int singleLength = 0;
					
					byte[] simpeVoiceData = voiceSendDataBOS;
					
					// 每帧以一个长度字节开头，后接该长度的编码数据
					while(index < simpeVoiceData.length) {
						// The length byte is a signed Java byte. Example: for frames [20, 20
						// bytes, 20, 20 bytes], index 0 reads 20, decodes bytes 1 to 20, and then
						// moves to 21.
						singleLength = simpeVoiceData[index];
						
						index =  index + 1;

						byte[] pcm = SystemManagerStatic.getInstance().getSpeexDecoder(SpeexConstants.MODE_NB).decode(simpeVoiceData, index, singleLength);
						
						bos.write(pcm);
						
						index = index + singleLength;
					} 
					
					bos.flush();
					pcmData = bos.toByteArray();
				} catch (Exception e) {
					e.printStackTrace();
				}   
				
				break;
				
			default:
				break;
			
			}
		}
		return pcmData;
	}

}
