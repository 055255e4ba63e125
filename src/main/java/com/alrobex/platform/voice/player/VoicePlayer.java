/*
 * Speaks reply text through one of three engines, chosen by the "synth_engine" setting. "kdxf"
 * uses the helper's iflytek SynthesizerPlayer and "jths" a lazily created jtTTS. Any other value
 * fetches PCM from the server on a single background thread and writes it to an 8000 Hz mono
 * 16-bit streaming AudioTrack. After server playback, if SystemManagerStatic.isRecord is set, the
 * main handler is told to restart recording. A failed fetch reports RECEIVE_SERVER_ERROR to the
 * main handler instead.
 */
package com.alrobex.platform.voice.player;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.iflytek.speech.SynthesizerPlayer;
import com.alrobex.platform.SystemManagerStatic;
import com.alrobex.platform.AlrobexHelper;
import com.alrobex.platform.UI2Activity;
import com.alrobex.platform.io.jtTTS;
import com.alrobex.platform.service.StateHandler;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class VoicePlayer {
	private static final String TAG = "VoicePlayer";
	private VoiceDataAcceptHandle cdaHandle = null;
	
	private Context context = null;
	private Handler mainHandler = null;
	private AudioManager mAudioManager = null;
	
	private ExecutorService playerVoiceThread = null;
	
	private AudioTrack audioTrack;

	private SharedPreferences mSharedPreferences;

	private jtTTS jtts;
	
	public VoicePlayer(Context context,Handler mainHandler){
		mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		
		this.context = context;
		this.mainHandler = mainHandler;
				
		cdaHandle = new VoiceDataAcceptHandle();
		// Server requests run one at a time in submission order, and each task blocks through its
		// own playback.
		playerVoiceThread = Executors.newSingleThreadExecutor();
		
		 mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
	        int minbuffersize = AudioTrack.getMinBufferSize(8000,
	        		AudioFormat.CHANNEL_OUT_MONO,
	        		AudioFormat.ENCODING_PCM_16BIT);
	        // The track's buffer is twice the minimum the platform reports for this format.
	        audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 8000, AudioFormat.CHANNEL_OUT_MONO,
	        		AudioFormat.ENCODING_PCM_16BIT, minbuffersize*2, AudioTrack.MODE_STREAM);
	        
		
	}
	


	/**
	 * 后台对话播放管理器
	 * 
	 * @param value
	 */

	public void putWord(final String value) {

		String recogEngine = "alrobex";// 默认语音合成引擎
		if (mSharedPreferences != null) {
			recogEngine = mSharedPreferences.getString("synth_engine", "alrobex");
		}
		if (recogEngine.equals("kdxf")) {
			SynthesizerPlayer player = AlrobexHelper.getHelperInstance().mKDCFPlayer;
			player.setVoiceName(mSharedPreferences.getString("voice_library",
					"vixy"));
			player.playText(value, "ent=vivi21," + "bft=5", null);
			AlrobexHelper.getHelperInstance().setMicphoneState(UI2Activity.IDLE);
		}else if(recogEngine.equals("jths")){  //捷通本地语音合成引擎
			// If initTTSLib returns -1, a toast is shown and jtts stays null, so the next call
			// tries the init again.
			if (jtts == null) {
				jtTTS tts = new jtTTS(context);
				if(tts.initTTSLib(0)==-1)
				{
					Toast.makeText(context, "你尚未安装捷通本地中文语音合成引擎", Toast.LENGTH_SHORT).show();
				}
				else
					jtts = tts;
			}
			
			if(jtts!=null) jtts.playText(value);
		}else {
			if (cdaHandle != null) {
				// Playback in progress is stopped before the new request is queued.
				stopPlayerVoice();
				AlrobexHelper.getHelperInstance().setMicphoneState(UI2Activity.IDLE);
				playerVoiceThread.execute(new Runnable() {
					@Override
					public void run() {
						byte[] voiceDatas = cdaHandle.putWordData(value);
						
						if (voiceDatas != null) {
							
							// Posted so the mic state changes on the helper handler's thread,
							// while playback continues here.
							AlrobexHelper.getHelperInstance().getHandler().post(new Runnable() {
								@Override
								public void run() {
									AlrobexHelper.getHelperInstance().setMicphoneState(UI2Activity.IDLE);
								}
							});
							playerPcmData(voiceDatas);

						} else {

							// 发送语音文本值
							Message msg = new Message();
							// "errMsg" tells the main handler why the fetch failed.
							msg.what = StateHandler.RECEIVE_SERVER_ERROR;
							msg.getData().putString("errMsg", "网络连接超时,请重新说话!");
							mainHandler.sendMessage(msg);
						}

					}

				});
			}
		 }
	}

	/**
	 * 播放PCM语音数据，播放完成后按需重新启动录音
	 * 
	 * @param pcmByteVoice
	 */
	public void playerPcmData(byte[] pcmByteVoice) {
		audioTrack.play();
      
        long tim=System.currentTimeMillis();
        // In streaming mode write blocks until all data is queued, so tim1 - tim is the time spent
        // in write, in milliseconds.
        int error=audioTrack.write(pcmByteVoice, 0, pcmByteVoice.length);
        Log.d(TAG, "准备播放"+pcmByteVoice.length+"字节的语音数据,播放后返回:"+error);
        long tim1=System.currentTimeMillis();
        Log.d(TAG, "总共播放了+"+(tim1-tim)+"秒得语音");
        // The track is stopped after each reply and started again by the next play call.
        audioTrack.stop();
        if(SystemManagerStatic.isRecord){
        	Log.d(TAG, "server---重新启动录音流程");
        	// Sends message 6 after 500 ms, then clears the flag so one set of the flag gives one
        	// restart.
        	mainHandler.sendEmptyMessageDelayed(6, 500);
        	SystemManagerStatic.isRecord = false;
        }
	}
	
	public void putByteVoice(byte[] byteVoice)
	{
		// Unlike playerPcmData, data is queued before play and the track is left playing.
		audioTrack.write(byteVoice, 0, byteVoice.length);
		audioTrack.play();
	}

	/**
	 * 关闭音频，当前为空实现
	 */
	public void closeVolume() {
		
	}

	/**
	 * 打开音频，当前为空实现
	 */
	public void openVolume() {
		
	}

	/**
	 * 停止正在播放音频
	 */
	public void stopPlayerVoice() {
		// The track is stopped only while it reports PLAYSTATE_PLAYING; otherwise it is left as
		// is.
		if(audioTrack!=null&&audioTrack.getPlayState()==AudioTrack.PLAYSTATE_PLAYING)
			audioTrack.stop();
		
		}

	/**
	 * 调高音量
	 */
	public void addVolume() {
		// Changes the music stream by one step and shows the system volume UI; cutVolume does the
		// same downward.
		mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
	}

	/**
	 * 调低音量
	 */

	public void cutVolume() {
		mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
	}
}
