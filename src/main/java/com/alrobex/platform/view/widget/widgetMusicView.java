/*
 * Shows and drives the music player window of the helper's current activity, playing through
 * MediaService. It is a lazily created singleton. Its constructor binds the window's views and
 * click listeners, starts an asynchronous bind to MediaService and registers a receiver for
 * MEDIA_SERVICE_MAIN broadcasts. Playback begins in bindSucceed, which both PlaySonger and the
 * service connection call. The service feeds title, progress and total time back through
 * broadcasts, and title and total are saved to settings so a later PlaySonger can redraw them at
 * once.
 */
package com.alrobex.platform.view.widget;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alrobex.platform.R;
import com.alrobex.platform.SystemManagerStatic;
import com.alrobex.platform.AlrobexHelper;
import com.alrobex.platform.data.music.Music;
import com.alrobex.platform.service.MediaService;

/**
 * 音乐控件
 * 
 * @description 音乐整合,控制;音乐手动操作管理
 */
public class widgetMusicView implements View.OnClickListener {
	// 音乐相关控件
	private LinearLayout windowMax;
	private FrameLayout windowMin;
	private ImageView miniWmax, miniClose;
	private ImageButton wMini, wClose;
	private TextView musicName;
	private ProgressBar musicProgress;
	private TextView musicCurrentTime, musicMaxTime;
	private TextView musicSource;
	private ImageButton musicPlayOrPause;
	/**
	 * Compared only with MediaService.PLAYING and MediaService.PAUSE in onClick, and set by
	 * bindSucceed, pauseMusic and PlayMusic; it starts at 0.
	 */
	private int state;// 0:未播放;1:播放中;2:暂停中
	private SharedPreferences mSharedPreferences;
	private static widgetMusicView instance = null;
	// 用户上下文
	Activity activity;
	Handler mHandler;
	// 音乐播放引擎
	MediaService musicServices;
	private String[] mArgs;

	/**
	 * The first call runs the constructor, which looks up the music views in the helper's
	 * activity, so that activity must already show this window; later calls return the same
	 * object.
	 */
	public static widgetMusicView getInstance() {
		if (instance == null) {
			instance = new widgetMusicView();
		}
		return instance;

	}

	private widgetMusicView() {
		// Paired with SetMusicState(false) in StopMusic.
		AlrobexHelper.getHelperInstance().SetMusicState(true);
		// 获取上下文信息
		activity = (Activity) AlrobexHelper.getHelperInstance()
				.getActivityContext();
		// 设置Handler
		mHandler = AlrobexHelper.getHelperInstance().getHandler();

		// 绑定声音怡控件
		windowMax = (LinearLayout) activity
				.findViewById(R.id.music_window_max); /* 最大化窗口 */
		windowMin = (FrameLayout) activity
				.findViewById(R.id.music_window_mini); /* 最小化窗口 */
		miniWmax = (ImageView) activity.findViewById(R.id.music_max_imageview);
		miniClose = (ImageView) activity
				.findViewById(R.id.music_mini_close_imageview);
		wMini = (ImageButton) activity
				.findViewById(R.id.music_mini_imagebutton); /* 最小化窗口按钮 */
		wClose = (ImageButton) activity
				.findViewById(R.id.music_close_imagebutton); /* 声音怡关闭按钮 */
		musicName = (TextView) activity
				.findViewById(R.id.music_name_tv);/* 声音音乐名称 */
		musicProgress = (ProgressBar) activity.findViewById(R.id.music_bar);/* 声音怡进度条 */
		musicCurrentTime = (TextView) activity
				.findViewById(R.id.music_current_time);/* 当前时间(左) */
		musicMaxTime = (TextView) activity.findViewById(R.id.music_max_time);/* 播放总时长 */
		musicSource = (TextView) activity
				.findViewById(R.id.music_source_tv);/* 音乐来源标签 */
		musicPlayOrPause = (ImageButton) activity
				.findViewById(R.id.music_playorpause_imagebutton);
		musicPlayOrPause.setOnClickListener(this);
		miniWmax.setOnClickListener(this);
		miniClose.setOnClickListener(this);
		wMini.setOnClickListener(this);
		wClose.setOnClickListener(this);

		// 绑定到被启动的service
		if (musicServices == null) {
			Intent services = new Intent(activity, MediaService.class);
			// Binding completes later: conn.onServiceConnected sets musicServices and calls
			// bindSucceed.
			activity.bindService(services, conn, Context.BIND_AUTO_CREATE);
			// 广播接受
			IntentFilter filter = new IntentFilter(MediaService.MEDIA_SERVICE_MAIN);
			activity.registerReceiver(receiver, filter);
		}
		mSharedPreferences = SystemManagerStatic.getInstance()
				.getSettingSharedPreferences();
	}

	// 显示播放按钮
	private void setBtnPlay() {
		musicPlayOrPause
				.setBackgroundDrawable(activity.getResources().getDrawable(
						R.drawable.music_play_bg));
	}

	// 显示暂停按钮
	private void setBtnPause() {
		musicPlayOrPause
				.setBackgroundDrawable(activity.getResources().getDrawable(
						R.drawable.music_pause_bg));
	}

	// 毫秒转换为 分:秒 显示
	private void refreshTime(int playedTime, TextView tv) {

		// Example: 125000 ms gives second = 125 % 60 = 5 and minute = 125 / 60 = 2, shown as
		// "2:05"; seconds below 10 get a leading zero.
		int second = (playedTime / 1000) % 60;
		int minute = (playedTime / 1000) / 60;

		tv.setText(minute + ":" + (second > 9 ? "" + second : "0" + second));

	}

	// 更新进度条
	private void refreshProgressBar(int progress, int max) {

		// -1 means "leave unchanged" for either argument. A new max from this call is applied
		// before the progress is checked against it.
		if (max != -1) {
			musicProgress.setMax(max);
		}
		// A progress equal to or above the max is skipped, so with max 120000 a progress of 120000
		// leaves the bar unchanged.
		if (progress != -1 && progress < musicProgress.getMax()) {
			musicProgress.setProgress(progress);
		}
	}

	// 控件事件
	@Override
	public void onClick(View v) {
		// 播放和暂停按下
		if (v == musicPlayOrPause) {
			if (musicServices != null) {
				// Clicks do nothing before the service connects or while state is neither PLAYING
				// nor PAUSE.
				switch (state) {
				case MediaService.PLAYING:
					pauseMusic();
					break;
				case MediaService.PAUSE:
					PlayMusic();
					break;
				}
			}
		}
		// 切换至最小化窗口
		else if (v == wMini) {
			windowMax.setVisibility(View.GONE);
			windowMin.setVisibility(View.VISIBLE);
		}
		// 关闭窗口
		else if (v == wClose) {
			windowMax.setVisibility(View.GONE);
			windowMin.setVisibility(View.GONE);
			// Closing from either window hides both and stops the service.
			StopMusic();
		}
		// 最小化时关闭窗口
		else if (v == miniClose) {
			windowMax.setVisibility(View.GONE);
			windowMin.setVisibility(View.GONE);
			StopMusic();
		}
		// 最小化窗口与最大化切换
		else if (v == miniWmax) {
			windowMax.setVisibility(View.VISIBLE);
			windowMin.setVisibility(View.GONE);
		}
	}

	/**
	 * 打开对应音乐头的选择按钮，执行播放和暂停工作
	 * 
	 * @param args
	 */
	public void PlaySonger(String[] args) {
		mArgs = args;
		// The saved values are shown only if all three are present and non-zero; otherwise the
		// labels keep their previous text.
		String title = mSharedPreferences.getString("musicTitle", null);
		int total = mSharedPreferences.getInt("musicTotalTime", 0);
		int duration = mSharedPreferences.getInt("musicCurrTime", 0);
		boolean ok = (title != null) & (total != 0) & (duration != 0);
		if (ok) {
			musicName.setText(title);
			refreshTime(total, musicMaxTime);
			refreshTime(duration, musicCurrentTime);
			refreshProgressBar(duration, total);

		}

		// While playing the button offers pause. Any other state offers play.
		if (state == MediaService.PLAYING) {
			setBtnPause();

		} else {
			setBtnPlay();
		}
		// If the service is not yet connected the posted runnable does nothing, and
		// onServiceConnected later calls bindSucceed again with the same mArgs.
		bindSucceed();
	}

	private void bindSucceed() {
		// 自动播放音乐
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// 成功绑定后播放音乐
				if (musicServices != null) {
					Music music = null;
					// With args, the first is the stream path and the optional second the title;
					// id 1 and a duration of 120000 ms are fixed. With no args, play receives
					// null.
					if (mArgs != null && mArgs.length > 0) {
						musicSource.setText("歌曲来源：网络");
						String murl = mArgs[0];
						music = new Music();
						music.setId(1);
						music.setTitle(mArgs.length > 1 ? mArgs[1] : "未知");
						music.setPath(murl);
						music.setDuration(120000);
					}
					musicServices.play(music);
					setBtnPause();
					state = MediaService.PLAYING;
				}

			}
		}, 10);
		// The full window is shown at once, before the delayed play runs.
		windowMax.setVisibility(View.VISIBLE);
		windowMin.setVisibility(View.GONE);

	}

	/**
	 * The button flips to play and state becomes PAUSE, so the next click on it goes to PlayMusic.
	 */
	public void pauseMusic() {
		if (musicServices != null) {
			setBtnPlay();
		}
		state = MediaService.PAUSE;
		musicServices.pause();
	}

	public void PlayMusic() {
		if (musicServices != null) {
			setBtnPause();
		}
		state = MediaService.PLAYING;
		musicServices.play();
	}

	public void StopMusic() {
		if (musicServices != null) {
			AlrobexHelper.getHelperInstance().SetMusicState(false);
			musicServices.stop();
		}
	}

	// 广播接收,用于获取后台播放信息
	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The "cast" extra selects the update: 1 progress, 2 new track, 4 show and reset the
			// bar, 5 hide it; a missing extra gives -1 and matches no case.
			switch (intent.getIntExtra("cast", -1)) {
			case 1:
				int durationProgress = intent.getIntExtra("duration", -1);
				// A missing total defaults to 120000 ms, the same duration bindSucceed gives
				// network tracks.
				int totalProgress = intent.getIntExtra("totalDuration", 120000);
				if (durationProgress != -1) {
					refreshProgressBar(durationProgress, totalProgress);
					refreshTime(durationProgress, musicCurrentTime);
					refreshTime(totalProgress, musicMaxTime);
				}
				break;

			case 2:
				musicName.setText(intent.getStringExtra("title"));
				int total = 0;
				try {
					// A missing "duration" gives -1: refreshProgressBar then keeps the old max,
					// and refreshTime shows -1 ms as "0:00".
					total = intent.getIntExtra("duration", -1);
				} catch (Exception e) {
				}
				// The new max and progress 0 are applied, and the time labels reset to the new
				// track.
				refreshProgressBar(0, total);
				refreshTime(total, musicMaxTime);
				refreshTime(0, musicCurrentTime);

				// Saved so PlaySonger can redraw title and total; here a missing duration is
				// stored as 0, which fails PlaySonger's check.
				mSharedPreferences.edit()
						.putString("musicTitle", intent.getStringExtra("title"))
						.commit();
				mSharedPreferences
						.edit()
						.putInt("musicTotalTime",
								intent.getIntExtra("duration", 0)).commit();

				break;

			case 4:

				musicProgress.setVisibility(View.VISIBLE);
				musicProgress.setProgress(0);
				break;
			case 5:
				musicProgress.setVisibility(View.GONE);

				break;

			}
		}

	};

	// 连接服务
	private ServiceConnection conn = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The binder is cast to MediaService.MediaBinder to reach the service object directly,
			// then playback starts.
			musicServices = ((MediaService.MediaBinder) service).getService();
			bindSucceed();
		}
	};
}
