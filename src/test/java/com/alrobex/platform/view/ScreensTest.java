/*
 * Builds each screen with Robolectric from the same extras its caller sends, then checks what it
 * returns, loads or starts through the activity shadows. Views are found by id, or by visible text
 * through `findViewsWithText` where the test reads labels. The scanner test pushes YUV frames
 * straight into the camera's preview callback. The share test registers a resolvable send target
 * with the package manager to switch from the missing-app toast to a started send. The map test
 * stores a coordinate in preferences first, because the screen reads it when created.
 */
package com.alrobex.platform.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Point;
import android.hardware.Camera;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alrobex.platform.R;
import com.alrobex.platform.SystemManagerStatic;
import com.alrobex.platform.TestSupport;
import com.alrobex.platform.UserSayModifyActivity;
import com.alrobex.platform.view.calendar.DateWidget;
import com.alrobex.platform.wxapi.WXEntryActivity;
import com.amap.mapapi.core.GeoPoint;
import com.amap.mapapi.map.MapView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import java.util.ArrayList;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The screens that answers open, each opened by the Intent its caller builds. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.pointAppAtServer();
	}

	@Test
	public void editScreenReturnsTheChangedTextOrCancels() {
		// `modify_content` fills the edit box, and the result carries the edited text back under
		// `question`.
		Intent edit = new Intent().putExtra("modify_content", "明天开会");
		UserSayModifyActivity a = Robolectric.buildActivity(UserSayModifyActivity.class, edit).setup().get();
		EditText text = (EditText) a.findViewById(R.id.main_user_say_modify_edit);
		assertEquals("明天开会", text.getText().toString());
		text.setText("后天开会");
		a.findViewById(R.id.main_user_say_modify_ok).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals("后天开会", shadowOf(a).getResultIntent().getStringExtra("question"));
		// A second activity from the same intent covers the cancel path.
		a = Robolectric.buildActivity(UserSayModifyActivity.class, edit).setup().get();
		a.findViewById(R.id.main_user_say_modify_cancel).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
		assertTrue(a.isFinishing());
	}

	@Test
	public void browserLoadsTheUrlAndGoesBackAndForward() {
		String url = "http://127.0.0.1:9/page.html";
		MyBrowserActivity b = Robolectric.buildActivity(MyBrowserActivity.class, new Intent().putExtra("URL", url)).setup().get();
		WebView web = (WebView) b.findViewById(R.id.browserView);
		// Only the URL handed to the WebView is checked, not any loaded content.
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		// Without this, the shadow reports that it cannot go back, and the back button would not
		// reach `goBack`.
		shadowOf(web).setCanGoBack(true);
		b.findViewById(R.id.goBack).performClick();
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		b.findViewById(R.id.reLoad).performClick();
		assertEquals(1, shadowOf(web).getReloadInvocations());
		b.findViewById(R.id.goReturn).performClick();
		assertTrue(b.isFinishing());
	}

	/**
	 * Returns the first text shaped as digits, 年, digits, 月, skipping other views that contain 月
	 * such as the next-month label; returns null if none matches.
	 */
	private static String monthShown(Activity a) {
		ArrayList<View> found = new ArrayList<View>();
		a.getWindow().getDecorView().findViewsWithText(found, "月", View.FIND_VIEWS_WITH_TEXT);
		for (View v : found) {
			String t = ((TextView) v).getText().toString();
			if (t.matches("\\d+年\\d+月")) {
				return t;
			}
		}
		return null;
	}

	@Test
	public void calendarShowsTheMonthAndMovesToTheNext() {
		DateWidget d = Robolectric.buildActivity(DateWidget.class).setup().get();
		Calendar now = Calendar.getInstance();
		// Calendar months are zero-based, so 1 is added to match the displayed month.
		assertEquals(now.get(Calendar.YEAR) + "年" + (now.get(Calendar.MONTH) + 1) + "月", monthShown(d));
		// the week fits the screen: Saturday's column ends within its width
		ArrayList<View> saturday = new ArrayList<View>();
		d.getWindow().getDecorView().findViewsWithText(saturday, "六", View.FIND_VIEWS_WITH_TEXT);
		// A right edge of 0 would mean the header was never laid out, so the check requires a
		// positive value within the screen width.
		int right = saturday.get(0).getRight();
		assertTrue(right > 0 && right <= d.getResources().getDisplayMetrics().widthPixels);
		ArrayList<View> next = new ArrayList<View>();
		d.getWindow().getDecorView().findViewsWithText(next, "下一月", View.FIND_VIEWS_WITH_TEXT);
		next.get(0).performClick();
		// `Calendar.add` carries into the next year, so December moves to January of the following
		// year, as the widget is expected to do.
		now.add(Calendar.MONTH, 1);
		assertEquals(now.get(Calendar.YEAR) + "年" + (now.get(Calendar.MONTH) + 1) + "月", monthShown(d));
	}

	@Test
	public void scannerReturnsTheTextOfABarcodeInThePreview() throws Exception {
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		ShadowCamera.addCameraInfo(0, back);
		CaptureCameraActivity scan = Robolectric.buildActivity(CaptureCameraActivity.class).setup().get();
		Camera camera = ReflectionHelpers.getField(scan, "mCamera");
		Camera.Size size = camera.getParameters().getPreviewSize();
		// a frame without a code is passed over
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		// A uniform grey frame holds no code, so the scanner must keep running.
		java.util.Arrays.fill(frame, (byte) 200);
		shadowOf(camera).invokePreviewCallback(frame);
		assertTrue(!scan.isFinishing());
		// A square code with its side equal to the preview height, so it fits inside the width.
		BitMatrix code = new MultiFormatWriter().encode("SF1234567890", BarcodeFormat.QR_CODE, size.height, size.height);
		for (int y = 0; y < size.height; y++) {
			for (int x = 0; x < size.height; x++) {
				// Writes only the luma plane, centred by shifting each row (width − height) / 2 to
				// the right; for example, 640x480 puts the code in columns 80 to 559. Dark bytes
				// mark set modules and white bytes mark the rest.
				frame[y * size.width + x + (size.width - size.height) / 2] = code.get(x, y) ? 0 : (byte) 255;
			}
		}
		shadowOf(camera).invokePreviewCallback(frame);
		assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
		assertEquals("SF1234567890", shadowOf(scan).getResultIntent().getStringExtra("result"));
		assertTrue(scan.isFinishing());
	}

	@Test
	public void sharePanelSendsThePictureAndMessageOrSaysTheAppIsMissing() {
		WXEntryActivity share = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
		share.findViewById(R.id.share_weixin_img).performClick();
		((EditText) share.findViewById(R.id.shared_message_et)).setText("来看看");
		// With no activity resolving the send, the panel reports the missing app instead of
		// starting anything.
		share.findViewById(R.id.shared_ok_btn).performClick();
		assertEquals("你没有安装微信", ShadowToast.getTextOfLatestToast());

		// A target for an image/png ACTION_SEND limited to that package, so the second click
		// resolves and starts it.
		ResolveInfo weixin = new ResolveInfo();
		weixin.activityInfo = new ActivityInfo();
		weixin.activityInfo.packageName = "com.tencent.mm";
		weixin.activityInfo.name = "com.tencent.mm.Share";
		shadowOf(share.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_SEND).setType("image/png").setPackage("com.tencent.mm"), weixin);
		share.findViewById(R.id.shared_ok_btn).performClick();
		Intent sent = shadowOf(share).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals("com.tencent.mm", sent.getPackage());
		assertEquals("来看看", sent.getStringExtra(Intent.EXTRA_TEXT));
		// The message travels as EXTRA_TEXT and the picture as a stream whose path ends in the
		// shared image's file name.
		assertTrue(((Uri) sent.getParcelableExtra(Intent.EXTRA_STREAM)).getPath().endsWith("alrobex.png"));
	}

	@Test
	public void mapOpensAtTheStoredCoordinateWithItsMarker() {
		SystemManagerStatic.getInstance().getSharedPreferencesByKeyData("coordinate").edit().putString("coordinate", "39.9,116.4").commit();
		MapViewActivity map = Robolectric.buildActivity(MapViewActivity.class).setup().get();
		ViewGroup content = (ViewGroup) ((ViewGroup) map.findViewById(android.R.id.content)).getChildAt(0);
		MapView view = (MapView) content.getChildAt(0);
		assertEquals(1, view.getOverlays().size());
		// GeoPoint takes microdegrees: 39.9 becomes 39900000 and 116.4 becomes 116400000.
		Point at = view.getProjection().toPixels(new GeoPoint(39900000, 116400000), null);
		// The stored coordinate must project to the view's centre, so the map opens centred on it.
		assertEquals(new Point(view.getWidth() / 2, view.getHeight() / 2), at);
		assertTrue(((LinearLayout) content).getChildCount() == 1);
	}
}
