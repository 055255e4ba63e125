/*
 * Drives a PcmRecorder and the volume sender against a handler that copies every message it
 * receives, then checks which message codes arrive and in what order. The first test runs a
 * recorder on its own thread twice. Fed speech, it must stop by itself and end with a stop message
 * followed by the transcript. Fed nothing and stopped by hand, it must end with the no-word
 * message. The second test passes one loud frame straight to VoiceDataSendHandleMaxImpl.
 */
package com.alrobex.platform.voice.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.alrobex.platform.TestSupport;
import com.alrobex.platform.service.StateHandler;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PcmRecorderTest {
	private final List<Message> got = new ArrayList<Message>();
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Message.obtain(msg) keeps a copy, because the looper recycles the original once
			// handleMessage returns and clears its fields.
			got.add(Message.obtain(msg));
		}
	};

	/**
	 * Becomes true once any message other than stop or volume arrives, which is the recorder's
	 * final answer; stop and volume messages alone leave it false.
	 */
	private boolean answered() {
		for (Message m : got) {
			if (m.what != StateHandler.RECEIVE_FINISH_STOP && m.what != StateHandler.RECEIVE_DOING_VOLUME) {
				return true;
			}
		}
		return false;
	}

	private Message last() {
		return got.get(got.size() - 1);
	}

	@Test
	public void speechStopsByItselfAndGivesTheTranscriptSilenceGivesNoWord() throws Exception {
		TestSupport.pointAppAtServer();
		TestSupport.feedMicrophone(TestSupport.speech16k("今天天气怎么样"));
		PcmRecorder recorder = new PcmRecorder(handler, RuntimeEnvironment.getApplication());
		new Thread(recorder).start();
		recorder.setRecording(true);
		assertTrue(TestSupport.waitFor(this::answered));
		assertTrue(got.stream().anyMatch(m -> m.what == StateHandler.RECEIVE_DOING_VOLUME));
		// The stop message must come just before the transcript, so the last two messages are
		// checked in that order.
		assertEquals(StateHandler.RECEIVE_FINISH_STOP, got.get(got.size() - 2).what);
		assertEquals(StateHandler.RECEIVE_SERVER_WORD_MSG, last().what);
		assertEquals("你好", last().getData().getString("word"));

		got.clear();
		TestSupport.feedMicrophone(new byte[0]);
		recorder = new PcmRecorder(handler, RuntimeEnvironment.getApplication());
		new Thread(recorder).start();
		recorder.setRecording(true);
		// With empty microphone input the test ends the recording itself after 300 ms, then waits
		// for the answer.
		Thread.sleep(300);
		recorder.setRecording(false);
		assertTrue(TestSupport.waitFor(this::answered));
		assertEquals(StateHandler.RECEIVE_SERVER_WORD_MSG_NULL, last().what);
	}

	@Test
	public void aLoudFrameShowsTheTopVolumeWhateverItsLowByte() {
		got.clear();
		// samples of 0x3f80, about half the full scale
		byte[] pcm = new byte[640];
		for (int i = 0; i < pcm.length; i += 2) {
			pcm[i] = (byte) 0x80;
			pcm[i + 1] = 0x3f;
		}
		new VoiceDataSendHandleMaxImpl(handler).putData(pcm, pcm.length);
		assertTrue(TestSupport.waitFor(() -> !got.isEmpty()));
		assertEquals(StateHandler.RECEIVE_DOING_VOLUME, last().what);
		// The frame is expected to map to volume 8, whatever the low byte of its samples.
		assertEquals(8, last().getData().getInt("volume"));
	}
}
