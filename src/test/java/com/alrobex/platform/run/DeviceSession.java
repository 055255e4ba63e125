/*
 * Keeps the activities it has opened in a stack whose top is the current screen. Each input line
 * acts on that screen; then settle waits for the app to go quiet, openStarted pushes any
 * activities of this package that it started, finished screens are popped with their results
 * handed back, and report prints the new rows, toasts and texts and paints the window to a PNG.
 * startServices drains the shadow's queue of started services and keeps one controller per class.
 * shownRows and shownToasts carry what has been printed across reports, so each report shows only
 * what is new.
 */
package com.alrobex.platform.run;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrobex.platform.AlrobexHelper;
import com.alrobex.platform.LauncherActivity;
import com.alrobex.platform.MainScreenTest;
import com.alrobex.platform.R;
import com.alrobex.platform.SystemManagerStatic;
import com.alrobex.platform.TestSupport;
import com.alrobex.platform.UI2Activity;
import com.alrobex.platform.WelcomeActivity;
import com.alrobex.platform.service.MediaService;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The device's part of a run: points the app at the server, launches it as the home screen would,
 * passes the welcome screen, then takes commands from standard input: a plain line is typed and
 * sent; "!mic FILE.wav" speaks a 16 kHz mono 16-bit WAV into the microphone; "!tap TEXT" taps the
 * first shown view with that text or id name; "!back" presses Back; "!sms NUMBER TEXT" delivers an
 * incoming SMS; "!call ringing|offhook|idle" sets the phone's call state. It creates the services
 * that the app starts. After each it prints what changed and writes a picture of the window to
 * target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceSession {
	/**
	 * The bottom entry, the main screen, is never popped, since popping stops at one entry.
	 */
	private final Deque<Activity> screens = new ArrayDeque<Activity>();
	/**
	 * Only activities pushed by openStarted are here, so only they hand a result back when they
	 * finish.
	 */
	private final Map<Activity, Intent> openedBy = new HashMap<Activity, Intent>();
	/**
	 * One controller per service class name; MediaService is put in first so its bound instance is
	 * reused rather than built again.
	 */
	private final Map<String, ServiceController<? extends Service>> services = new HashMap<String, ServiceController<? extends Service>>();
	private final Font font;
	{
		try {
			// A CJK-capable font for the pictures; without it the session stops as soon as the
			// class is built.
			font = Font.createFont(Font.TRUETYPE_FONT, new File("/usr/share/fonts/truetype/wqy/wqy-microhei.ttc"));
		} catch (Exception e) {
			throw new IllegalStateException("the run needs Debian's fonts-wqy-microhei", e);
		}
	}
	private int shownRows = 0;
	private int shownToasts = 0;
	private int picture = 0;

	@Test
	public void run() throws Exception {
		TestSupport.pointAppAt(System.getProperty("server", "http://127.0.0.1:8080"));
		Robolectric.setupContentProvider(MainScreenTest.NoContacts.class, ContactsContract.AUTHORITY);
		services.put(MediaService.class.getName(), TestSupport.bindMediaService());
		// the device's media framework knows every file and stream: two minutes each
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(120000, 0));
		LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
		startServices();
		Intent next = shadowOf(launcher).getNextStartedActivity();
		// Waits for initialization before following the launcher, for at most
		// TestSupport.waitFor's ten seconds.
		TestSupport.waitFor(() -> SystemManagerStatic.getInstance().getInitialize() != null);
		// If the launcher went to the welcome screen, its image is clicked to go on; otherwise the
		// launcher's next activity is awaited and taken.
		if (next != null && WelcomeActivity.class.getName().equals(next.getComponent().getClassName())) {
			WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, next).setup().get();
			report(welcome, "launch");
			welcome.findViewById(R.id.exper_imageview).performClick();
			next = shadowOf(welcome).getNextStartedActivity();
		} else {
			TestSupport.waitFor(() -> shadowOf(launcher).peekNextStartedActivity() != null);
			next = shadowOf(launcher).getNextStartedActivity();
		}
		// The main screen is built from the very intent the launcher or welcome screen sent.
		screens.push(Robolectric.buildActivity(UI2Activity.class, next).setup().get());
		// the first touch puts the window in touch mode, so the list follows its new rows
		ReflectionHelpers.callInstanceMethod(screens.peek().getWindow().getDecorView().getViewRootImpl(), "ensureTouchMode",
				ReflectionHelpers.ClassParameter.from(boolean.class, true));
		settle();
		report(screens.peek(), "start");
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
		String line;
		while ((line = in.readLine()) != null) {
			line = line.trim();
			if (line.isEmpty()) {
				continue;
			}
			Activity current = screens.peek();
			if (line.startsWith("!mic ")) {
				// The WAV's data chunk is fed as it is, so it must already be 16 kHz mono 16-bit.
				TestSupport.feedMicrophone(pcmOfWav(new File(line.substring(5).trim())));
				if (((UI2Activity) current).isTextInputMode()) {
					current.findViewById(R.id.main_input_mic_button).performClick();
				}
				current.findViewById(R.id.main_mic_button).performClick();
			} else if (line.startsWith("!tap ")) {
				View v = find(line.substring(5).trim());
				if (v == null) {
					System.out.println("no view shows " + line.substring(5).trim());
				} else {
					// as a touch does, the tap goes to the nearest view that takes clicks
					while (!v.isClickable() && v.getParent() instanceof View) {
						v = (View) v.getParent();
					}
					v.performClick();
				}
			} else if (line.startsWith("!sms ")) {
				// The first word is the sender's number and the rest, spaces kept, is the body;
				// with no body an empty text is sent.
				String[] sms = line.substring(5).trim().split(" ", 2);
				Intent received = new Intent("android.provider.Telephony.SMS_RECEIVED");
				received.putExtra("pdus", new Object[] { MainScreenTest.deliverPdu(sms[0], sms.length > 1 ? sms[1] : "") });
				current.sendBroadcast(received);
			} else if (line.startsWith("!call ")) {
				// TelephonyManager's CALL_STATE_IDLE, _RINGING and _OFFHOOK are 0, 1 and 2
				int state = Arrays.asList("idle", "ringing", "offhook").indexOf(line.substring(6).trim());
				TelephonyManager phone = (TelephonyManager) current.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
				if (state < 0) {
					System.out.println("call states: idle, ringing, offhook");
				} else {
					shadowOf(phone).setCallState(state, "");
				}
			} else if (line.equals("!back")) {
				// Back is sent as a down and an up event, as a key press arrives.
				current.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
				current.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			} else if (current instanceof UI2Activity) {
				if (!((UI2Activity) current).isTextInputMode()) {
					current.findViewById(R.id.main_input_button).performClick();
				}
				((EditText) current.findViewById(R.id.main_input_question_edit)).setText(line);
				current.findViewById(R.id.main_input_send_button).performClick();
			}
			settle();
			openStarted(current);
			// Popping repeats while finished screens remain, and each revealed screen is settled
			// and may open activities of its own.
			while (screens.size() > 1 && screens.peek().isFinishing()) {
				Activity done = screens.pop();
				Intent opened = openedBy.remove(done);
				if (opened != null) {
					shadowOf(screens.peek()).receiveResult(opened, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
				}
				settle();
				openStarted(screens.peek());
			}
			report(screens.peek(), line);
		}
	}

	/** Lets the app work until the microphone is idle again and nothing changes for a second. */
	private void settle() {
		startServices();
		// One-element arrays let the lambda keep state between polls.
		final int[] seen = { -1 };
		final long[] since = { System.currentTimeMillis() };
		TestSupport.waitFor(() -> {
			// A fingerprint of rows and toasts; e.g. 3 rows and 2 toasts give 3002, and any change
			// restarts the one-second quiet period.
			int now = rows().size() * 1000 + ShadowToast.shownToastCount();
			if (now != seen[0]) {
				seen[0] = now;
				since[0] = System.currentTimeMillis();
			}
			// Screens other than UI2Activity have no microphone and count as idle.
			boolean idle = !(screens.peek() instanceof UI2Activity) || ((UI2Activity) screens.peek()).getMicphoneMode() == UI2Activity.IDLE;
			// If the app never goes quiet, settle returns once waitFor's ten seconds run out.
			return idle && System.currentTimeMillis() - since[0] > 1000;
		});
	}

	private void openStarted(Activity from) {
		Intent started;
		while ((started = shadowOf(from).getNextStartedActivity()) != null) {
			System.out.println("started: " + started.toUri(0));
			// Intents for other packages are only printed; just this app's own activities are
			// built and pushed.
			if (started.getComponent() != null && started.getComponent().getPackageName().equals(from.getPackageName())) {
				try {
					@SuppressWarnings("unchecked")
					Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(started.getComponent().getClassName());
					Activity opened = Robolectric.buildActivity(c, started).setup().get();
					openedBy.put(opened, started);
					screens.push(opened);
					// Settled at once so the new screen's startup work is done before the next
					// started intent is read.
					settle();
				} catch (Exception e) {
					System.out.println("could not open " + started.getComponent() + ": " + e);
				}
			}
		}
	}

	/** Creates each service that the app started and delivers its start, as a device does. */
	private void startServices() {
		Intent started;
		while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			String name = started.getComponent().getClassName();
			System.out.println("service: " + name);
			try {
				// A service is created the first time it is started; later starts reuse the
				// controller and only deliver the new intent.
				if (!services.containsKey(name)) {
					@SuppressWarnings("unchecked")
					Class<? extends Service> c = (Class<? extends Service>) Class.forName(name);
					services.put(name, Robolectric.buildService(c, started).create());
				}
				services.get(name).withIntent(started).startCommand(0, services.size());
			} catch (Exception e) {
				System.out.println("could not start " + name + ": " + e);
			}
		}
	}

	private static List<String> rows() {
		// Before the main screen exists the adapter is null, which reads as no rows.
		return AlrobexHelper.getHelperInstance().getListAdapter() == null ? new ArrayList<String>() : TestSupport.rows();
	}

	private View find(String text) {
		// A showing dialog is searched before the screen, as it lies on top.
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			View v = find(dialog.getWindow().getDecorView(), text);
			if (v != null) {
				return v;
			}
		}
		return find(screens.peek().getWindow().getDecorView(), text);
	}

	private View find(View v, String text) {
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		// A view matches by its exact text, then by its id's resource entry name; the first match
		// in depth-first order wins.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		if (v.getId() > 0) {
			try {
				// getResourceEntryName throws for ids that have no resource entry, such as
				// generated ones.
				if (text.equals(v.getResources().getResourceEntryName(v.getId()))) {
					return v;
				}
			} catch (Exception e) {
				// an id without a name
			}
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				View found = find(g.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private void report(Activity activity, String command) throws Exception {
		System.out.println("== " + command + " (" + activity.getClass().getSimpleName() + ")");
		List<String> rows = rows();
		// Only rows added since the last report are printed; e.g. with shownRows 4 and six rows,
		// rows 4 and 5 are printed.
		for (int i = shownRows; i < rows.size(); i++) {
			System.out.println("row: " + rows.get(i));
		}
		shownRows = rows.size();
		View music = activity.findViewById(R.id.music_window_max);
		if (music != null && music.getVisibility() == View.VISIBLE) {
			System.out.println("music: " + ((TextView) activity.findViewById(R.id.music_name_tv)).getText());
		}
		if (!(activity instanceof UI2Activity)) {
			List<String> texts = new ArrayList<String>();
			texts(activity.getWindow().getDecorView(), texts);
			System.out.println("texts: " + texts);
		}
		// When several toasts appeared since the last report, only the latest one's text is
		// printed.
		if (ShadowToast.shownToastCount() > shownToasts) {
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		}
		shownToasts = ShadowToast.shownToastCount();
		File dir = new File("target/screens");
		dir.mkdirs();
		File png = new File(dir, String.format("%03d.png", ++picture));
		View window = activity.getWindow().getDecorView();
		// At least one pixel each way, since BufferedImage refuses zero sizes before layout.
		BufferedImage image = new BufferedImage(Math.max(1, window.getWidth()), Math.max(1, window.getHeight()), BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		paint(window, g);
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			// A translucent black layer, alpha 120 of 255, dims the screen under a showing dialog,
			// which is then painted centred.
			g.setColor(new java.awt.Color(0, 0, 0, 120));
			g.fillRect(0, 0, image.getWidth(), image.getHeight());
			View top = dialog.getWindow().getDecorView();
			g.translate((image.getWidth() - top.getWidth()) / 2, (image.getHeight() - top.getHeight()) / 2);
			paint(top, g);
		}
		ImageIO.write(image, "png", png);
		System.out.println("picture: " + png.getPath());
	}

	/**
	 * Paints a window the way the screen shows it: each view's background, picture and text at its
	 * place in the window (text through the machine's CJK font, which the Android host lacks).
	 */
	private void paint(View v, Graphics2D g) {
		// A hidden or zero-sized view is skipped with all its children.
		if (v.getVisibility() != View.VISIBLE || v.getWidth() == 0 || v.getHeight() == 0) {
			return;
		}
		int[] at = new int[2];
		// Positions come from getLocationInWindow, so each view is drawn at its absolute place and
		// children need no offset of their own.
		v.getLocationInWindow(at);
		drawable(v.getBackground(), at[0], at[1], v.getWidth(), v.getHeight(), g);
		if (v instanceof ImageView) {
			drawable(((ImageView) v).getDrawable(), at[0] + v.getPaddingLeft(), at[1] + v.getPaddingTop(),
					v.getWidth() - v.getPaddingLeft() - v.getPaddingRight(), v.getHeight() - v.getPaddingTop() - v.getPaddingBottom(), g);
		}
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			String text = t.getText().toString();
			int color = t.getCurrentTextColor();
			// An empty field shows its hint in a fixed grey instead of its text colour.
			if (text.isEmpty() && t.getHint() != null) {
				text = t.getHint().toString();
				color = 0xFF9E9E9E;
			}
			g.setColor(new java.awt.Color(color, true));
			// The text size in pixels is used as the font's size.
			g.setFont(font.deriveFont(t.getTextSize()));
			int y = at[1] + v.getPaddingTop() + g.getFontMetrics().getAscent();
			// Only explicit line breaks start new lines; long lines are not wrapped.
			for (String line : text.split("\n")) {
				g.drawString(line, at[0] + v.getPaddingLeft(), y);
				y += g.getFontMetrics().getHeight();
			}
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				paint(((ViewGroup) v).getChildAt(i), g);
			}
		}
	}

	private static void drawable(Drawable d, int x, int y, int w, int h, Graphics2D g) {
		if (d == null || w <= 0 || h <= 0) {
			return;
		}
		// The drawable is drawn at the origin of its own bitmap with bounds of the target size,
		// and its old bounds are put back so the view's layout is unchanged.
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Rect bounds = d.copyBounds();
		d.setBounds(0, 0, w, h);
		d.draw(new Canvas(bitmap));
		d.setBounds(bounds);
		int[] pixels = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		BufferedImage part = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		// Bitmap pixels and TYPE_INT_ARGB use the same ARGB packing, so the ints copy across
		// unchanged.
		part.setRGB(0, 0, w, h, pixels, 0, w);
		g.drawImage(part, x, y, null);
	}

	private static void texts(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	/** The samples of a PCM WAV file, from its data chunk. */
	private static byte[] pcmOfWav(File wav) throws Exception {
		byte[] b = Files.readAllBytes(wav.toPath());
		// Chunks start after the 12-byte RIFF header: "RIFF", the file size and "WAVE".
		int pos = 12;
		while (pos + 8 <= b.length) {
			// Chunk sizes are little-endian; e.g. a 16-byte fmt chunk at 12 moves the scan to 36,
			// where a plain WAV's data chunk starts.
			int size = (b[pos + 4] & 0xff) | (b[pos + 5] & 0xff) << 8 | (b[pos + 6] & 0xff) << 16 | (b[pos + 7] & 0xff) << 24;
			if (b[pos] == 'd' && b[pos + 1] == 'a' && b[pos + 2] == 't' && b[pos + 3] == 'a') {
				// Truncated data is clamped to the end of the file.
				return java.util.Arrays.copyOfRange(b, pos + 8, Math.min(b.length, pos + 8 + size));
			}
			pos += 8 + size;
		}
		throw new IllegalArgumentException("no data chunk in " + wav);
	}
}
