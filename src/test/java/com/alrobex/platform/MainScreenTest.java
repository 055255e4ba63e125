/*
 * Robolectric tests of UI2Activity and the services around it: quick buttons, typed and spoken
 * questions, back-door commands, editing and copying rows, the exit dialog, the background
 * notification, the network dialog, engine choices, incoming SMS and calls, and stream volumes.
 * Before each test the app is pointed at the test server and a contacts provider with no rows is
 * installed. The main field is filled by open() or by a test itself, and the type and row helpers
 * read it, so a screen must be open first. Answers arrive asynchronously, so tests poll
 * TestSupport.rows() with TestSupport.waitFor.
 */
package com.alrobex.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.alrobex.platform.data.initialize.InitializeInfo;
import com.alrobex.platform.data.update.UpdateConfig;
import com.alrobex.platform.network.EnumNetRequestHttpType;
import com.alrobex.platform.service.AppService;
import com.alrobex.platform.service.listener.NoteCallListener;
import com.alrobex.platform.service.listener.PhoneCallListener;
import com.iflytek.ui.RecognizerDialog;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	/** The device's contacts: nobody. */
	public static class NoContacts extends TestSupport.QueryOnlyProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Every query gets an empty cursor with these three columns, whatever the URI or
			// selection, so any contact lookup finds nobody.
			return new MatrixCursor(new String[] { "_id", "display_name", "has_phone_number" });
		}
	}

	private UI2Activity main;

	@Before
	public void setUp() throws Exception {
		TestSupport.pointAppAtServer();
		// Registered under the contacts authority, so resolver queries for contacts reach
		// NoContacts.
		Robolectric.setupContentProvider(NoContacts.class, ContactsContract.AUTHORITY);
	}

	private UI2Activity open() {
		main = Robolectric.buildActivity(UI2Activity.class).setup().get();
		return main;
	}

	private void type(String text) {
		if (!main.isTextInputMode()) {
			main.findViewById(R.id.main_input_button).performClick();
		}
		((EditText) main.findViewById(R.id.main_input_question_edit)).setText(text);
		main.findViewById(R.id.main_input_send_button).performClick();
	}

	private View row(int position) {
		// A null convertView makes the adapter build a fresh view on each call; the LinearLayout
		// is a throwaway parent.
		return AlrobexHelper.getHelperInstance().getListAdapter().getView(position, null, new LinearLayout(main));
	}

	@Test
	public void buttonsAskTheirQuestionsAndAnUnreachableServerShowsTheError() {
		open();
		main.findViewById(R.id.main_weather_button).performClick();
		// Each quick button's question appears as a row; the SMS and call buttons are answered
		// with a follow-up question.
		assertTrue(TestSupport.waitFor(() -> TestSupport.rows().contains("天气")));
		main.findViewById(R.id.main_sms_button).performClick();
		assertTrue(TestSupport.waitFor(() -> TestSupport.rows().contains("请问发给谁？")));
		main.findViewById(R.id.main_tel_button).performClick();
		assertTrue(TestSupport.waitFor(() -> TestSupport.rows().contains("请问打给谁？")));
		// An unreachable server makes the typed question end in the failure row.
		SystemManagerStatic.getInstance().setGroomServer("http://127.0.0.1:1");
		type("你好");
		assertTrue(TestSupport.waitFor(() -> TestSupport.rows().contains("小i智能回答失败")));
	}

	@Test
	public void voiceQuestionIsRecognisedAnsweredAndARecordAnswerListensAgain() throws Exception {
		// The controller is kept so the screen can be paused and resumed later in the test.
		org.robolectric.android.controller.ActivityController<UI2Activity> screen = Robolectric.buildActivity(UI2Activity.class).setup();
		main = screen.get();
		TestSupport.feedMicrophone(TestSupport.speech16k("发短信"));
		TestSupport.server();
		main.findViewById(R.id.main_mic_button).performClick();
		// The mode changes during the click itself, before any answer.
		assertEquals(UI2Activity.RECORDING, main.getMicphoneMode());
		// the stand-in recognises "你好"; its echo is spoken
		assertTrue(TestSupport.waitFor(() -> TestSupport.rows().size() >= 3));
		assertEquals("你好", TestSupport.rows().get(1));
		assertEquals("你好", TestSupport.rows().get(2));

		// an answer with <record> starts a new recording once it has been spoken
		TestSupport.feedMicrophone(new byte[0]);
		AlrobexHelper.getHelperInstance().sendQuestionByText("发短信", true, true);
		assertTrue(TestSupport.waitFor(() -> TestSupport.rows().contains("请问发给谁？")));
		// Reaching RECORDING again takes a wait; the record parameter is then "contact".
		assertTrue(TestSupport.waitFor(() -> main.getMicphoneMode() == UI2Activity.RECORDING));
		assertEquals("contact", SystemManagerStatic.recordParam);
		AlrobexHelper.getHelperInstance().stopRecodeAndNoAction();
		assertEquals(UI2Activity.IDLE, main.getMicphoneMode());
		// a quick button's answer is not spoken, so it leaves no restart behind
		main.findViewById(R.id.main_tel_button).performClick();
		assertTrue(TestSupport.waitFor(() -> TestSupport.rows().contains("请问打给谁？")));
		assertFalse(SystemManagerStatic.isRecord);
		// where no recording can happen the restart leaves the microphone idle: on a paused screen...
		screen.pause();
		AlrobexHelper.getHelperInstance().getHandler().sendEmptyMessage(6);
		// idle() runs the queued message on the main looper now, so the mode can be checked
		// straight after.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(UI2Activity.IDLE, main.getMicphoneMode());
		// ...and in text mode, whose input stays usable
		screen.resume();
		// Switches the screen into text input mode before the same message is sent.
		main.findViewById(R.id.main_input_button).performClick();
		AlrobexHelper.getHelperInstance().getHandler().sendEmptyMessage(6);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.findViewById(R.id.main_input_send_button).isEnabled());
		assertTrue(main.findViewById(R.id.main_input_question_edit).isEnabled());
	}

	@Test
	public void backDoorsChangeServerRecognitionAndTestModeWithoutAsking() throws Exception {
		open();
		int before = TestSupport.rows().size();
		type("__server:127.0.0.1:9");
		assertEquals("http://127.0.0.1:9", SystemManagerStatic.getInstance().getGroomServer(EnumNetRequestHttpType.VOICE_HTTP));
		// Put back so the later commands and the test-mode question reach the test server.
		SystemManagerStatic.getInstance().setGroomServer(TestSupport.server().url());
		type("__recog:zrec");
		assertEquals("zrec", SystemManagerStatic.staticRecordParam);
		// without the server's start-up answer __q: changes nothing; with it, the quality
		type("__q:5");
		// Supplies the start-up answer that the second __q: needs.
		SystemManagerStatic.getInstance().setInitialize(new InitializeInfo());
		type("__q:5");
		// The quality is stored as the string "5".
		assertEquals("5", SystemManagerStatic.getInstance().getInitialize().getQuality());
		type("__mode:speed");
		assertTrue(SystemManagerStatic.getInstance().getInitialize().getDtm().isTest());
		// None of the back-door commands added a row.
		assertEquals(before, TestSupport.rows().size());
		type("测试模式");
		// Test mode answers with two more rows, the second being the answer with its elapsed time.
		assertTrue(TestSupport.waitFor(() -> TestSupport.rows().size() == before + 2));
		assertTrue(TestSupport.rows().get(before + 1).startsWith("测试模式\nelapsedTime: "));
		assertTrue(TestSupport.server().lastPath.startsWith("/netspeedtest/"));
	}

	@Test
	public void lastUserRowIsEditedAndAskedAgainAndALongPressCopies() {
		open();
		type("明天见");
		assertTrue(TestSupport.waitFor(() -> TestSupport.rows().size() == 3));
		// Row 1 is the last user row; clicking it starts UserSayModifyActivity for a result with
		// the text in "modify_content".
		row(1).performClick();
		Intent edit = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(UserSayModifyActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals("明天见", edit.getStringExtra("modify_content"));
		UserSayModifyActivity modify = Robolectric.buildActivity(UserSayModifyActivity.class, edit).setup().get();
		((EditText) modify.findViewById(R.id.main_user_say_modify_edit)).setText("后天见");
		modify.findViewById(R.id.main_user_say_modify_ok).performClick();
		// The result is handed back by hand, as the two activities were built separately.
		shadowOf(main).receiveResult(edit, shadowOf(modify).getResultCode(), shadowOf(modify).getResultIntent());
		// The edited text is asked again and shows up as a new row.
		assertTrue(TestSupport.waitFor(() -> TestSupport.rows().contains("后天见")));

		// A long press on row 0 copies its text and shows a toast.
		row(0).performLongClick();
		ClipboardManager clip = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(TestSupport.rows().get(0), clip.getText().toString());
		assertEquals("信息复制成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void backAsksBeforeLeavingAndOffersTheShortcutTheFirstTime() {
		open();
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
		// Before this version is marked opened, the exit dialog carries the add-desk-icon view.
		assertNotNull(first.findViewById(R.id.addDeskIcon));
		first.findViewById(R.id.exit_cancel).performClick();
		// Marks the current version as opened, after which back shows the plain exit question.
		UpdateConfig.editFirstOpenCurrerVer(main);
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("你确定要退出语音助手吗？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void leavingTheScreenPostsTheBackgroundNotificationAndComingBackClearsIt() {
		org.robolectric.android.controller.ActivityController<UI2Activity> c = Robolectric.buildActivity(UI2Activity.class).setup();
		android.app.NotificationManager nm = (android.app.NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		c.pause();
		// Pausing posts notification 1234, whose content intent reopens UI2Activity; resuming
		// cancels it.
		android.app.Notification n = shadowOf(nm).getNotification(1234);
		assertEquals(UI2Activity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		c.resume();
		assertEquals(null, shadowOf(nm).getNotification(1234));
	}

	@Test
	public void withoutNetworkTheNetworkDialogAppears() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network when the screen opens, it shows the network selection dialog with
		// a Wi-Fi option.
		shadowOf(cm).setActiveNetworkInfo(null);
		open();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("网络选择", shadowOf(dialog).getTitle().toString());
		assertNotNull(dialog.findViewById(R.id.wifiRadio));
	}

	@Test
	public void kdxfRecognitionAsksWhatWasTypedJthsSaysTheEngineIsMissingAndNoneSpeaksNothing() {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("recog_engine", "kdxf").putString("synth_engine", "jths").commit();
		open();
		assertEquals("你尚未安装捷通本地中文语音合成引擎", ShadowToast.getTextOfLatestToast());
		main.findViewById(R.id.main_mic_button).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof RecognizerDialog);
		// The recognizer dialog's content is a LinearLayout whose first child is an EditText and
		// whose second child submits its text.
		LinearLayout content = (LinearLayout) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
		((EditText) content.getChildAt(0)).setText("讯飞你好");
		content.getChildAt(1).performClick();
		assertTrue(TestSupport.waitFor(() -> TestSupport.rows().size() >= 3));
		// The submitted text becomes the user row.
		assertEquals("讯飞你好", TestSupport.rows().get(1));

		// 不朗读: an answer that would be spoken is not, so a <record> answer does not listen again
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("synth_engine", "none").commit();
		AlrobexHelper.getHelperInstance().sendQuestionByText("发短信", true, true);
		assertTrue(TestSupport.waitFor(() -> TestSupport.rows().contains("请问发给谁？")));
		assertFalse(SystemManagerStatic.isRecord);
		assertEquals(UI2Activity.IDLE, main.getMicphoneMode());
	}

	@Test
	public void anIncomingSmsIsReadAloudAndARingingPhoneStopsTheRecording() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean(RuntimeEnvironment.getApplication().getString(R.string.preference_voice_note_key), true).commit();
		AtomicInteger spoken = new AtomicInteger();
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> spoken.addAndGet(data.length));
		Robolectric.buildService(AppService.class).create();
		Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
		sms.putExtra("pdus", new Object[] { deliverPdu("10086", "明天开会") });
		// The listener is called directly with the intent rather than through a broadcast.
		new NoteCallListener().onReceive(RuntimeEnvironment.getApplication(), sms);
		// Spoken counts as more than 8000 bytes of audio written to any AudioTrack.
		assertTrue(TestSupport.waitFor(() -> spoken.get() > 8000));

		open();
		TestSupport.feedMicrophone(new byte[0]);
		main.findViewById(R.id.main_mic_button).performClick();
		assertTrue(TestSupport.waitFor(() -> main.getMicphoneMode() == UI2Activity.RECORDING));
		// A ringing call stops the recording at once, without a wait.
		new PhoneCallListener().onCallStateChanged(TelephonyManager.CALL_STATE_RINGING, "10010");
		assertEquals(UI2Activity.IDLE, main.getMicphoneMode());
		// during the call the microphone does nothing; afterwards it records again
		main.findViewById(R.id.main_mic_button).performClick();
		assertEquals(UI2Activity.IDLE, main.getMicphoneMode());
		new PhoneCallListener().onCallStateChanged(TelephonyManager.CALL_STATE_IDLE, "");
		main.findViewById(R.id.main_mic_button).performClick();
		assertEquals(UI2Activity.RECORDING, main.getMicphoneMode());
		// Stops the recording so the test ends with the microphone idle.
		AlrobexHelper.getHelperInstance().stopRecodeAndNoAction();
	}

	@Test
	public void aNoteThatCannotBeSpokenLeavesTheVolumesAndTheNextNoteAsTheyWere() throws Exception {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		prefs.edit().putBoolean(RuntimeEnvironment.getApplication().getString(R.string.preference_voice_note_key), true).commit();
		AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
		// Three distinct volumes so each stream's restore can be told apart; only the notification
		// and ring volumes are asserted afterwards.
		audio.setStreamVolume(AudioManager.STREAM_ALARM, 3, 0);
		audio.setStreamVolume(AudioManager.STREAM_NOTIFICATION, 5, 0);
		audio.setStreamVolume(AudioManager.STREAM_RING, 6, 0);
		ServiceController<AppService> service = Robolectric.buildService(AppService.class).create();
		// the voice server can't be reached: nothing is spoken
		TestSupport.pointAppAt("http://127.0.0.1:1");
		Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
		sms.putExtra("pdus", new Object[] { deliverPdu("10086", "明天开会") });
		new NoteCallListener().onReceive(RuntimeEnvironment.getApplication(), sms);
		// The wait ends once the "note" preference key is gone, showing the failed note was
		// handled.
		assertTrue(TestSupport.waitFor(() -> !prefs.contains("note")));
		Thread.sleep(1000);
		// the next note is spoken, and each stream gets its own volume back
		TestSupport.pointAppAtServer();
		AtomicInteger spoken = new AtomicInteger();
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> spoken.addAndGet(data.length));
		// The same intent is delivered again.
		new NoteCallListener().onReceive(RuntimeEnvironment.getApplication(), sms);
		assertTrue(TestSupport.waitFor(() -> spoken.get() > 8000));
		assertTrue(TestSupport.waitFor(() -> audio.getStreamVolume(AudioManager.STREAM_NOTIFICATION) == 5
				&& audio.getStreamVolume(AudioManager.STREAM_RING) == 6));
		// destroy ends the service created for this test.
		service.destroy();
	}

	/** A GSM SMS-DELIVER PDU with the text in UCS-2. */
	public static byte[] deliverPdu(String from, String text) throws Exception {
		// Builds the PDU by hand: a fixed header whose third byte is the sender's digit count, the
		// sender in swapped semi-octets, fixed bytes, then a one-byte body length and the UTF-16BE
		// body.
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		pdu.write(new byte[] { 0x00, 0x04, (byte) from.length(), (byte) 0x81 });
		// An odd digit count is padded with F so the digits pair up.
		String digits = from.length() % 2 == 0 ? from : from + "F";
		for (int i = 0; i < digits.length(); i += 2) {
			// Each pair is written with its digits swapped, e.g. "10086" becomes "10086F" and the
			// bytes 0x01, 0x80, 0xF6.
			pdu.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
		}
		pdu.write(new byte[] { 0x00, 0x08, 0x62, 0x21, 0x71, (byte) 0x80, 0x00, 0x00, 0x23 });
		// Two bytes per character here, e.g. "明天开会" gives 8 bytes.
		byte[] body = text.getBytes("UTF-16BE");
		// write(int) keeps only the low 8 bits, so the length is right only for bodies up to 255
		// bytes.
		pdu.write(body.length);
		pdu.write(body);
		return pdu.toByteArray();
	}
}
