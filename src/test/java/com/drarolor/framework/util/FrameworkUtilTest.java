/*
 * Exercises several framework utilities under Robolectric. HttpRequestAsynTask runs against a
 * local HTTP server and a closed port, and NinePatchUtil gets an ordinary PNG and null.
 * MoblieNetUtil's operator lookup is tried for several SIM operator codes, CalendarUtil's date
 * helpers are checked, and two command-line mains run with their printed output captured. Each
 * HTTP fetch builds a Task whose success and error callbacks all write into one list, which the
 * test polls until it holds an entry.
 */
package com.drarolor.framework.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.telephony.TelephonyManager;

import com.alrobex.platform.TestSupport;
import com.drarolor.framework.exception.NotTypeNinePatchImageException;
import com.sun.net.httpserver.HttpServer;
import com.valnovia.android.util.CalendarUtil;
import com.valnovia.android.util.MoblieNetUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FrameworkUtilTest {

	/** Records what an HttpRequestAsynTask hands on. */
	private static class Task extends HttpRequestAsynTask {
		/**
		 * Entries in arrival order, each "ok <body>", "code <status>" or "net".
		 */
		final List<String> got = new ArrayList<String>();

		Task(Context c) {
			super(c, new IHttpError() {
				public void errorHttpCode(Context context, int code) {
					// The anonymous callback is built in the super() argument, where it cannot
					// reach the instance field got. It writes through the static last instead,
					// which the constructor points at got right after super returns.
					Task.last.add("code " + code);
				}

				public void errorNetError(Context context) {
					Task.last.add("net");
				}
			});
			last = got;
		}

		/**
		 * Shared by every Task and set to the list of the most recently built one, so two tasks
		 * must not run at once.
		 */
		static List<String> last;

		@Override
		protected void doPostExecute(String result) {
			got.add("ok " + result);
		}
	}

	private static List<String> fetch(String url) {
		Task t = new Task(RuntimeEnvironment.getApplication());
		t.execute(url);
		// The result of waitFor is not checked; on timeout the list is empty and the caller's
		// get(0) throws.
		TestSupport.waitFor(() -> !t.got.isEmpty());
		return t.got;
	}

	@Test
	public void httpTaskDeliversTheBodyOrTheErrorCallbacks() throws Exception {
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", ex -> {
			// The body is GBK-encoded, so "ok 你好" only matches if the task decodes it as GBK.
			byte[] body = "你好".getBytes("GBK");
			boolean found = ex.getRequestURI().getPath().equals("/ok");
			// A length of -1 sends the 404 with no body.
			ex.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
			try (OutputStream out = ex.getResponseBody()) {
				if (found) {
					out.write(body);
				}
			}
		});
		http.start();
		try {
			String root = "http://127.0.0.1:" + http.getAddress().getPort();
			assertEquals("ok 你好", fetch(root + "/ok").get(0));
			assertEquals("code 404", fetch(root + "/missing").get(0));
		} finally {
			http.stop(0);
		}
		// The server is stopped here, and port 1 on loopback is expected to refuse the connection,
		// which fires the network-error callback.
		assertEquals("net", fetch("http://127.0.0.1:1/").get(0));
	}

	@Test
	public void ninePatchRefusesPlainImages() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A plain bitmap compressed to PNG carries no nine-patch chunk, so convert9Pathch must
		// reject it.
		Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		try {
			NinePatchUtil.convert9Pathch(new ByteArrayInputStream(png.toByteArray()));
			fail();
		} catch (NotTypeNinePatchImageException expected) {
		}
		try {
			NinePatchUtil.convert9Pathch((Bitmap) null);
			fail();
		} catch (NullPointerException expected) {
		}
	}

	@Test
	public void operatorAndDates() {
		TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		// Each pair holds an operator code and the expected enum name; an unknown code and an
		// empty one both give NONE.
		String[][] cases = { { "46002", "CMCC" }, { "46001", "CHU" }, { "46003", "CHA" }, { "31026", "NONE" }, { "", "NONE" } };
		for (String[] c : cases) {
			shadowOf(tm).setSimOperator(c[0]);
			// The operator code is the assertion message, so a failure names its case.
			assertEquals(c[0], c[1], MoblieNetUtil.getMobileType(RuntimeEnvironment.getApplication()).name());
		}
		// Eight digits are reformatted as yyyy-MM-dd; text that doesn't parse comes back
		// unchanged.
		assertEquals("2026-12-17", CalendarUtil.correctyyyy_MM_ddDate("20261217"));
		assertEquals("bad", CalendarUtil.correctyyyy_MM_ddDate("bad"));
		Date day = CalendarUtil.getCalendar4yyyy_MM_dd("2026-12-17").getTime();
		assertTrue(CalendarUtil.isDayBefore(CalendarUtil.addDay(day, -1), day));
		// Minutes stay within the same day, so day + 1 minute is not before day and day + 60
		// minutes is not after it; only whole-day moves count.
		assertTrue(!CalendarUtil.isDayBefore(CalendarUtil.addMin(day, 1), day));
		assertTrue(CalendarUtil.isDayAfter(CalendarUtil.addDay(day, 1), day));
		assertTrue(!CalendarUtil.isDayAfter(CalendarUtil.addMin(day, 60), day));
	}

	@Test
	public void addressBookAndSpeedTesterMainsRun() throws Exception {
		TestSupport.pointAppAtServer();
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// System.out is swapped for a UTF-8 buffer so both mains' output can be read, and finally
		// restores it even if one of them throws.
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			com.ralvidex.addrbk.repo.TestAddressBook.main(new String[0]);
			com.ralvidex.util.HostSpeedTester.main(new String[] { TestSupport.server().url().replace("http://", "") });
		} finally {
			System.setOut(out);
		}
		String text = printed.toString("UTF-8");
		// Both orders of the two hit ids are accepted.
		assertTrue(text, text.contains("input=ace, hitIds=[00, 711]") || text.contains("input=ace, hitIds=[711, 00]"));
		// The speed tester gets the server's host:port without the scheme and must print that same
		// host:port last.
		assertTrue(text, text.trim().endsWith(TestSupport.server().url().replace("http://", "")));
	}
}
