/*
 * One song row that ScanMusicData fills from MediaStore: id, title, artist, file path and
 * duration, all set through setters.
 */
package com.alrobex.platform.data.music;

/**
 * 一首歌曲
 */
public class Music {

	private int id;

	private String title;

	private String artist;

	private String path;

	/**
	 * Taken from MediaStore's DURATION column, which is in milliseconds.
	 */
	private int duration;

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getArtist() {
		return artist;
	}

	public void setArtist(String artist) {
		this.artist = artist;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}
}
