/*
 * Queries external MediaStore audio for entries flagged as music, sorted by title, and copies each
 * row into a Music object.
 */
package com.alrobex.platform.data.music;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

/**
 * 扫描设备上的音乐（MediaStore）
 */
public class ScanMusicData {

	private Context context;

	public ScanMusicData(Context context) {
		this.context = context;
	}

	public List<Music> getAllMusic() {
		List<Music> musics = new ArrayList<Music>();
		// The order of the projection matters: the reads below use column indexes 0 to 4 in this
		// order.
		Cursor c = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST,
						MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DURATION },
				MediaStore.Audio.Media.IS_MUSIC + " != 0", null, MediaStore.Audio.Media.TITLE);
		// When query returns null, the result is an empty list rather than an exception.
		if (c == null) {
			return musics;
		}
		try {
			while (c.moveToNext()) {
				Music music = new Music();
				music.setId(c.getInt(0));
				music.setTitle(c.getString(1));
				music.setArtist(c.getString(2));
				music.setPath(c.getString(3));
				music.setDuration(c.getInt(4));
				musics.add(music);
			}
		} finally {
			// The cursor is closed even if reading a row throws.
			c.close();
		}
		return musics;
	}
}
