/*
 * Builds each dialog or view directly on a plain Activity and drives it through its public methods
 * and clicks. `texts` and `button` walk the view tree depth-first, so the voice dialog can be
 * checked by what it shows and by button labels instead of ids. The microphone test feeds
 * synthesized speech to TestSupport's microphone and records the `what` code of each message the
 * dialog posts to a main-looper handler. The music test registers a media provider and shadow
 * media info for two files, then reads the view's private player by reflection to see which file
 * it plays.
 */
package com.alrobex.platform.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.alrobex.platform.R;
import com.alrobex.platform.TestSupport;
import com.alrobex.platform.service.DeviceServicesTest;
import com.alrobex.platform.service.StateHandler;
import com.alrobex.platform.view.music.MusicControlView;
import com.alrobex.platform.view.music.MusicOperateHolder;

import java.util.ArrayList;
import java.util.List;

import cn.gardario.dialog.VoiceDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The dialogs and the music control that nothing in the app opens yet, through their public calls. */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
	/**
	 * A bare host activity, so the dialogs and views are tested without any app screen around
	 * them.
	 */
	private Activity activity;

	@Before
	public void setUp() throws Exception {
		// The returned server is not needed here; the call only sets the test up against it.
		TestSupport.pointAppAtServer();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/**
	 * Collects the text of every TextView in pre-order; Buttons and EditTexts are included because
	 * they extend TextView.
	 */
	private static List<String> texts(View v) {
		List<String> out = new ArrayList<String>();
		if (v instanceof TextView) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				out.addAll(texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return out;
	}

	/**
	 * Returns the first Button in pre-order whose text matches exactly, or null, so a missing
	 * label fails at the caller's click.
	 */
	private static Button button(View root, String text) {
		if (root instanceof Button && ((Button) root).getText().toString().equals(text)) {
			return (Button) root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				Button b = button(((ViewGroup) root).getChildAt(i), text);
				if (b != null) {
					return b;
				}
			}
		}
		return null;
	}

	@Test
	public void voiceDialogMovesFromListeningToProcessingAndAlerts() {
		VoiceDialog dialog = new VoiceDialog(activity);
		dialog.setDialogListening();
		dialog.show();
		// The decor view is read again after each step, so each lookup sees the content the dialog
		// shows at that moment.
		View content = dialog.getWindow().getDecorView();
		assertTrue(texts(content).contains("请说出内容"));
		button(content, "说完了").performClick();
		assertTrue(texts(dialog.getWindow().getDecorView()).contains("正在处理……"));
		// Passing true adds the network-settings button, which opens the wireless settings and
		// closes the dialog.
		dialog.setDialogAlert("网络不通", true);
		assertTrue(texts(dialog.getWindow().getDecorView()).contains("网络不通"));
		button(dialog.getWindow().getDecorView(), "网络设置").performClick();
		assertEquals(android.provider.Settings.ACTION_WIRELESS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
		assertFalse(dialog.isShowing());
		// 取消 closes it
		dialog.setDialogListening();
		dialog.show();
		button(dialog.getWindow().getDecorView(), "取消").performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void microphoneDialogRecordsUntilDone() throws Exception {
		final List<Integer> got = new ArrayList<Integer>();
		// Created on the main looper, so the messages the dialog posts are handled there and
		// collected into `got` while `waitFor` polls.
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				got.add(msg.what);
			}
		};
		// Fed before the dialog exists, so recording started by `show` reads this audio.
		TestSupport.feedMicrophone(TestSupport.speech16k("你好"));
		MicrophoneDialog dialog = new MicrophoneDialog(activity, handler);
		dialog.show();
		// Gives the recording time to capture some audio before the button stops it.
		Thread.sleep(300);
		dialog.findViewById(R.id.functionBtn).performClick();
		assertTrue(TestSupport.waitFor(() -> got.contains(StateHandler.RECEIVE_SERVER_WORD_MSG)));
		// Checked after the server's words arrive, by which time the stop message must already be
		// in the list.
		assertTrue(got.contains(StateHandler.RECEIVE_FINISH_STOP));
	}

	@Test
	public void musicControlPlaysTheDevicesSongsInTurn() {
		Robolectric.setupContentProvider(DeviceServicesTest.Media.class, MediaStore.AUTHORITY);
		// Shadow media info with durations lets the player prepare and play these data sources.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/sdcard/music/spring.mp3"), new ShadowMediaPlayer.MediaInfo(180000, 0));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/sdcard/music/summer.mp3"), new ShadowMediaPlayer.MediaInfo(200000, 0));
		MusicControlView control = new MusicControlView(activity);
		// The buttons are reached through MusicOperateHolder's static fields after the view is
		// constructed.
		MusicOperateHolder.start.performClick();
		// The player is private, so it is read by reflection in order to inspect its shadow's data
		// source.
		android.media.MediaPlayer player = org.robolectric.util.ReflectionHelpers.getField(control, "myMediaPlayer");
		assertTrue(player.isPlaying());
		assertEquals(DataSource.toDataSource("/sdcard/music/spring.mp3"), shadowOf(player).getDataSource());
		MusicOperateHolder.next.performClick();
		assertEquals(DataSource.toDataSource("/sdcard/music/summer.mp3"), shadowOf(player).getDataSource());
		// The same pause button toggles playback: the first click pauses and the second resumes.
		MusicOperateHolder.pause.performClick();
		assertFalse(player.isPlaying());
		MusicOperateHolder.pause.performClick();
		assertTrue(player.isPlaying());
	}
}
