/*
 * Lazily created singleton holding a SoundPool with at most two streams at once; callers pick a
 * sound by index.
 */
package com.alrobex.platform.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.alrobex.platform.R;

/**
 * 提示音：1 结束录音，3 开始录音
 */
public class SoundManager {

	private static SoundManager instance;

	private SoundPool soundPool;

	private int[] soundIds = new int[4];

	private SoundManager(Context context) {
		soundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
		int beep = soundPool.load(context.getApplicationContext(), R.raw.beep, 1);
		// Indexes 1 and 3 share one beep. playSound tells them apart by playback rate: 0.8 for
		// index 1 and 1.2 otherwise.
		soundIds[1] = beep;
		soundIds[3] = beep;
	}

	/**
	 * synchronized so that concurrent first calls build only one pool.
	 */
	public static synchronized SoundManager getInstance(Context context) {
		if (instance == null) {
			instance = new SoundManager(context);
		}
		return instance;
	}

	public void playSound(int index, float volume) {
		soundPool.play(soundIds[index], volume, volume, 1, 0, index == 1 ? 0.8f : 1.2f);
	}
}
