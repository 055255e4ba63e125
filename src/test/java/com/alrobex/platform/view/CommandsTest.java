/*
 * Drives the main activity as a user would: `say` types each question in text mode, sends it, and
 * waits until two new rows appear and the microphone is IDLE again. Each test then checks what the
 * answer's command did, using Robolectric shadows: sent SMS, started intents, scheduled alarms,
 * toasts, Wi-Fi and volume state, preferences and database rows. Card commands are driven by
 * drawing one adapter item with `row` and clicking a button inside it. `assertGone` then checks by
 * identity that the card has left the adapter. `started` consumes each started intent, so
 * consecutive calls return the intents in the order they were started.
 */
package com.alrobex.platform.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.provider.ContactsContract;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alrobex.platform.AlrobexHelper;
import com.alrobex.platform.HelpActivity;
import com.alrobex.platform.R;
import com.alrobex.platform.SystemManagerStatic;
import com.alrobex.platform.TestSupport;
import com.alrobex.platform.UI2Activity;
import com.alrobex.platform.db.SqliteDBConnect;
import com.alrobex.platform.express.ExpressActivity;
import com.alrobex.platform.service.ReminderReceiver;
import com.alrobex.platform.setting.Settings;
import com.alrobex.platform.view.calendar.DateWidget;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import voiceserver.VoiceServer;

/** Each command of an answer does its job, and the microphone is idle afterwards. */
@RunWith(RobolectricTestRunner.class)
public class CommandsTest {
	/**
	 * Rebuilt by setUp before every test; `say`, `row` and `started` all work through it.
	 */
	private UI2Activity main;
	/**
	 * Kept so the browser test can build the expected page URL from `server.url()`.
	 */
	private VoiceServer server;

	@Before
	public void setUp() throws Exception {
		// Runs before the activity is built below, so the activity is created with the server
		// already returned.
		server = TestSupport.pointAppAtServer();
		// Registers the NoContacts provider under the contacts authority, so contacts queries made
		// while the activity runs go to that provider.
		Robolectric.setupContentProvider(com.alrobex.platform.MainScreenTest.NoContacts.class, ContactsContract.AUTHORITY);
		// `setup()` takes the activity through create, start and resume, so its views exist for
		// `say` to find.
		main = Robolectric.buildActivity(UI2Activity.class).setup().get();
	}

	/** Types a question and waits for its row and its answer's row, with the microphone idle again. */
	private void say(String question) {
		// Counted before sending, so the wait below needs the question's row and the answer's row
		// beyond this count.
		int before = TestSupport.rows().size();
		// The send button and edit box belong to text input mode, so the mode button is clicked
		// only when the activity is not already in it.
		if (!main.isTextInputMode()) {
			main.findViewById(R.id.main_input_button).performClick();
		}
		((EditText) main.findViewById(R.id.main_input_question_edit)).setText(question);
		main.findViewById(R.id.main_input_send_button).performClick();
		// `waitFor` returns whether the condition came true; asserting it turns a timeout into a
		// failure named by the question. Both halves are needed, because the rows can appear while
		// the microphone is still busy with the answer.
		assertTrue(question, TestSupport.waitFor(() -> TestSupport.rows().size() >= before + 2 && main.getMicphoneMode() == UI2Activity.IDLE));
	}

	/** The row at position as the list draws it. */
	private View row(int position) {
		// Inflates a new view for that position, with no view to reuse and a throwaway parent, so
		// buttons of a card can be clicked without a laid-out list.
		return AlrobexHelper.getHelperInstance().getListAdapter().getView(position, null, new LinearLayout(main));
	}

	/** A used card leaves the list. */
	private void assertGone(Object card) {
		// Compares by identity against every current item, so an equal but different object still
		// passes, and so does an empty adapter.
		for (int i = 0; i < AlrobexHelper.getHelperInstance().getListAdapter().getCount(); i++) {
			assertFalse(card == AlrobexHelper.getHelperInstance().getListAdapter().getItem(i));
		}
	}

	/**
	 * The result of `waitFor` is ignored here: if nothing starts, `getNextStartedActivity` returns
	 * null and the caller fails when it reads the intent.
	 */
	private Intent started() {
		TestSupport.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		return shadowOf(main).getNextStartedActivity();
	}

	private void assertOpens(String question, Class<?> screen) {
		say(question);
		// Compares class names, so it needs the started intent to carry an explicit component.
		assertEquals(question, screen.getName(), started().getComponent().getClassName());
	}

	@Test
	public void smsIsSentRecordedAndReportedOrComposedWithoutANumber() throws Exception {
		// With a number in the question, the SMS goes out at once; the shadow keeps the parameters
		// of the last text sent.
		say("发短信给10086");
		ShadowSmsManager.TextSmsParams sent = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("10086", sent.getDestinationAddress());
		assertEquals("查询话费", sent.getText());
		// The sent message is also inserted through the content resolver, and the first recorded
		// insert carries the same address.
		assertEquals("10086", shadowOf(main.getContentResolver()).getInsertStatements().get(0).getContentValues().getAsString("address"));
		// Fires the sent PendingIntent with RESULT_OK, as the system does after a successful send,
		// which leads to the success toast waited for next.
		sent.getSentIntent().send(Activity.RESULT_OK);
		TestSupport.waitFor(() -> "短信发送成功！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("短信发送成功！", ShadowToast.getTextOfLatestToast());

		// the SMS card's draft goes with its send button
		say("给张三发短信");
		// The last row is the answer card that `say` just added.
		int used = TestSupport.rows().size() - 1;
		// Kept so `assertGone` can check this exact object later.
		Object usedCard = AlrobexHelper.getHelperInstance().getListAdapter().getItem(used);
		View card = row(used);
		// On this card, the send button is the first button of the second button layout.
		card.findViewById(R.id.button_layout_2).findViewById(R.id.view_button_1).performClick();
		sent = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("13800138000", sent.getDestinationAddress());
		assertEquals("明天见", sent.getText());
		// the used card leaves the list with its draft: the next SMS card starts from its own text
		assertGone(usedCard);
		// The static draft field must read empty after the send; otherwise the next SMS card would
		// show the used card's text.
		assertEquals("", com.alrobex.platform.view.plugin.SMSPluginView.mSMSContent);
		say("给李四发短信");
		card = row(TestSupport.rows().size() - 1);
		assertEquals("周末聚会", ((TextView) card.findViewById(R.id.plugin_sms_content)).getText().toString());
		// On this card, the send button is found in the first button layout.
		card.findViewById(R.id.button_layout_1).findViewById(R.id.view_button_1).performClick();
		assertEquals("周末聚会", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());

		// Without a recipient, the command opens the system composer with an empty `smsto:`
		// address.
		say("写短信");
		Intent compose = started();
		assertEquals(Intent.ACTION_SENDTO, compose.getAction());
		assertEquals("smsto:", compose.getDataString());
	}

	@Test
	public void phoneCallsOrDialsAShortNumber() {
		// The first command places the call directly through ACTION_CALL, while the second only
		// opens the dialer.
		say("打给客服");
		Intent call = started();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:10086", call.getDataString());
		say("报警");
		assertEquals(Intent.ACTION_DIAL, started().getAction());
	}

	@Test
	public void commandsOpenTheirScreens() {
		assertOpens("日历", DateWidget.class);
		assertOpens("查看提醒", RemindActivity.class);
		assertOpens("打开设置", Settings.class);
		assertOpens("使用帮助", HelpActivity.class);
		// The browser receives its page as the URL extra, built from the test server's address.
		say("打开网页");
		Intent web = started();
		assertEquals(MyBrowserActivity.class.getName(), web.getComponent().getClassName());
		assertEquals(server.url() + "/page.html", web.getStringExtra("URL"));
		say("通讯录");
		Intent book = started();
		assertEquals(Intent.ACTION_VIEW, book.getAction());
		assertEquals(ContactsContract.Contacts.CONTENT_URI, book.getData());
		say("发邮件");
		assertEquals(Intent.ACTION_CHOOSER, started().getAction());
	}

	@Test
	public void sendbackAsksAgainWithoutAUserRowAndSetpropIsStoredAndUsed() {
		// The name from the answer is stored under the `username` preference, and a later answer
		// reads it back.
		say("我叫小明");
		assertEquals("小明", SystemManagerStatic.getInstance().getSharedPreferencesByKeyData("username").getString("username", ""));
		say("我叫什么");
		assertTrue(TestSupport.rows().contains("你叫小明"));
		// Counted after the earlier commands, so only the rows added by the sendback are measured.
		int before = TestSupport.rows().size();
		say("再说一遍");
		// The answer to what was sent back arrives after `say` returns, so it is waited for
		// separately.
		assertTrue(TestSupport.waitFor(() -> TestSupport.rows().contains("你好小明")));
		// the typed question's row and the answer to what was sent back, which has no row of its own
		assertEquals(before + 2, TestSupport.rows().size());

		// the editor card's text is what its save button stores; a later editor card stores its own
		say("写日记");
		int used = TestSupport.rows().size() - 1;
		Object usedCard = AlrobexHelper.getHelperInstance().getListAdapter().getItem(used);
		// On the editor card, the save button is the first button of the first button layout.
		row(used).findViewById(R.id.button_layout_1).findViewById(R.id.view_button_1).performClick();
		assertEquals("今天天气很好", SystemManagerStatic.getInstance().getSharedPreferencesByKeyData("diary").getString("diary", ""));
		assertGone(usedCard);
		say("写周记");
		row(TestSupport.rows().size() - 1).findViewById(R.id.button_layout_1).findViewById(R.id.view_button_1).performClick();
		assertEquals("这周很充实", SystemManagerStatic.getInstance().getSharedPreferencesByKeyData("weekly").getString("weekly", ""));
	}

	@Test
	public void wifiVolumeAndShare() throws Exception {
		WifiManager wifi = (WifiManager) main.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		say("关闭WiFi");
		assertFalse(wifi.isWifiEnabled());
		say("打开WiFi");
		assertTrue(wifi.isWifiEnabled());
		AudioManager audio = (AudioManager) main.getSystemService(Context.AUDIO_SERVICE);
		// Starting from 5 makes each step visible: one raise gives 6 and two lowers give 4, so
		// each command moves the music stream by exactly one.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		say("大声点");
		assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		say("小声点");
		say("小声点");
		assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		say("分享一下");
		Intent chooser = started();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the real share intent in EXTRA_INTENT; its stream points at an image
		// file, which must also exist and be non-empty on external storage.
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath().endsWith("alrobex.png"));
		assertTrue(new File(Environment.getExternalStorageDirectory(), "alrobex.png").length() > 0);
	}

	@Test
	public void thirdappLaunchesTheAppOrSaysItIsMissing() {
		// Before the package is known to the package manager, the launch fails and only a toast
		// appears.
		say("打开天气通");
		assertEquals("你没有安装此应用或者启动失败", ShadowToast.getTextOfLatestToast());
		// Registers the package under the label the question names, so the second request can
		// resolve and start it.
		TestSupport.installApp("com.example.weather", "天气通");
		say("打开天气通");
		assertEquals("com.example.weather", started().getComponent().getPackageName());
		say("打开应用");
		// This refusal comes from the server's answer and can be shown after `say` returns, hence
		// the wait.
		assertTrue(TestSupport.waitFor(() -> "服务器暂不支持开启此应用".equals(ShadowToast.getTextOfLatestToast())));
	}

	@Test
	public void gpsOpensTheMapOnlyWithAStoredLocation() {
		// With no stored coordinate, the command shows a toast instead of opening the map.
		say("我在哪");
		assertEquals("抱歉,没有获取到您的位置,建议您打开网络或者GPS获取您的定位", ShadowToast.getTextOfLatestToast());
		// `commit` writes synchronously, so the next command already sees the coordinate.
		SystemManagerStatic.getInstance().getSharedPreferencesByKeyData("coordinate").edit().putString("coordinate", "39.9,116.4").commit();
		assertOpens("我在哪", MapViewActivity.class);
	}

	@Test
	public void remindStoresARowAndSchedulesTheAlarmWithTheCardsDraft() {
		say("提醒我开会");
		int used = TestSupport.rows().size() - 1;
		Object usedCard = AlrobexHelper.getHelperInstance().getListAdapter().getItem(used);
		View card = row(used);
		// Taken before the click, so the window below brackets the trigger at about one minute
		// later: at least before + 59 s and at most now + 61 s.
		long before = System.currentTimeMillis();
		card.findViewById(R.id.button_layout_2).findViewById(R.id.view_button_1).performClick();
		AlarmManager am = (AlarmManager) main.getSystemService(Context.ALARM_SERVICE);
		// `getNextScheduledAlarm` removes the alarm it returns, so the later `peek` sees only
		// alarms scheduled after it.
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).getNextScheduledAlarm();
		assertNotNull(alarm);
		assertTrue(alarm.getTriggerAtMs() >= before + 59000 && alarm.getTriggerAtMs() <= System.currentTimeMillis() + 61000);
		// The alarm's PendingIntent targets ReminderReceiver and carries the reminder text as
		// `alermType`.
		Intent fired = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(ReminderReceiver.class.getName(), fired.getComponent().getClassName());
		assertEquals("开会", fired.getStringExtra("alermType"));
		// The last row of the `alerm` table must hold the same text and the same trigger time as
		// the scheduled alarm.
		try (Cursor c = new SqliteDBConnect(main).getReadableDatabase().rawQuery("select alarmType, alermTime from alerm", null)) {
			assertTrue(c.moveToLast());
			assertEquals("开会", c.getString(0));
			assertEquals(alarm.getTriggerAtMs(), c.getLong(1));
		}

		say("明早提醒");
		// `peek` leaves the alarm in place; this only checks that the second command scheduled
		// one.
		alarm = shadowOf(am).peekNextScheduledAlarm();
		assertNotNull(alarm);

		// the used card has left the list: the next reminder card sets its own text
		assertGone(usedCard);
		say("提醒我买菜");
		// This reminder card is saved through the first button layout, and its own text must
		// become the newest row.
		row(TestSupport.rows().size() - 1).findViewById(R.id.button_layout_1).findViewById(R.id.view_button_1).performClick();
		try (Cursor c = new SqliteDBConnect(main).getReadableDatabase().rawQuery("select alarmType from alerm", null)) {
			assertTrue(c.moveToLast());
			assertEquals("买菜", c.getString(0));
		}
	}

	@Test
	public void kdcxAndExpressOpenTheTrackingScreenWithTheArguments() {
		// The `type` extra tells the tracking screen which layout of `data` it received; for
		// `kdcx`, the second element is checked.
		say("查快递");
		Intent query = started();
		assertEquals(ExpressActivity.class.getName(), query.getComponent().getClassName());
		assertEquals("kdcx", query.getStringExtra("type"));
		assertEquals("shunfeng", query.getStringArrayListExtra("data").get(1));
		say("快递到哪了");
		Intent express = started();
		assertEquals("express", express.getStringExtra("type"));
		// Each `express` entry joins a time and a status with `||`.
		assertEquals("2026-12-16 18:20||已签收", express.getStringArrayListExtra("data").get(0));
	}
}
