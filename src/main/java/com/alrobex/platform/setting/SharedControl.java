/*
 * Base for setting sub-screens: it gives each one a SettingShareData ready in onCreate, plus two
 * static maps that translate stored setting values into labels. Both maps are filled once when the
 * class loads and are shared by every screen.
 */
package com.alrobex.platform.setting;

import android.app.Activity;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * 设置子界面的基类：设置存取，以及保存的值到显示名称的对照
 */
public abstract class SharedControl extends Activity {

	/** 识别引擎与音色：保存的值 -> 显示名称 */
	public static final Map<String, String> VOICE_LABELS = new HashMap<String, String>();

	/** 合成引擎：保存的值 -> 显示名称 */
	public static final Map<String, String> SYN_LABELS = new HashMap<String, String>();

	static {
		VOICE_LABELS.put("alrobex", "云端识别");
		VOICE_LABELS.put("irec", "Nuance识别");
		VOICE_LABELS.put("kdxf", "讯飞识别");
		VOICE_LABELS.put("google", "Google识别");
		VOICE_LABELS.put("zrec", "中科信利识别");
		VOICE_LABELS.put("female", "女声");
		VOICE_LABELS.put("male", "男声");
		VOICE_LABELS.put("vixy", "普通话");
		VOICE_LABELS.put("vixm", "粤语");
		VOICE_LABELS.put("vixl", "台湾话");
		VOICE_LABELS.put("vixr", "四川话");
		VOICE_LABELS.put("vixyun", "东北话");
		SYN_LABELS.put("alrobex", "云端合成");
		SYN_LABELS.put("kdxf", "讯飞合成");
		SYN_LABELS.put("jths", "捷通本地合成");
		SYN_LABELS.put("none", "不朗读");
	}

	protected SettingShareData setting;

	/**
	 * These fields refer to the same map objects as the static ones, not copies, so a change made
	 * through them shows up everywhere.
	 */
	protected Map<String, String> voice = VOICE_LABELS;

	protected Map<String, String> synMap = SYN_LABELS;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Assigned first, so subclasses can use setting right after their call to super.onCreate.
		setting = SettingShareData.getInstance(this);
		super.onCreate(savedInstanceState);
	}
}
