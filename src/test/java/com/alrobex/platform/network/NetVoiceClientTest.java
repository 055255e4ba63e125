/*
 * Robolectric tests of NetVoiceClient and the voice handles against the shared server, whose
 * fields lastAuth and lastPath show what the last request carried. ask sends one question and
 * unwraps the WordAnswer; the tests cover answer parsing, conversation state, an unreachable
 * server, GPS answers, synthesis, recognition at both sample rates, test-mode timing and
 * initialization. AppConfig.ASR_SEND_DATA_TYPE is a static, and tests that change it set it back
 * to 16000 at their end.
 */
package com.alrobex.platform.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.alrobex.platform.SystemManagerStatic;
import com.alrobex.platform.TestSupport;
import com.alrobex.platform.data.initialize.InitializeInfo;
import com.alrobex.platform.data.initialize.ModeInfo;
import com.alrobex.platform.data.voice.ButtonNode;
import com.alrobex.platform.data.voice.WordAnswer;
import com.alrobex.platform.voice.player.VoiceDataAcceptHandle;
import com.alrobex.platform.voice.recorder.VoiceDataSendHandleMaxImpl;
import com.drarolor.framework.util.AppConfig;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import voiceserver.VoiceServer;

@RunWith(RobolectricTestRunner.class)
public class NetVoiceClientTest {
	private VoiceServer server;

	@Before
	public void setUp() throws Exception {
		server = TestSupport.pointAppAtServer();
	}

	private static WordAnswer ask(String question) {
		Map<String, Object> r = SystemManagerStatic.getInstance().getNetVoiceClient().getWordAnswerInfo(question);
		// The whole map goes in the failure message, so a failed request shows its error.
		assertEquals(r.toString(), true, r.get("success"));
		return (WordAnswer) r.get("WordAnswer");
	}

	@Test
	public void answerCarriesContentPluginButtonsCallAndRecord() {
		WordAnswer wa = ask("给张三发短信");
		// lastAuth holds the authorization the server last received; the request must carry a
		// signature field.
		assertTrue(server.lastAuth, server.lastAuth != null && server.lastAuth.contains(",signature=\""));
		assertEquals("好的，请确认短信内容", wa.getContent());
		assertFalse(wa.isTts());
		assertEquals("sms", wa.getPlugin().getCmd());
		assertEquals("sendsms", wa.getPlugin().getId());
		assertEquals(Arrays.asList("张三", "明天见", "13800138000"), wa.getPlugin().getArgs());
		assertEquals("0", wa.getButtons().getButtonType());
		ButtonNode send = wa.getButtons().getButtons().get(0);
		assertEquals("call", send.getAction());
		assertEquals("sms:13800138000 sendsms", send.getParams());
		assertFalse(send.isTts());
		assertEquals(2, wa.getButtons().getButtons().size());

		wa = ask("打给客服");
		assertEquals(Collections.singletonList("10086"), wa.getCmd().getArgs());
		assertNull(wa.getPlugin());

		wa = ask("发短信");
		assertTrue(wa.isNextRecord());
		assertEquals("contact", wa.getRecordParam());
		// the state goes with the next question only
		assertEquals("sms_name", SystemManagerStatic.state);
		assertEquals("随便聊聊", ask("随便聊聊").getContent());
		assertNull(SystemManagerStatic.state);
	}

	@Test
	public void unreachableServerGivesTheError() {
		// Port 1 on the loopback address is expected to refuse connections, which yields the error
		// map.
		SystemManagerStatic.getInstance().setGroomServer("http://127.0.0.1:1");
		Map<String, Object> r = SystemManagerStatic.getInstance().getNetVoiceClient().getWordAnswerInfo("你好");
		assertEquals(false, r.get("success"));
		assertEquals("小i智能回答失败", r.get("errMsg"));
	}

	@Test
	public void gpsAnswersCarryTheLocalGpsState() {
		LocationManager lm = (LocationManager) SystemManagerStatic.mainContext.getSystemService(Context.LOCATION_SERVICE);
		// The provider's state is flipped between the pairs so each answer reflects it.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		assertEquals("请在系统设置中打开GPS", ask("打开GPS").getContent());
		assertEquals("GPS处于未开启状态", ask("关闭GPS").getContent());
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		assertEquals("GPS处于已开启状态", ask("打开GPS").getContent());
		assertEquals("请在系统设置中关闭GPS", ask("关闭GPS").getContent());
	}

	@Test
	public void synthesisGivesEightKilohertzSpeech() {
		byte[] pcm = new VoiceDataAcceptHandle().putWordData("今天天气很好");
		// at least half a second of 8 kHz 16-bit audio, at most ten seconds
		assertTrue("pcm " + (pcm == null ? null : pcm.length), pcm != null && pcm.length > 8000 && pcm.length < 160000);
		// 320 bytes are 160 samples, 20 ms at 8 kHz, so the audio comes in whole 20 ms frames.
		assertEquals(0, pcm.length % 320);
	}

	private static Map<String, Object> recognise() throws Exception {
		VoiceDataSendHandleMaxImpl handle = new VoiceDataSendHandleMaxImpl(new Handler(Looper.getMainLooper()));
		// 32000 bytes are 16000 samples, one second at 16 kHz, filled with a 300 Hz sine of
		// amplitude 6000 in little-endian byte order.
		byte[] pcm = new byte[640 * 50];
		for (int i = 0; i < pcm.length / 2; i++) {
			short v = (short) (6000 * Math.sin(2 * Math.PI * 300 * i / 16000.0));
			pcm[2 * i] = (byte) v;
			pcm[2 * i + 1] = (byte) (v >> 8);
		}
		handle.putData(pcm, pcm.length);
		return handle.sendData();
	}

	@Test
	public void recognitionGivesTheTranscriptAndTestModeKeepsTimes() throws Exception {
		for (int rate : new int[] { 16000, 8000 }) {
			// The same one-second tone is sent with each setting, and both go to /recog.
			AppConfig.ASR_SEND_DATA_TYPE = rate;
			Map<String, Object> r = recognise();
			assertEquals(r.toString(), "你好", r.get("word"));
			assertEquals("/recog", server.lastPath);
		}
		InitializeInfo ii = new InitializeInfo();
		// A ModeInfo enabled for "speed" moves requests to the /netspeedtest paths and records
		// their times.
		ii.setDtm(new ModeInfo(true, "speed"));
		SystemManagerStatic.getInstance().setInitialize(ii);
		assertEquals("你好", recognise().get("word"));
		assertEquals("/netspeedtest/recog", server.lastPath);
		assertTrue(ii.getDtm().getAsrTime() >= 0);
		ask("你好");
		assertEquals("/netspeedtest/ask", server.lastPath);
		assertTrue(ii.getDtm().getAskTime() >= 0);
		// No synthesis ran, so its time keeps -1.
		assertEquals(-1, ii.getDtm().getTtsTime());
		AppConfig.ASR_SEND_DATA_TYPE = 16000;
	}

	@Test
	public void initializeFillsWelcomeAndModeAndActivationIsRefused() throws Exception {
		AppConfig.ASR_SEND_DATA_TYPE = 16000;
		Map<String, Object> r = new NetVoiceClient().initPhoneData(Collections.singletonMap("IMEI", "1"));
		assertEquals(true, r.get("success"));
		InitializeInfo ii = (InitializeInfo) r.get("init_data");
		assertEquals("你好，我是你的语音助手", ii.welcomeMessage);
		assertEquals("7", ii.getQuality());
		// initPhoneData sets the static rate to 8000, so it is reset straight after for later
		// tests.
		assertEquals(8000, AppConfig.ASR_SEND_DATA_TYPE);
		AppConfig.ASR_SEND_DATA_TYPE = 16000;

		r = new NetVoiceClient().checkiInviteCode("ABCD-1234");
		assertEquals(true, r.get("success"));
		// The call succeeds while the code itself is refused.
		assertEquals(false, r.get("checkCode"));
	}
}
