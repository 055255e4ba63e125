/*
 * Splits incoming 16-bit PCM into 640-byte frames and measures each frame's energy and zero
 * crossings to track speech and trailing noise. It posts a volume level to the main Handler when
 * that level changes, and Speex-encodes each frame into an in-memory buffer. putData accepts
 * chunks of any length, carrying bytes that do not fill a frame over to the next call. sendData
 * drains the buffer to the network voice client, so each send covers everything encoded since the
 * previous one.
 */
package com.alrobex.platform.voice.recorder;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.alrobex.platform.SystemManagerStatic;
import com.alrobex.platform.service.StateHandler;
import com.drarolor.framework.util.AppConfig;
import com.alrobex.platform.util.ZLibUtils;
import com.ralvidex.robotspeech.codec.speex.SpeexConstants;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;

/**
 * 
 * 音频数据序齐数据处理器
 */
public class VoiceDataSendHandleMaxImpl implements VoiceDateSendHandle {
	private static final String TAG = "VoiceDataSendHandle";
	
	private Handler mainHandler = null;
	/**
	 * Frame length in bytes: 320 little-endian 16-bit samples, the unit for every energy pass and
	 * encoder call.
	 */
	private static int packetSize = 640;
	private ByteArrayOutputStream byteOutStream = new ByteArrayOutputStream(); // 用于组织音频数据的字节流
	private final Object mutex = new Object();
	private ByteBlock prevBlock = null;
	private int noiseCount = 0;//噪音计数
	private int spokenCount = 0;//说话次数
	private boolean hasVolumeRaised = false; //是否音量起伏了。 音量变化了。
	private float minFrameE = Float.MAX_VALUE;
	
	public VoiceDataSendHandleMaxImpl(Handler mainHandler) {
		this.mainHandler = mainHandler;
	}
	@Override
	public Map<String, Object> sendData() throws Exception {
		byte[] voice_bytes = processVoiceData();
		return SystemManagerStatic.getInstance().getNetVoiceClient().sendVoiceData(voice_bytes);
	}
	int last_volume;
	private byte[] processVoiceData() {
		try {
			byteOutStream.flush();
			byte[] recogData = byteOutStream.toByteArray();
			Log.d(TAG, "recogData:"+recogData.length);
			// Clearing the buffer and the pending tail lets the next utterance start empty; a
			// partial frame left over is dropped, not sent.
			byteOutStream.reset();
			prevBlock = null;
			// 按模式处理数据: 1:deflate压缩 ; 2:speex数据直接返回
			int mode = 2;
			switch(mode){
			  case 1://deflate
				   synchronized (mutex) {
					   recogData = ZLibUtils.compress_deflate(recogData);
				   }
				   return recogData;
			  case 2://speex
				   synchronized (mutex) {
					  return recogData;
				   }
			}
		} catch (IOException ioe) {
			ioe.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	@Override
	public void putData(byte[] buf, int size) {
		// 以下为改进数据序齐的代码
		// 其目的是不丢失数据
		int i = 0;
		// 如果上次残留有数据就补齐上次的数据再进行编码
		if (prevBlock != null) {
			byte[] tmpbuf = new byte[packetSize];
			int len = prevBlock.buf.length - prevBlock.offset;
			// Bytes taken from the new chunk to complete the frame; a 200-byte tail needs i = 440,
			// and the loop below continues from offset 440.
			i = packetSize - len;
			// 补齐剩余的数据
			System.arraycopy(prevBlock.buf, prevBlock.offset, tmpbuf, 0, len);
			System.arraycopy(buf, 0, tmpbuf, len, i);

			writeEncodedData(new ByteBlock(tmpbuf, 0));
			// 上次残留的数据进行了释放
			prevBlock = null;
		}

		// 开始进行编码
		while (i < size) {
			// 如果剩余的数据不足640个字节，读入残留缓存中
			if (size - i < packetSize) {
				byte[] tmpbuf = new byte[size - i];
				prevBlock = new ByteBlock(tmpbuf, 0);
				System.arraycopy(buf, i, tmpbuf, 0, size - i);
			} else { // 足够640个字节时才进行编码
				writeEncodedData(new ByteBlock(buf, i));
			}

			// With size 1500 and i starting at 440, one frame is encoded from 440, then the 420
			// bytes from 1080 become the new tail and i reaches 1720, ending the loop.
			i = i + packetSize;
		}
	}
	@Override
	public int getNoiseCount() {
		return noiseCount;
	}
	@Override
	public void setNoiseCount(int noiseCount) {
		this.noiseCount = noiseCount;
	}
	@Override
	public int getSpokenCount() {
		return spokenCount;
	}
	@Override
	public void setSpokenCount(int spokenCount) {
		this.spokenCount = spokenCount;
	}
	@Override
	public boolean isSpoken() {
		// Speech counts as present only after more than five loud frames and at least one volume
		// rise.
		return spokenCount>5 && hasVolumeRaised;
	}
	
	
	/**
	 * 统计一帧音频的能量与过零次数，更新说话/噪音计数和音量，并进行speex编码
	 * @param byteBlock
	 */
	private void writeEncodedData(ByteBlock byteBlock) { 
		byte[] encoded = null;
		float maxFrame = Float.MIN_VALUE;
		{ //检查有无说话音量
			float frameE = 0;
			int frameZ = 0;
			float prevFrame = Float.MAX_VALUE;
			float r = 0;
			for (int i = byteBlock.offset; i < (byteBlock.offset + packetSize); i += 2) {
				// Builds a signed sample from two little-endian bytes and scales it to about
				// -1..1.
				r = (short) ((byteBlock.buf[i] & 0xff) | (byteBlock.buf[i + 1] << 8)) / 32767F;
				frameE += r * r;
				if (prevFrame != Float.MAX_VALUE && Math.abs(r - prevFrame) > 0.05f
						&&
						(r > 0 && prevFrame < 0 || r < 0 && prevFrame > 0 ) )
					frameZ += 1;
				prevFrame = r;
				r = Math.abs(r);
				if (maxFrame < r)
					maxFrame = r;
			}
			// Noise is tracked only once speech has begun: a frame with energy under 1 and under
			// 80 crossings extends the quiet run, and any other frame restarts it.
			if (isSpoken()) { 
				if (frameE < 1 && frameZ < 80) {
					noiseCount += 1;
					Log.d(TAG, "==================noiseCount:"+noiseCount);
				}else{
					noiseCount = 0;
				}
			}

			// A frame is loud when energy is above 1 or crossings are above 80; values of exactly
			// 1 and 80 pass neither this test nor the quiet one.
			if (frameE > 1 || frameZ > 80) {
				spokenCount ++;
				if(spokenCount==1){
					Log.d(TAG, "+++++++++++++++++++++noiseCount:"+noiseCount);
				}
			}
			Log.d(TAG, ""+frameE+","+frameZ+","+"--------"+maxFrame);
			// A rise is recorded once a frame with energy of at least 5 exceeds the lowest energy
			// seen before it; the minimum is updated afterwards, so the frame is never compared
			// with itself.
			if (!hasVolumeRaised && frameE >= 5) { //如果果真存在 不同的音量范伏；
				hasVolumeRaised = frameE > minFrameE ;
			}
			if(minFrameE > frameE){
				minFrameE = frameE;
			}
		}

		{ //控制音量变化处理
			int volumenum;
			float volumeFrame = (int)(maxFrame*1000);
			int vt = 450;
			volumeFrame += vt;
			// Adding and subtracting 450 cancel out, so the level is
			// (int)(peak*1000)*1400/550*9/14/100; a peak of 0.3 gives 300, 763.6, 490 and level 4,
			// and peaks from about 0.55 upward are capped at 8.
			volumeFrame = (volumeFrame - vt ) * 1400 / 550; 
			volumenum = (int)(volumeFrame*9/14) / 100;
			if(volumenum>8)volumenum=8;
			if(last_volume!=volumenum){ //音量变化时发送一次
				Message msg = new Message();
				msg.what = StateHandler.RECEIVE_DOING_VOLUME; // 音量变化消息
				msg.getData().putInt("volume", volumenum);
				mainHandler.sendMessage(msg);
			}
			last_volume = volumenum; 
		}

		//speex 编码
		if(AppConfig.ASR_SEND_DATA_TYPE==8000){
			// 8000Hz: 每隔一个采样取一个，降采样后用窄带编码
			byte[] nb_bytes = new byte[packetSize/2];
			int j = 0;
			for (int i = byteBlock.offset; i < (byteBlock.offset + packetSize); i += 4) {
				nb_bytes[j++] = byteBlock.buf[i];
				nb_bytes[j++] = byteBlock.buf[i+1];
			}
			encoded = SystemManagerStatic.getInstance().
					getSpeexEncoder(SpeexConstants.MODE_NB).encode(nb_bytes, 0);
		}else{
			encoded = SystemManagerStatic.getInstance().
					getSpeexEncoder(SpeexConstants.MODE_WB).encode(byteBlock.buf, byteBlock.offset);
		}
		try {
			// Each encoded frame is stored as one length byte followed by its bytes; write(int)
			// keeps only the low eight bits of the length.
			byteOutStream.write(encoded.length);
			byteOutStream.write(encoded);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	 
	
	
	/**
	 * 用于存储pcm音频数据块，以解决压缩时丢失数据的问题
	 * 
	 */
	private static class ByteBlock {
		public byte[] buf;
		public int offset;

		public ByteBlock(byte[] buf, int offset) {
			this.offset = offset;
			this.buf = buf;
		}
	}

}
