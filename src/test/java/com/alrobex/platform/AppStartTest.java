/*
 * Robolectric tests of start-up from LauncherActivity to UI2Activity: a first launch goes through
 * WelcomeActivity, a launch with this version's "softopen_" flag goes straight to the main screen,
 * a start-up that can't read phone details still reaches it, and a typed question adds rows. Each
 * test first points the app at the test server, and asynchronous results are polled with
 * TestSupport.waitFor.
 */
package com.alrobex.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.widget.EditText;

import com.alrobex.platform.data.update.UpdateConfig;
import com.drarolor.framework.util.DeviceInfoUtils;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowTelephonyManager;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.pointAppAtServer();
	}

	@Test
	public void firstLaunchGoesThroughTheWelcomeScreenToTheMainScreen() {
		LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
		// No flag is set, so the launcher's next started activity is the welcome screen.
		Intent welcome = shadowOf(launcher).getNextStartedActivity();
		assertEquals(WelcomeActivity.class.getName(), welcome.getComponent().getClassName());
		WelcomeActivity w = Robolectric.buildActivity(WelcomeActivity.class, welcome).setup().get();
		w.findViewById(R.id.exper_imageview).performClick();
		assertEquals(UI2Activity.class.getName(), shadowOf(w).getNextStartedActivity().getComponent().getClassName());
		assertTrue(w.isFinishing());
	}

	@Test
	public void laterLaunchShowsTheSplashThenTheWelcomeMessageSpoken() {
		// The key joins "softopen_" and the current version code, so the flag marks only this
		// version as opened.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("softopen_" + UpdateConfig.getVerCode(RuntimeEnvironment.getApplication()), true).commit();
		LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
		// A one-element array lets the lambda store the started intent, as lambdas capture only
		// effectively final locals.
		Intent[] started = new Intent[1];
		assertTrue(TestSupport.waitFor(() -> (started[0] = shadowOf(launcher).getNextStartedActivity()) != null));
		Intent main = started[0];
		assertTrue(SystemManagerStatic.getInstance().getInitialize() != null);
		assertEquals(UI2Activity.class.getName(), main.getComponent().getClassName());

		AtomicInteger spoken = new AtomicInteger();
		// The listener adds up audio bytes written to any AudioTrack, so the greeting counts as
		// spoken once more than 8000 bytes have played.
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> spoken.addAndGet(data.length));
		Robolectric.buildActivity(UI2Activity.class, main).setup();
		assertEquals("你好，我是你的语音助手", TestSupport.rows().get(0));
		assertTrue(TestSupport.waitFor(() -> spoken.get() > 8000));
	}

	@Test
	public void aStartUpThatFailsStillOpensTheMainScreen() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("softopen_" + UpdateConfig.getVerCode(RuntimeEnvironment.getApplication()), true).commit();
		// the phone's details can't be read
		Field tm = DeviceInfoUtils.class.getDeclaredField("tm");
		tm.setAccessible(true);
		ShadowTelephonyManager phone = shadowOf((TelephonyManager) tm.get(null));
		phone.setReadPhoneStatePermission(false);
		try {
			LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
			Intent[] started = new Intent[1];
			assertTrue(TestSupport.waitFor(() -> (started[0] = shadowOf(launcher).getNextStartedActivity()) != null));
			assertEquals(UI2Activity.class.getName(), started[0].getComponent().getClassName());
		} finally {
			// Restored in finally so a failing assertion still leaves the permission granted for
			// later code.
			phone.setReadPhoneStatePermission(true);
		}
	}

	@Test
	public void typedQuestionGivesUserAndRobotRows() {
		UI2Activity a = Robolectric.buildActivity(UI2Activity.class).setup().get();
		a.findViewById(R.id.main_input_button).performClick();
		((EditText) a.findViewById(R.id.main_input_question_edit)).setText("随便聊聊");
		a.findViewById(R.id.main_input_send_button).performClick();
		assertTrue(TestSupport.waitFor(() -> TestSupport.rows().size() >= 3));
		// Row 0 is the greeting, row 1 the typed question, and the test expects the answer row to
		// repeat the same text.
		assertEquals("随便聊聊", TestSupport.rows().get(1));
		assertEquals("随便聊聊", TestSupport.rows().get(2));
	}
}
