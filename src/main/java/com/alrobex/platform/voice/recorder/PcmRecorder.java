/*
 * Runs on its own thread. run waits until setRecording(true) or cancel, then records in 640-byte
 * blocks and feeds each block to a VoiceDataSendHandleMaxImpl. The loop ends when isRecording
 * turns false, after 1500 blocks, on a failed read, or once the handle reports speech followed by
 * enough quiet blocks. Unless cancel was called, it then posts RECEIVE_FINISH_STOP and one result
 * message. The three volatile flags are the only state shared with the controlling thread.
 */
package com.alrobex.platform.voice.recorder;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.alrobex.platform.service.StateHandler;

import java.util.Map;

/**
 * 录音线程：以 16kHz 单声道 16 位读取麦克风，每 640 字节交给 VoiceDataSendHandleMaxImpl 编码；
 * setRecording(false) 或说话结束后的静音足够长时停止，然后发送识别，并用 StateHandler 的消息码通知 handler
 */
public class PcmRecorder implements Runnable {

	private static final String TAG = "PcmRecorder";

	private static final int SAMPLE_RATE = 16000;

	/**
	 * 640 bytes is 320 16-bit samples, or 20 ms at 16 kHz; the frame counts below depend on this.
	 */
	private static final int BLOCK_SIZE = 640;

	/** 说话后连续这么多帧（每帧 20ms）静音即认为说完 */
	private static final int END_NOISE_FRAMES = 40;

	/** 最长录音帧数（30 秒） */
	private static final int MAX_FRAMES = 1500;

	private Handler handler;

	private Context context;

	private volatile boolean isRecording = false;

	private volatile boolean started = false;

	private volatile boolean cancelled = false;

	public PcmRecorder(Handler handler, Context context) {
		this.handler = handler;
		this.context = context;
	}

	public void setRecording(boolean isRecording) {
		this.isRecording = isRecording;
		if (isRecording) {
			started = true;
		}
	}

	/**
	 * 停止录音，不识别也不通知
	 */
	public void cancel() {
		cancelled = true;
		// Setting started lets a thread still waiting in run move on; cancelled then skips
		// recognition and all messages.
		started = true;
		isRecording = false;
	}

	@Override
	public void run() {
		try {
			// Polls every 10 ms; an interrupt during the wait ends the thread without recording or
			// sending messages.
			while (!started) {
				Thread.sleep(10);
			}
		} catch (InterruptedException e) {
			return;
		}
		VoiceDataSendHandleMaxImpl voiceHandle = new VoiceDataSendHandleMaxImpl(handler);
		int minSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
		AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT, Math.max(minSize, BLOCK_SIZE * 10));
		try {
			record.startRecording();
			byte[] buf = new byte[BLOCK_SIZE];
			int frames = 0;
			while (isRecording && frames < MAX_FRAMES) {
				int size = record.read(buf, 0, BLOCK_SIZE);
				// A zero or negative return, which is an AudioRecord error code, ends recording as
				// if it had been stopped.
				if (size <= 0) {
					break;
				}
				voiceHandle.putData(buf, size);
				frames++;
				if (voiceHandle.isSpoken() && voiceHandle.getNoiseCount() >= END_NOISE_FRAMES) {
					break;
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "录音失败", e);
		} finally {
			// The recorder is stopped and released whatever happened, and isRecording is cleared
			// so the controlling thread sees that recording is over.
			isRecording = false;
			record.stop();
			record.release();
		}
		if (!cancelled) {
			handler.sendEmptyMessage(StateHandler.RECEIVE_FINISH_STOP);
			send(voiceHandle);
		}
	}

	private void send(VoiceDataSendHandleMaxImpl voiceHandle) {
		Message msg = new Message();
		// With no speech detected, nothing is sent and the handler gets the empty-result code.
		if (!voiceHandle.isSpoken()) {
			msg.what = StateHandler.RECEIVE_SERVER_WORD_MSG_NULL;
			handler.sendMessage(msg);
			return;
		}
		try {
			Map<String, Object> result = voiceHandle.sendData();
			if (Boolean.TRUE.equals(result.get("success"))) {
				String word = (String) result.get("word");
				// A success with blank text is also reported as empty.
				msg.what = word == null || word.trim().length() == 0 ? StateHandler.RECEIVE_SERVER_WORD_MSG_NULL
						: StateHandler.RECEIVE_SERVER_WORD_MSG;
				msg.getData().putString("word", word);
			} else {
				msg.what = StateHandler.RECEIVE_SERVER_ERROR;
				msg.getData().putString("errMsg", String.valueOf(result.get("errMsg")));
				// A present errCode must be an Integer, or the cast throws; an absent one gives 0.
				msg.getData().putInt("errCode", result.get("errCode") == null ? 0 : (Integer) result.get("errCode"));
			}
		} catch (Exception e) {
			Log.e(TAG, "语音识别失败", e);
			msg.what = StateHandler.RECEIVE_SERVER_ERROR;
			// This path puts no errCode in the message, so receivers reading it get the default.
			msg.getData().putString("errMsg", "语音识别失败 !");
		}
		handler.sendMessage(msg);
	}
}
