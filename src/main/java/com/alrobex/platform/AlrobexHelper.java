/*
 * Singleton controller for the main screen. The activity hands itself over through setMainActivty,
 * and from then on the controller owns the dialogue list adapter, the voice player, the command
 * executor and a private handler. That handler turns recorder and server messages into screen
 * changes. A spoken question goes from startRecorder through PcmRecorder messages to
 * HelperHandler, which calls sendQuestionByText. The question is sent from a pool thread, and the
 * answer is posted back to showAnswer, which adds rows, speaks and runs any command. Most methods
 * use fields that setMainActivty sets, so that call must come first.
 */
package com.alrobex.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.alrobex.platform.data.contacts.ContactsSearch;
import com.alrobex.platform.data.dialogue.AnswerConvertEntity;
import com.alrobex.platform.data.dialogue.BaseEntity;
import com.alrobex.platform.data.dialogue.DetailAdapter;
import com.alrobex.platform.data.dialogue.TextEntity;
import com.alrobex.platform.data.voice.CallCmd;
import com.alrobex.platform.data.voice.WordAnswer;
import com.alrobex.platform.service.StateHandler;
import com.alrobex.platform.setting.Settings;
import com.alrobex.platform.view.ExternalCall;
import com.alrobex.platform.view.widget.widgetMusicView;
import com.alrobex.platform.voice.StateVoice;
import com.alrobex.platform.voice.player.VoicePlayer;
import com.alrobex.platform.voice.recorder.PcmRecorder;
import com.drarolor.framework.util.AppConfig;
import com.iflytek.speech.SynthesizerPlayer;
import com.valnovia.android.util.ThreadPoolFactory;

import java.util.List;
import java.util.Map;

/**
 * 主界面的控制器：录音、播放、对话列表、提问与回答、命令执行、提示
 */
public class AlrobexHelper {

	/**
	 * Created lazily by getHelperInstance; the lock on that method keeps two threads calling it at
	 * the same time from making two controllers.
	 */
	private static AlrobexHelper instance = null;

	/**
	 * Button images for volume levels 0 to 8. The handler clamps the reported volume into this
	 * range before indexing, so a volume of 12 shows the last image and -3 shows the first.
	 */
	private static final int[] MIC_VOLUME = { R.drawable.main_mic_volume_1, R.drawable.main_mic_volume_2,
			R.drawable.main_mic_volume_3, R.drawable.main_mic_volume_4, R.drawable.main_mic_volume_5,
			R.drawable.main_mic_volume_6, R.drawable.main_mic_volume_7, R.drawable.main_mic_volume_8,
			R.drawable.main_mic_volume_9 };

	/** 讯飞语音合成 */
	public SynthesizerPlayer mKDCFPlayer;

	private UI2Activity mMainActivity;

	/**
	 * Posts screen work and also receives messages from the recorder, the player and the list
	 * adapter, which are all built with it.
	 */
	private HelperHandler mHandler;

	private DetailAdapter mListAdapter;

	private ExternalCall mExternalCall;

	private VoicePlayer mVoicePlayer;

	private PcmRecorder mRecorder;

	/**
	 * Recorder state shared with the handler: startRecorder marks it as recording, and the handler
	 * sets it back to waiting when a recognized word or an empty result arrives.
	 */
	private StateVoice mStateVoice;

	private ContactsSearch mContactsSearch;

	/**
	 * SetMusicState copies this into SystemManagerStatic.musiconState so other classes can read
	 * it.
	 */
	private boolean mMusicShowing = false;

	public static synchronized AlrobexHelper getHelperInstance() {
		if (instance == null) {
			instance = new AlrobexHelper();
		}
		return instance;
	}

	/**
	 * 主界面创建时交给控制器，随之建立 handler、对话列表、播放器与命令执行器
	 */
	public void setMainActivty(UI2Activity activity) {
		mMainActivity = activity;
		mStateVoice = new StateVoice(null, null);
		mHandler = new HelperHandler(activity, mStateVoice);
		mListAdapter = new DetailAdapter(activity, mHandler);
		mExternalCall = new ExternalCall(activity) {
			/** A command that used a card's draft clears it, for answers and card buttons alike. */
			@Override
			public void parseCallCommand(String strCallCmd, List<String> args) {
				super.parseCallCommand(strCallCmd, args);
				// Each of these command names maps to one card id; any other command leaves the
				// list unchanged.
				if ("sms".equals(strCallCmd)) {
					mListAdapter.deletePluginByID("sendsms");
				} else if ("remind".equals(strCallCmd)) {
					mListAdapter.deletePluginByID("remind");
				} else if ("setprop".equals(strCallCmd)) {
					mListAdapter.deletePluginByID("editor");
				}
			}
		};
		mVoicePlayer = new VoicePlayer(activity, mHandler);
		mKDCFPlayer = SynthesizerPlayer.createSynthesizerPlayer(activity, "appid=YOUR_APP_ID");
	}

	public Context getActivityContext() {
		return mMainActivity;
	}

	public StateHandler getHandler() {
		return mHandler;
	}

	public DetailAdapter getListAdapter() {
		return mListAdapter;
	}

	public ExternalCall getExternalCall() {
		return mExternalCall;
	}

	public void setContactsSearch(ContactsSearch contactsSearch) {
		mContactsSearch = contactsSearch;
	}

	public ContactsSearch getContactsSearch() {
		return mContactsSearch;
	}

	public boolean isNetworkAvailable(Context context) {
		// Returns false when there is no active network or the active one is not connected yet.
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public boolean isTextInputMode() {
		return mMainActivity.isTextInputMode();
	}

	/**
	 * 设置麦克风状态（0 空闲，1 录音，2 识别），在主线程执行
	 */
	public void setMicphoneState(final int state) {
		// Recorder and pool threads call this as well as the UI; calls made off the main looper
		// are posted through mHandler instead of touching the activity directly.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			mMainActivity.setMicphoneMode(state);
		} else {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mMainActivity.setMicphoneMode(state);
				}
			});
		}
	}

	/**
	 * 朗读文字；合成引擎设为 none（不朗读）时不朗读，麦克风回到空闲
	 */
	public void playWord(String word) {
		// Nothing is queued to the player when speech is off, so the microphone has to be set back
		// to idle here.
		if (isSpeechOff()) {
			setMicphoneState(UI2Activity.IDLE);
		} else {
			mVoicePlayer.putWord(word);
		}
	}

	private boolean isSpeechOff() {
		// An unset synth_engine preference counts as "alrobex", so speech is on by default.
		return "none".equals(PreferenceManager.getDefaultSharedPreferences(mMainActivity).getString("synth_engine", "alrobex"));
	}

	public void stopPlayVoice() {
		mVoicePlayer.stopPlayerVoice();
		// Stops the player's queue and also cancels any synthesis in progress on the other engine.
		mKDCFPlayer.cancel();
	}

	public void addVolume() {
		mVoicePlayer.addVolume();
	}

	public void cutVolume() {
		mVoicePlayer.cutVolume();
	}

	public void startRecorder() {
		// A new recorder is made for every recording and runs on its own thread.
		// setRecording(true) comes after start(), so the thread may begin before the flag is set.
		mRecorder = new PcmRecorder(mHandler, mMainActivity);
		new Thread(mRecorder).start();
		mRecorder.setRecording(true);
		mStateVoice.setRecorderState(StateVoice.DOING_RECORDER);
	}

	/**
	 * 结束录音并识别
	 */
	public void stopRecorder() {
		if (mRecorder != null) {
			// Only the flag is cleared and the reference is kept; the recognition result comes
			// back later as a handler message.
			mRecorder.setRecording(false);
		}
	}

	/**
	 * 结束录音，不识别，麦克风回到空闲
	 */
	public void stopRecodeAndNoAction() {
		if (mRecorder != null) {
			// cancel drops the recording without recognizing it, and clearing the reference turns
			// a later stopRecorder into a no-op.
			mRecorder.cancel();
			mRecorder = null;
		}
		mStateVoice.setRecorderState(StateVoice.WAIT_RECORDER);
		setMicphoneState(UI2Activity.IDLE);
	}

	public void phoneVibrator() {
		Vibrator vibrator = (Vibrator) mMainActivity.getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.vibrate(80);
	}

	public void showToastText(final String text) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(mMainActivity, text, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 显示与复制用的文字：换行标记变成换行，去掉其余标记；null 为 ""
	 */
	public String filterDisplayWord(String word) {
		if (word == null) {
			return "";
		}
		// The br tag matches in any case, with optional space and slash, and every other tag is
		// removed. For example, "Hi<BR />there <b>you</b>" becomes "Hi", a newline, then "there
		// you".
		return word.replaceAll("(?i)<br\\s*/?>", "\n").replaceAll("<[^>]*>", "");
	}

	public void openHelp() {
		mMainActivity.startActivityForResult(new Intent(mMainActivity, HelpActivity.class), 3000);
	}

	public void openOptionsMenu() {
		mMainActivity.startActivity(new Intent(mMainActivity, Settings.class));
	}

	public void SetMusicState(boolean showing) {
		mMusicShowing = showing;
		// Keeps the local flag and the global flag the same.
		SystemManagerStatic.musiconState = showing;
	}

	public boolean isMusicShowing() {
		return mMusicShowing;
	}

	/**
	 * 提问：showAsUser 时先显示用户这一行；问题在后台发给服务器，回答在主线程显示、朗读并执行其中的命令
	 */
	public void sendQuestionByText(final String question, final boolean isNeedTTS, boolean showAsUser) {
		// A null or all-space question sends nothing and only returns the microphone to idle.
		if (question == null || question.trim().length() == 0) {
			setMicphoneState(UI2Activity.IDLE);
			return;
		}
		// The user's row is posted so the adapter is changed only on the handler's thread,
		// whichever thread called this method.
		if (showAsUser) {
			final TextEntity userItem = new TextEntity(question);
			userItem.setEntityType(BaseEntity.USERSPEAKCONTENT);
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mListAdapter.insertEntity(userItem);
					mListAdapter.notifyDataSetChanged();
				}
			});
		}
		// The microphone shows recognizing while the request is in flight; showAnswer is what
		// moves it on.
		setMicphoneState(UI2Activity.RECOGNIZING);
		ThreadPoolFactory.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				// This is a blocking network call, so it runs on the pool. The result map is
				// handed back to the handler so that showAnswer changes the list on the handler's
				// thread.
				final Map<String, Object> result = SystemManagerStatic.getInstance().getNetVoiceClient().getWordAnswerInfo(question);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						showAnswer(result, isNeedTTS);
					}
				});
			}
		});
	}

	/**
	 * Reads the keys success, WordAnswer, errMsg and errCode from the result map. A failed or
	 * missing answer adds an error row, plays the stored timeout audio only when errCode is 1 and
	 * those bytes exist, and leaves the microphone idle.
	 */
	private void showAnswer(Map<String, Object> result, boolean isNeedTTS) {
		WordAnswer answer = (WordAnswer) result.get("WordAnswer");
		if (!Boolean.TRUE.equals(result.get("success")) || answer == null) {
			String errMsg = result.get("errMsg") == null ? "小i智能回答失败" : (String) result.get("errMsg");
			addRobotRow(errMsg);
			if (Integer.valueOf(1).equals(result.get("errCode")) && AppConfig.NET_TIMEOUT_SPEEX_BYTES != null) {
				ThreadPoolFactory.getInstance().execute(new Runnable() {
					@Override
					public void run() {
						mVoicePlayer.playerPcmData(AppConfig.NET_TIMEOUT_SPEEX_BYTES);
					}
				});
			}
			setMicphoneState(UI2Activity.IDLE);
			return;
		}
		String content = answer.getContent();
		// Speaking needs all four conditions: the caller asked for speech, the answer allows it,
		// the content is not blank and speech is not switched off. For example, with isNeedTTS
		// false the rows are added, nothing is spoken and the microphone goes idle.
		boolean speak = isNeedTTS && answer.isTts() && content != null && content.trim().length() > 0 && !isSpeechOff();
		// When the answer does not ask for another recording, isRecord and recordParam keep
		// whatever earlier answers left in them.
		if (answer.isNextRecord()) {
			// 只有朗读的回答在读完后重新录音
			SystemManagerStatic.isRecord = speak;
			SystemManagerStatic.recordParam = answer.getRecordParam();
		}
		// One answer can become several rows; they are inserted in order and the list is refreshed
		// once.
		List<BaseEntity> rows = AnswerConvertEntity.convertToEntity(answer, mMainActivity);
		for (BaseEntity row : rows) {
			mListAdapter.insertEntity(row);
		}
		mListAdapter.notifyDataSetChanged();
		// While speaking, the microphone mode is not changed here and is left for the playback
		// path to move on.
		if (speak) {
			mVoicePlayer.putWord(filterDisplayWord(content));
		} else {
			setMicphoneState(UI2Activity.IDLE);
		}
		// The command runs last, after the rows are inserted and the speech is queued.
		CallCmd cmd = answer.getCmd();
		if (cmd != null) {
			mExternalCall.parseCallCommand(cmd.getCallCmd(), cmd.getArgs());
		}
	}

	private void addRobotRow(String text) {
		TextEntity robotItem = new TextEntity(text);
		robotItem.setEntityType(BaseEntity.ROBOTCONTENT);
		mListAdapter.insertEntity(robotItem);
		mListAdapter.notifyDataSetChanged();
	}

	/**
	 * 主界面的消息：StateHandler 的各码，加上 6（回答读完后重新录音）与 10002（播放音乐）
	 */
	private class HelperHandler extends StateHandler {

		private StateVoice stateVoice;

		HelperHandler(Activity activity, StateVoice stateVoice) {
			super(activity, null, null, stateVoice);
			this.stateVoice = stateVoice;
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Shows the server's message, or a fixed fallback text when there is none, and returns
			// the microphone to idle.
			case RECEIVE_SERVER_ERROR:
				String errMsg = msg.getData().getString("errMsg");
				toastText(errMsg == null ? "请求后台超时或发生异常" : errMsg);
				setMicphoneState(UI2Activity.IDLE);
				break;
			// The recognized word is asked with speech on and shown as the user's row; the
			// recorder state is reset first so a new recording can start.
			case RECEIVE_SERVER_WORD_MSG:
				stateVoice.setRecorderState(StateVoice.WAIT_RECORDER);
				sendQuestionByText(msg.getData().getString("word"), true, true);
				break;
			case RECEIVE_SERVER_WORD_MSG_NULL:
				stateVoice.setRecorderState(StateVoice.WAIT_RECORDER);
				toastText("没有听清，请再说一遍");
				setMicphoneState(UI2Activity.IDLE);
				break;
			// Recording has ended; the microphone shows recognizing until the result message
			// arrives.
			case RECEIVE_FINISH_STOP:
				setMicphoneState(UI2Activity.RECOGNIZING);
				break;
			case RECEIVE_DOING_VOLUME:
				// Volume updates repaint the button only while recording, so updates arriving late
				// do not cover the recognizing or idle look.
				if (mMainActivity.getMicphoneMode() == UI2Activity.RECORDING) {
					int volume = Math.max(0, Math.min(8, msg.getData().getInt("volume")));
					mMainActivity.setMicphoneButtonBG(MIC_VOLUME[volume]);
				}
				break;
			case 6:
				// 只在能录音时（语音输入、可以提问）重新录音，否则麦克风回到空闲
				if (!isTextInputMode() && UI2Activity.mCanMakeAskQuestion) {
					mMainActivity.beginRecord();
				} else {
					setMicphoneState(UI2Activity.IDLE);
				}
				break;
			case 10002:
				// Marks music as showing before the "arg" string array is handed to the music
				// widget.
				SetMusicState(true);
				widgetMusicView.getInstance().PlaySonger(msg.getData().getStringArray("arg"));
				break;
			}
		}
	}
}
