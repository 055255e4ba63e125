/*
 * Checks UpdateConfig.updateApp against two servers: one started with --version 2, whose answer
 * should open the update dialog whose OK button starts a view of the download URL, and the shared
 * server, where a manual check should show a toast that the app is up to date.
 */
package com.alrobex.platform.data.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.alrobex.platform.R;
import com.alrobex.platform.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import voiceserver.VoiceServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateConfigTest {

	/**
	 * Polls at most 200 times, 20 ms apart, running the main looper each time; a timeout returns
	 * quietly and the asserts that follow report it.
	 */
	private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void newerVersionOpensTheDialogAndManualCheckOtherwiseSaysNewest() throws Exception {
		VoiceServer newer = new VoiceServer(0, "--version", "2").start();
		try {
			TestSupport.pointAppAt(newer.url());
			Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
			new UpdateConfig().updateApp(activity, new Handler(Looper.getMainLooper()), false);
			waitFor(() -> ShadowDialog.getLatestDialog() != null);
			Dialog dialog = ShadowDialog.getLatestDialog();
			assertNotNull(dialog);
			assertEquals("发现新版本：1.2", ((TextView) dialog.findViewById(R.id.dialog_msg1)).getText().toString());
			dialog.findViewById(R.id.ok).performClick();
			Intent download = shadowOf(activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, download.getAction());
			assertEquals(newer.url() + "/download/app.apk", download.getDataString());
		} finally {
			newer.stop();
		}
		// Repoints the app at the shared server for the second half.
		TestSupport.pointAppAtServer();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		new UpdateConfig().updateApp(activity, new Handler(Looper.getMainLooper()), true);
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());
	}
}
