/*
 * Holds process-wide state for the app. Static fields that other classes read and write directly
 * include the main Context and Handler, flags, and the recognition parameters that AlrobexHelper
 * sets after an answer. A lazily created singleton adds server address lookup, preferences, Speex
 * codecs and the contacts and app indexes. Preferences, the network client, the indexes, the
 * notification and destroyAll all use mainContext, so it must be set before they are called.
 * Codecs are built on first request and kept until destroyAll; the indexes are rebuilt when the
 * application context changes.
 */
package com.alrobex.platform;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.alrobex.platform.data.apps.GenerateAppIndex;
import com.alrobex.platform.data.contacts.ContactsIndexHandle;
import com.alrobex.platform.data.initialize.InitializeInfo;
import com.alrobex.platform.network.AbstractNetVoieClient;
import com.alrobex.platform.network.EnumNetRequestHttpType;
import com.alrobex.platform.network.GeneralNetVoiceClient;
import com.alrobex.platform.service.AppService;
import com.alrobex.platform.service.MediaService;
import com.alrobex.platform.voice.player.VoiceDataAcceptHandle;
import com.drarolor.framework.util.AppConfig;
import com.ralvidex.addrbk.repo.DefaultAddressBook;
import com.ralvidex.robotspeech.codec.speex.SpeexDecoder;
import com.ralvidex.robotspeech.codec.speex.SpeexEncoder;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

/**
 * 全局状态与服务：主界面的 Context 与 Handler、识别参数、初始化信息、服务器地址、设置、Speex 编解码器、通讯录索引
 */
public class SystemManagerStatic {

	private static final String TAG = "SystemManagerStatic";

	/** 指向服务器的配置文件（外部存储根目录），每行 baseServer=… 或 voiceServer=… */
	public static final String SERVER_FILE = "alrobex_server.txt";

	/**
	 * Returned when no explicit server has been set and the file has no matching line.
	 */
	private static final String DEFAULT_SERVER = "http://api.service.example";

	/**
	 * Passed to notify, so repeated NotificationSet calls replace the same notification.
	 */
	public static final int NOTIFICATION_ID = 1234;

	public static Context mainContext = null;

	public static Handler mainHandler = null;

	/** 启动页加载完成后是否要打开主界面 */
	public static boolean mNeedSendMsg2MainActivity = false;

	/** 启动页至少显示的毫秒数 */
	public static long mShowLoadingTimer = 2000;

	/** 回答播放完后是否继续录音 */
	public static boolean isRecord = false;

	/** 下一次提问附带的对话状态 */
	public static String state = null;

	/** 下一次识别附带的参数 */
	public static String recordParam = null;

	/** 每次识别附带的参数 */
	public static String staticRecordParam = null;

	/** 音乐是否在播放 */
	public static boolean musiconState = false;

	private static SystemManagerStatic instance = null;

	/**
	 * Static, so the native library is loaded at most once per process.
	 */
	private static boolean speexLoaded = false;

	private InitializeInfo initialize = null;

	private String groomServer = null;

	/**
	 * Indexed directly by mode; each slot stays null until it is first requested.
	 */
	private SpeexEncoder[] speexEncoders = new SpeexEncoder[3];

	private SpeexDecoder[] speexDecoders = new SpeexDecoder[3];

	/**
	 * Application context the indexes were built with; checkIndexContext compares it by reference
	 * and drops both indexes when it changes.
	 */
	private Context indexContext = null;

	private DefaultAddressBook defaultAddressBook = null;

	private GenerateAppIndex generateAppIndex = null;

	public static synchronized SystemManagerStatic getInstance() {
		if (instance == null) {
			instance = new SystemManagerStatic();
		}
		return instance;
	}

	public InitializeInfo getInitialize() {
		return initialize;
	}

	public void setInitialize(InitializeInfo initialize) {
		this.initialize = initialize;
	}

	public SharedPreferences getSettingSharedPreferences() {
		return PreferenceManager.getDefaultSharedPreferences(mainContext);
	}

	public SharedPreferences getSharedPreferencesByKeyData(String key) {
		return getSettingSharedPreferences();
	}

	/**
	 * 服务器地址 http://host[:port]：__server: 设定的地址优先，其次是 alrobex_server.txt 中的地址，最后是默认地址
	 */
	public String getGroomServer(EnumNetRequestHttpType type) {
		// A server set through setGroomServer takes priority for every request type and is never
		// cleared here.
		if (groomServer != null) {
			return groomServer;
		}
		// Voice requests look for the voiceServer key; every other type looks for baseServer.
		String key = type == EnumNetRequestHttpType.VOICE_HTTP ? "voiceServer" : "baseServer";
		File file = new File(Environment.getExternalStorageDirectory(), SERVER_FILE);
		if (file.exists()) {
			try {
				BufferedReader reader = new BufferedReader(new FileReader(file));
				try {
					String line;
					while ((line = reader.readLine()) != null) {
						// Lines are trimmed before matching and the first match wins; for example,
						// "  voiceServer=abc " gives "abc".
						if (line.trim().startsWith(key + "=")) {
							return line.trim().substring(key.length() + 1);
						}
					}
				} finally {
					reader.close();
				}
			} catch (Exception e) {
				Log.e(TAG, "读取服务器配置失败", e);
			}
		}
		return DEFAULT_SERVER;
	}

	/**
	 * 同时设定基础服务器与语音服务器
	 */
	public void setGroomServer(String server) {
		this.groomServer = server;
	}

	public AbstractNetVoieClient getNetVoiceClient() {
		// A new client is built on every call; nothing is cached.
		return new GeneralNetVoiceClient(mainContext);
	}

	public synchronized void initLoadSpeex() {
		if (!speexLoaded) {
			// The native library must be loaded before any encoder or decoder is constructed,
			// which is why both getters call this first.
			System.loadLibrary("speexjni");
			speexLoaded = true;
		}
	}

	/**
	 * mode 0 窄带（8kHz），1 宽带（16kHz）
	 */
	public synchronized SpeexEncoder getSpeexEncoder(int mode) {
		// mode indexes the array directly, so it must be 0 to 2 or an
		// ArrayIndexOutOfBoundsException is thrown.
		if (speexEncoders[mode] == null) {
			initLoadSpeex();
			speexEncoders[mode] = new SpeexEncoder();
			speexEncoders[mode].init(mode);
		}
		return speexEncoders[mode];
	}

	public synchronized SpeexDecoder getSpeexDecoder(int mode) {
		if (speexDecoders[mode] == null) {
			initLoadSpeex();
			speexDecoders[mode] = new SpeexDecoder();
			speexDecoders[mode].init(mode);
		}
		return speexDecoders[mode];
	}

	/**
	 * 把 [长度字节][帧] 格式的窄带 Speex 数据解码成 8kHz PCM
	 */
	public byte[] decodeForSpeexPcm(byte[] speex) {
		return new VoiceDataAcceptHandle().processVoiceData(speex);
	}

	private void checkIndexContext() {
		Context app = mainContext.getApplicationContext();
		if (indexContext != app) {
			indexContext = app;
			defaultAddressBook = null;
			generateAppIndex = null;
		}
	}

	public synchronized DefaultAddressBook getDefaultAddressBook() {
		checkIndexContext();
		if (defaultAddressBook == null) {
			defaultAddressBook = new DefaultAddressBook();
			// The address book is initialized with a contacts index handle on the current
			// application context.
			defaultAddressBook.init(new ContactsIndexHandle(indexContext, AppConfig.SHARE_CONTACTS_INDEX_LUMP));
		}
		return defaultAddressBook;
	}

	public synchronized GenerateAppIndex getGenerateAppIndex() {
		checkIndexContext();
		if (generateAppIndex == null) {
			generateAppIndex = new GenerateAppIndex(indexContext);
		}
		return generateAppIndex;
	}

	/**
	 * 在主线程显示提示，异常写入日志
	 */
	public void sendToastTextSys(final Context context, final String text, Exception e) {
		// e may be null, in which case nothing is logged; the toast is posted to the main looper,
		// so any thread may call this.
		if (e != null) {
			Log.e(TAG, text, e);
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 通知栏提示语音助手在后台运行，点击回到主界面
	 */
	public void NotificationSet() {
		Intent intent = new Intent(mainContext, UI2Activity.class);
		// SINGLE_TOP reuses the main screen when it is already on top instead of stacking another
		// copy.
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent pi = PendingIntent.getActivity(mainContext, 0, intent, 0);
		// An ongoing notification cannot be swiped away by the user.
		Notification notification = new Notification.Builder(mainContext)
				.setSmallIcon(R.drawable.icon)
				.setContentTitle(mainContext.getString(R.string.app_name))
				.setContentText("语音助手正在后台运行")
				.setContentIntent(pi)
				.setOngoing(true)
				.build();
		NotificationManager nm = (NotificationManager) mainContext.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.notify(NOTIFICATION_ID, notification);
	}

	/**
	 * 退出前停止服务，释放编解码器
	 */
	public synchronized void destroyAll() {
		mainContext.stopService(new Intent(mainContext, AppService.class));
		mainContext.stopService(new Intent(mainContext, MediaService.class));
		// The encoder and decoder arrays have the same length, so one loop frees both. Slots are
		// set to null so a later getter builds a new codec.
		for (int i = 0; i < speexEncoders.length; i++) {
			if (speexEncoders[i] != null) {
				speexEncoders[i].destroy();
				speexEncoders[i] = null;
			}
			if (speexDecoders[i] != null) {
				speexDecoders[i].destroy();
				speexDecoders[i] = null;
			}
		}
	}
}
