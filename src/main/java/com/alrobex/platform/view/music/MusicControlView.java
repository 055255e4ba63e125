/*
 * A playback panel with a horizontal progress bar above a row of five equal buttons, playing the
 * songs found by ScanMusicData through one MediaPlayer. The constructor builds the widgets before
 * wiring events, because the listeners attach to the buttons stored in MusicOperateHolder's static
 * fields. currentMusicIndex is shared by play, next and previous, and each song start begins a
 * Handler loop that moves the bar once a second while playing.
 */
package com.alrobex.platform.view.music;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.alrobex.platform.data.music.Music;
import com.alrobex.platform.data.music.ScanMusicData;

import java.util.List;

@SuppressLint("HandlerLeak")
public class MusicControlView extends LinearLayout implements
		MediaPlayer.OnErrorListener, MediaPlayer.OnBufferingUpdateListener,
		MediaPlayer.OnCompletionListener {
	private ProgressBar mTrackProgressBar;
	private List<Music> musics;
	private View musicControl;
	private int currentMusicIndex = 0;
	private MediaPlayer myMediaPlayer;
	/**
	 * Sets the bar to the position in milliseconds, on the same scale as the maximum taken from
	 * the duration, then reposts itself; the loop stops once the player is not playing.
	 */
	public Runnable updateProgresRun = new Runnable() {
		@Override
		public void run() {

			mTrackProgressBar
					.setProgress(myMediaPlayer.getCurrentPosition());
			updateProgress(1000); // 完成一次更新后延时1秒继续更新
		}
	};
	public Handler handler = new Handler();
	
	private Context context;
	public MusicControlView(Context context) {
		super(context);
		this.context = context;
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		initAllWidget();
		initAllEvent();
		this.addView(musicControl, params);
	}

	/**
	 * 建立控件：进度条与上一首、播放、暂停、停止、下一首按钮，歌曲取自设备的音乐
	 */
	public void initAllWidget() {
		musics = new ScanMusicData(context).getAllMusic();
		myMediaPlayer = new MediaPlayer();
		myMediaPlayer.setOnErrorListener(this);
		myMediaPlayer.setOnBufferingUpdateListener(this);
		LinearLayout control = new LinearLayout(context);
		control.setOrientation(VERTICAL);
		mTrackProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		control.addView(mTrackProgressBar);
		LinearLayout buttons = new LinearLayout(context);
		MusicOperateHolder.last = addButton(buttons, "上一首");
		MusicOperateHolder.start = addButton(buttons, "播放");
		MusicOperateHolder.pause = addButton(buttons, "暂停");
		MusicOperateHolder.stop = addButton(buttons, "停止");
		MusicOperateHolder.next = addButton(buttons, "下一首");
		control.addView(buttons);
		musicControl = control;
	}

	private Button addButton(LinearLayout buttons, String text) {
		Button button = new Button(context);
		button.setText(text);
		// Zero width with weight 1 splits the row equally among the buttons.
		buttons.addView(button, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		return button;
	}

	public void initAllEvent() {
		MusicOperateHolder.stop.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Resetting drops the loaded song, so playback starts again only through
				// playMusic.
				if (myMediaPlayer.isPlaying()) {
					myMediaPlayer.reset();
				}
			}
		});
		MusicOperateHolder.start.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (musics != null && musics.size() > currentMusicIndex) {
					playMusic(musics.get(currentMusicIndex).getPath());
				}
			}
		});

		MusicOperateHolder.next.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				nextMusic();
			}
		});
		MusicOperateHolder.pause.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The same button pauses and resumes; resuming does not restart the progress loop.
				if (myMediaPlayer.isPlaying()) {
					myMediaPlayer.pause();
				} else {
					myMediaPlayer.start();
				}
			}
		});
		MusicOperateHolder.last.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				lastMusic();
			}
		});
	}

	/**
	 * prepare runs synchronously, so the duration is known before the bar maximum is set; failures
	 * are only printed.
	 */
	void playMusic(String path) {
		try {
			myMediaPlayer.reset();
			myMediaPlayer.setDataSource(path);
			myMediaPlayer.prepare();
			myMediaPlayer.start();
			mTrackProgressBar.setProgress(0);
			mTrackProgressBar.setMax(myMediaPlayer.getDuration());
			// Each finished song advances to the next one, so playback runs through the list.
			myMediaPlayer
					.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							nextMusic();
						}
					});
			updateProgress(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	void nextMusic() {
		// With three songs, index 1 moves on to song 2; index 2 wraps to 0 and plays nothing until
		// play is pressed.
		currentMusicIndex++;
		if (currentMusicIndex >= musics.size()) {
			currentMusicIndex = 0;
		} else {
			playMusic(musics.get(currentMusicIndex).getPath());
		}
	}

	void lastMusic() {
		// At index 0 the first song is replayed instead of wrapping to the last.
		if (currentMusicIndex != 0) {
			currentMusicIndex--;
			if (currentMusicIndex < 0)
				currentMusicIndex = musics.size() - 1;
			else
				playMusic(musics.get(currentMusicIndex).getPath());
		} else {
			playMusic(musics.get(currentMusicIndex).getPath());
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {

		// Returning false marks the error unhandled, so MediaPlayer then calls its completion
		// listener, which after playMusic advances to the next song.
		return false;
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {

	}

	@Override
	public void onCompletion(MediaPlayer mp) {

	}
 
	/**
	 * 更新播放进度
	 * @param delayMillis 延迟毫秒数
	 */
	public void updateProgress(long delayMillis) {
		// Posting only while playing is what ends the refresh loop after pause or stop.
		if (myMediaPlayer.isPlaying()) {
			handler.postDelayed(updateProgresRun, delayMillis);
		}
	}
}
