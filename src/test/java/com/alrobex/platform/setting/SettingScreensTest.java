/*
 * Robolectric tests of the settings hub and the screens it reaches: engine and voice pickers,
 * toggles, personal info dialogs, the about screen, help, reminders and parcel tracking. Screens
 * the hub starts for result go through roundTrip. It builds each one from the exact intent the hub
 * sent, lets the test act on it, presses Back and hands the screen's result to the hub, so the
 * hub's labels can be checked afterwards. Choices are read back from SettingShareData and
 * SystemManagerStatic preferences. Steps that wait on network work are checked with
 * TestSupport.waitFor.
 */
package com.alrobex.platform.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alrobex.platform.HelpActivity;
import com.alrobex.platform.HelpItemActivity;
import com.alrobex.platform.R;
import com.alrobex.platform.SystemManagerStatic;
import com.alrobex.platform.TestSupport;
import com.alrobex.platform.data.voice.WordAnswer;
import com.alrobex.platform.db.SqliteDBConnect;
import com.alrobex.platform.express.ExpressActivity;
import com.alrobex.platform.service.ReminderReceiver;
import com.alrobex.platform.view.AboutActivity;
import com.alrobex.platform.view.AlarmActivity;
import com.alrobex.platform.view.RemindActivity;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingScreensTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.pointAppAtServer();
	}

	/**
	 * Casts the view found by id to TextView, so an id missing from the layout fails with an
	 * exception rather than an assertion message.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Opens what the hub started for result, lets act run on it, presses Back and hands the result back. */
	private <T extends Activity> T roundTrip(Settings hub, Class<T> screen, java.util.function.Consumer<T> act) {
		// getNextStartedActivityForResult consumes the entry, so each click on the hub needs
		// exactly one roundTrip before the next.
		Intent started = shadowOf(hub).getNextStartedActivityForResult().intent;
		assertEquals(screen.getName(), started.getComponent().getClassName());
		// Building from the started intent passes on any extras the hub put into it.
		T a = Robolectric.buildActivity(screen, started).setup().get();
		act.accept(a);
		// Back goes through onKeyDown so the screen's own key handling sets the result before it
		// finishes.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// receiveResult calls the hub's onActivityResult with what the screen set; this is the
		// step that refreshes the hub's hint labels.
		shadowOf(hub).receiveResult(started, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
		return a;
	}

	@Test
	public void engineScreensStoreTheirChoiceAndTheHubShowsTheLabel() {
		Settings hub = Robolectric.buildActivity(Settings.class).setup().get();
		// Before any choice, the recognition hint shows its default label.
		assertEquals("云端识别", text(hub, R.id.recog_hint));
		hub.findViewById(R.id.v1).performClick();
		// Tapping the zkxlt option must store the code "zrec" and change the hub label to match.
		roundTrip(hub, SettingRecog.class, a -> a.findViewById(R.id.zkxlt).performClick());
		assertEquals("zrec", SettingShareData.getInstance(hub).getKeyValueString("recog_engine", ""));
		assertEquals("中科信利识别", text(hub, R.id.recog_hint));

		hub.findViewById(R.id.v2).performClick();
		// The synthesis screen maps its iFlytek option to the stored code "kdxf".
		roundTrip(hub, SettingSyn.class, a -> a.findViewById(R.id.syn_fly_t).performClick());
		assertEquals("kdxf", SettingShareData.getInstance(hub).getKeyValueString("synth_engine", ""));
		assertEquals("讯飞合成", text(hub, R.id.syn_hint));

		// with the iFlytek engine the voice screen offers its dialects
		hub.findViewById(R.id.v3).performClick();
		// The dialect options only exist because the synthesis choice just made is the iFlytek
		// engine; choosing the Cantonese option stores "vixm".
		roundTrip(hub, SettingTone.class, a -> {
			assertNotNull(a.findViewById(R.id.tone_putong));
			a.findViewById(R.id.tone_yueyu_t).performClick();
		});
		assertEquals("vixm", SettingShareData.getInstance(hub).getKeyValueString("voice_library", ""));
		assertEquals("粤语", text(hub, R.id.tone_hint));
		// opened again, the voice screen shows and keeps the chosen voice
		SettingTone tone = Robolectric.buildActivity(SettingTone.class).setup().get();
		// A freshly built voice screen reads the stored code and checks the matching box.
		assertTrue(((CheckBox) tone.findViewById(R.id.tone_yueyu)).isChecked());
		// Building the screen must not overwrite the stored choice.
		assertEquals("vixm", SettingShareData.getInstance(hub).getKeyValueString("voice_library", ""));

		// a stored local engine that is not offered any more falls back to the default one
		SettingShareData.getInstance(hub).setKeyValue("synth_engine", "jths");
		// Building the synthesis screen with the unsupported "jths" stored both checks the default
		// box and rewrites the preference to "alrobex".
		SettingSyn syn = Robolectric.buildActivity(SettingSyn.class).setup().get();
		assertTrue(((CheckBox) syn.findViewById(R.id.syn_alrobex)).isChecked());
		assertEquals("alrobex", SettingShareData.getInstance(hub).getKeyValueString("synth_engine", ""));
	}

	@Test
	public void hubTogglesAndOpensItsScreens() {
		Settings hub = Robolectric.buildActivity(Settings.class).setup().get();
		((CheckBox) hub.findViewById(R.id.sms_c)).setChecked(true);
		// Checking the box is enough to write the preference, whose key comes from a string
		// resource rather than a literal.
		assertTrue(SystemManagerStatic.getInstance().getSettingSharedPreferences().getBoolean(hub.getString(R.string.preference_voice_note_key), false));
		// Each started activity is taken off the queue in turn, so the three clicks and their
		// checks must stay in this order.
		hub.findViewById(R.id.setting_personinfo).performClick();
		assertEquals(PersonInfo.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
		hub.findViewById(R.id.setting_remind).performClick();
		assertEquals(RemindActivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
		hub.findViewById(R.id.setting_about).performClick();
		assertEquals(AboutActivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
		hub.findViewById(R.id.setting_ringo).performClick();
		// The ringtone picker is started for result; the picked URI in the result is stored in the
		// default shared preferences under REMIND_RING_URI.
		Intent picker = shadowOf(hub).getNextStartedActivityForResult().intent;
		assertEquals(android.media.RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
		shadowOf(hub).receiveResult(picker, Activity.RESULT_OK, new Intent()
				.putExtra(android.media.RingtoneManager.EXTRA_RINGTONE_PICKED_URI, android.net.Uri.parse("content://media/internal/audio/media/7")));
		assertEquals("content://media/internal/audio/media/7",
				android.preference.PreferenceManager.getDefaultSharedPreferences(hub).getString("REMIND_RING_URI", ""));
		hub.findViewById(R.id.setting_update).performClick();
		// The update check answers asynchronously, so the test waits for the up-to-date toast
		// instead of reading it at once.
		assertTrue(TestSupport.waitFor(() -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast())));
	}

	@Test
	public void personInfoStoresNameAndCityWhichLaterAnswersUse() {
		PersonInfo p = Robolectric.buildActivity(PersonInfo.class).setup().get();
		p.findViewById(R.id.user_name).performClick();
		// The name dialog is the latest dialog because the click above opened it.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.edname)).setText("小红");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs any work the positive button posted, so the name is saved before the city
		// dialog opens.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		p.findViewById(R.id.user_city).performClick();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The city dialog offers an expandable list with five groups.
		assertEquals(5, ((android.widget.ExpandableListView) dialog.findViewById(R.id.ex)).getExpandableListAdapter().getGroupCount());
		// confirmed untouched, the prompt is no city
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// No city typed and nothing picked stores an empty city.
		assertEquals("", SettingShareData.getInstance(p).getKeyValueString("usercity", ""));
		p.findViewById(R.id.user_city).performClick();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.edcity)).setText("杭州");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("杭州", SettingShareData.getInstance(p).getKeyValueString("usercity", ""));
		// The stored name reaches the voice client, whose answer to the name question is filled
		// with it.
		WordAnswer wa = (WordAnswer) SystemManagerStatic.getInstance().getNetVoiceClient().getWordAnswerInfo("我叫什么").get("WordAnswer");
		assertEquals("你叫小红", wa.getContent());
	}

	@Test
	public void aboutShowsTheVersionAndFromTheFourthTapTheConfiguration() throws Exception {
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		assertTrue(text(about, R.id.tv_versions).contains("1.0"));
		// Three taps on the logo open nothing; the fourth opens the configuration dialog.
		for (int i = 0; i < 3; i++) {
			about.findViewById(R.id.alrobex_logo_iv).performClick();
		}
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
		about.findViewById(R.id.alrobex_logo_iv).performClick();
		String config = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		// The dialog lists server addresses without the scheme; both base and voice entries show
		// the test server because setUp pointed the app at it.
		String server = TestSupport.server().url().replace("http://", "");
		assertTrue(config, config.startsWith("baseServer:" + server + "\nvoiceServer:" + server));
	}

	@Test
	public void helpCategoryOpensItsSamplesAndASampleComesBackAsTheQuestion() {
		HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
		ListView list = (ListView) help.findViewById(R.id.help_list);
		// The category row is built from the adapter and clicked directly; row 3 is the category
		// whose sample at index 1 is the weather question.
		list.getAdapter().getView(3, null, list).performClick();
		Intent items = shadowOf(help).getNextStartedActivityForResult().intent;
		assertEquals(HelpItemActivity.class.getName(), items.getComponent().getClassName());
		HelpItemActivity item = Robolectric.buildActivity(HelpItemActivity.class, items).setup().get();
		ListView samples = (ListView) item.findViewById(R.id.help_show_detail_list);
		View sample = samples.getAdapter().getView(1, null, samples);
		sample.performClick();
		String question = shadowOf(item).getResultIntent().getStringExtra("question");
		assertEquals("明天天气怎么样", question);
		// Handing the item screen's result back makes the help screen set the same question as its
		// own result, passing it on to whoever opened help.
		shadowOf(help).receiveResult(items, shadowOf(item).getResultCode(), shadowOf(item).getResultIntent());
		assertEquals(question, shadowOf(help).getResultIntent().getStringExtra("question"));
	}

	/**
	 * Writes a reminder row straight into the "alerm" table with state 1 and the text as both type
	 * and content, returning the new row id from insert.
	 */
	private static long addReminder(Context c, String text, long at) {
		ContentValues cv = new ContentValues();
		cv.put("alermName", "提醒");
		cv.put("alermTime", at);
		cv.put("alarmState", 1);
		cv.put("alarmType", text);
		cv.put("alermContent", text);
		return new SqliteDBConnect(c).getWritableDatabase().insert("alerm", null, cv);
	}

	@Test
	public void remindersAreListedEditedDeletedAndRingWithSnooze() {
		Context app = SystemManagerStatic.mainContext;
		long first = addReminder(app, "买菜", System.currentTimeMillis() + 3600000);
		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// Only the first reminder gets a real alarm, keyed by its row id as the request code, so
		// deleting that reminder is what must leave no alarm scheduled.
		am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 3600000, android.app.PendingIntent.getBroadcast(app, (int) first,
				new Intent(app, ReminderReceiver.class).putExtra("alermType", "买菜"), android.app.PendingIntent.FLAG_CANCEL_CURRENT));
		addReminder(app, "开会", System.currentTimeMillis() + 7200000);
		RemindActivity remind = Robolectric.buildActivity(RemindActivity.class).setup().get();
		ListView list = (ListView) remind.findViewById(R.id.lv_alarms);
		// Row 0 is the second reminder, which was both added last and is due later than the first.
		View newest = list.getAdapter().getView(0, null, list);
		assertEquals("开会", ((TextView) newest.findViewById(R.id.alarm_row_text)).getText().toString());
		newest.performClick();
		AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) ((ViewGroup) edit.findViewById(android.R.id.custom)).getChildAt(0)).setText("开大会");
		edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("开大会", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.alarm_row_text)).getText().toString());
		((CheckBox) list.getAdapter().getView(1, null, list).findViewById(R.id.cb_slect_alarm)).setChecked(true);
		remind.findViewById(R.id.btn_del_remind).performClick();
		assertEquals("删除提醒成功", ShadowToast.getTextOfLatestToast());
		// Deleting the reminder also cancels its alarm, leaving none scheduled.
		assertEquals(0, shadowOf(am).getScheduledAlarms().size());
		// A rebuilt screen reads the table again, so only the edited reminder remains.
		remind = Robolectric.buildActivity(RemindActivity.class).setup().get();
		assertEquals(1, ((ListView) remind.findViewById(R.id.lv_alarms)).getAdapter().getCount());

		// the alarm reaches the receiver, which opens the alarm screen; snooze schedules it again
		long at = System.currentTimeMillis();
		Intent alarm = new Intent(app, ReminderReceiver.class).putExtra("datetime", at).putExtra("alermType", "开大会");
		// The receiver is called directly with the extras an alarm would carry; it must start the
		// alarm screen from the application context.
		new ReminderReceiver().onReceive(app, alarm);
		Intent ring = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(AlarmActivity.class.getName(), ring.getComponent().getClassName());
		AlarmActivity screen = Robolectric.buildActivity(AlarmActivity.class, ring).setup().get();
		assertEquals("开大会", ((TextView) screen.findViewById(R.id.alarm_remind_content)).getText().toString());
		screen.findViewById(R.id.alarm_delay_btn).performClick();
		ShadowAlarmManager.ScheduledAlarm again = shadowOf(am).getNextScheduledAlarm();
		// Snoozing reschedules ten minutes (600000 ms) after the alarm time cut to whole seconds;
		// for example at 1000123 the trigger is 1000000 + 600000 = 1600000.
		assertEquals(at / 1000 * 1000 + 600000, again.getTriggerAtMs());
		// Snoozing also closes the alarm screen.
		assertTrue(screen.isFinishing());
	}

	@Test
	public void parcelTrackingPicksACompanyQueriesAndShowsTheLines() {
		// The "kdcx" type takes a list of the companies key, a company code and the URL of the
		// company list; the code "zhongtong" sets the shown company name.
		ExpressActivity e = Robolectric.buildActivity(ExpressActivity.class, new Intent().putExtra("type", "kdcx")
				.putStringArrayListExtra("data", new ArrayList<String>(Arrays.asList("kuaidi", "zhongtong", TestSupportUrl.companies())))).setup().get();
		assertEquals("中通速递", text(e, R.id.express_name));
		// Tapping the name opens the company search; typing one character filters the hits to a
		// single company, and picking it fills the name.
		e.findViewById(R.id.express_name).performClick();
		((EditText) e.findViewById(R.id.input_express_et)).setText("顺");
		ListView hits = (ListView) e.findViewById(R.id.hint_express_listview);
		assertEquals(View.VISIBLE, hits.getVisibility());
		assertEquals(1, hits.getAdapter().getCount());
		hits.performItemClick(hits.getAdapter().getView(0, null, hits), 0, 0);
		assertEquals("顺丰速运", text(e, R.id.express_name));

		// Querying with no number shows the incomplete-number toast instead of asking the server.
		e.findViewById(R.id.express_query_btn).performClick();
		assertEquals("请输入完整快递单号！", ShadowToast.getTextOfLatestToast());
		((EditText) e.findViewById(R.id.express_num_et)).setText("SF1234567890");
		e.findViewById(R.id.express_query_btn).performClick();
		LinearLayout lines = (LinearLayout) e.findViewById(R.id.result_layout);
		// Results arrive asynchronously; three entries are expected in the result layout.
		assertTrue(TestSupport.waitFor(() -> lines.getChildCount() == 3));
		// The question sent is the query phrase, the company name, a space and the number.
		assertEquals("我要查顺丰速运 SF1234567890", TestSupportUrl.lastQuestion());
		TextView newest = (TextView) lines.getChildAt(0).findViewById(R.id.express_path_tv);
		// The newest entry is the first child of the layout and is the one given this text colour.
		assertEquals(0xffff6363, newest.getCurrentTextColor());
		assertTrue(newest.getText().toString().startsWith("2026-12-16 18:20  已签收"));

		// a hot company button fills the company as well
		e.findViewById(R.id.express_name).performClick();
		ArrayList<View> hot = new ArrayList<View>();
		// findViewsWithText collects the hot buttons whose text contains "EMS"; the first match is
		// tapped.
		e.findViewById(R.id.hot_layout).findViewsWithText(hot, "EMS", View.FIND_VIEWS_WITH_TEXT);
		hot.get(0).performClick();
		assertEquals("EMS", text(e, R.id.express_name));

		// The "express" type takes ready entries as "time||status" strings and shows them without
		// a query, one child per entry.
		ExpressActivity given = Robolectric.buildActivity(ExpressActivity.class, new Intent().putExtra("type", "express")
				.putStringArrayListExtra("data", new ArrayList<String>(Arrays.asList("今天||已签收", "昨天||派送中")))).setup().get();
		assertEquals(2, ((LinearLayout) given.findViewById(R.id.result_layout)).getChildCount());
	}

	/**
	 * Wraps TestSupport.server() calls, which throw checked exceptions, so the results can be used
	 * inside expressions and intent building; failures become IllegalStateException.
	 */
	private static class TestSupportUrl {
		static String companies() {
			try {
				return TestSupport.server().url() + "/express/companies.xml";
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}

		static String lastQuestion() {
			try {
				return TestSupport.server().lastQuestion();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
	}
}
