/*
 * Holds app-wide settings as static fields. Most are fixed constants: HTTP timeouts and text
 * encoding, names for locally saved index data, and the voice capture format. The non-final fields
 * (platform code, server address, screen size, recognition engine, upload sample rate and prompt
 * sounds) start with defaults and other code can assign them while the app runs.
 */
package com.drarolor.framework.util;

public class AppConfig {

	public static final int RELEASE_RUN = 2;
	public static final int DEBUG_RUN = 1;
	/**
	 * Picks one of the two run modes above; being a compile-time constant, a change needs a
	 * rebuild.
	 */
	public static final int RUN_TYPE = RELEASE_RUN;

	/** 平台区分码 */
	public static String CURRENT_PLATFORM = "";

	/** 平台服务器地址 */
	public static String HTTP_URL = "";

	/** 升级插件服务器地址 */
	public static String HTTP_URL_UPDATE_PLUGIN = "http://plugin-update.example/";

	/** HTTP链接超时 */
	public static final int HTTP_CONNECT_TIME_OUT = 5000;
	/** HTTP接收服务器响应 */
	public static final int HTTP_READ_TIME_OUT = 15000;

	/** HTTP传输编码 */
	public static final String HTTP_NET_ENCODING = "GBK";

	/** 本地保存配置信息,索引表文件名 **/
	public static final String SHARE_APP_INDEX_LUMP = "share_app_index_lump";
	public static final String SHARE_CONTACTS_INDEX_LUMP = "share_contacts_index_lump";
	public static final String SHARE_PRIVATE_INFO_LUMP = "share_private_info_lump";

	/**
	 * 语音压缩格式
	 */
	public static final int VOICE_COMPRESS_TYPE_DEFLAT = 1;
	public static final int VOICE_COMPRESS_TYPE_SPEEX = 2;

	/**
	 * Selects Speex from the two compression codes above.
	 */
	public static final int VOICE_COMPRESS_TYPE = VOICE_COMPRESS_TYPE_SPEEX;

	/**
	 * 语音采样频率
	 */
	public static final int VOICE_SAMPLE_RATE = 16000;

	/**
	 * 采样精度
	 */
	public static final int VOICE_SAMPLE_BITS_PER = 2;

	/**
	 * 语音识别引擎
	 */
	public static final int ASR_ALROBEX = 1;
	public static final int ASR_LOCAL_SPEECH = 2;

	// 目前使用
	public static int ASR_TYPE = ASR_ALROBEX;

	/**
	 * Screen size defaults to 800 by 480 until other code assigns the real values.
	 */
	public static int heightPixels = 800;

	public static int widthPixels = 480;

	public static double defaultHeightPixels = 800;

	public static double galleryImageRate = 1.0;

	/**
	 * 识别上传的采样率：16000 宽带编码，8000 降采样后窄带编码（由服务器初始化信息的 mode 决定）
	 */
	public static int ASR_SEND_DATA_TYPE = 16000;

	/** 等待提示音的 PCM */
	public static byte[] WAIT_SPEEX_BYTES = null;

	/** 网络超时提示音的 PCM */
	public static byte[] NET_TIMEOUT_SPEEX_BYTES = null;

}
