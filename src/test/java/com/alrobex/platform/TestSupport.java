/*
 * Shared setup for the Robolectric tests and the device session. server() starts one VoiceServer
 * lazily and keeps it in a static field for the whole JVM. pointAppAt clears the app's static
 * server, initialize and recording state, then writes both server keys into the server file on
 * external storage, so each caller begins from the same state. The other helpers act on
 * Robolectric shadows: they register launchable apps, bind MediaService, pump the main looper
 * while background threads run, read the main list, and feed the shadow microphone with speech
 * made by external tools.
 */
package com.alrobex.platform;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.alrobex.platform.data.dialogue.BaseEntity;
import com.alrobex.platform.service.MediaService;
import com.drarolor.framework.util.DeviceInfoUtils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAudioRecord;

import voiceserver.VoiceServer;

/** Starts the stand-in server once and points the app at it, as alrobex_server.txt does on a device. */
public final class TestSupport {
	private static VoiceServer server;

	public static synchronized VoiceServer server() throws IOException {
		if (server == null) {
			server = new VoiceServer(0).start();
		}
		return server;
	}

	public static VoiceServer pointAppAtServer() throws IOException {
		pointAppAt(server().url());
		return server;
	}

	public static void pointAppAt(String url) throws IOException {
		SystemManagerStatic.mainContext = RuntimeEnvironment.getApplication();
		DeviceInfoUtils.getInstance(SystemManagerStatic.mainContext);
		// Clears values an earlier test may have left in these statics, such as the unreachable
		// groom server set in NetVoiceClientTest.
		SystemManagerStatic.getInstance().setGroomServer(null);
		SystemManagerStatic.getInstance().setInitialize(null);
		SystemManagerStatic.state = null;
		SystemManagerStatic.isRecord = false;
		SystemManagerStatic.staticRecordParam = null;
		// a test is a fresh start of the app, whose screen begins in voice mode
		UI2Activity.mInputMode = UI2Activity.VOICEMODE;
		// The file is rewritten on each call, so the last URL given wins; both keys name the same
		// server.
		Files.writeString(new File(Environment.getExternalStorageDirectory(), SystemManagerStatic.SERVER_FILE).toPath(),
				"baseServer=" + url + "\nvoiceServer=" + url + "\n");
	}

	/** A content provider of the device that only answers queries. */
	public abstract static class QueryOnlyProvider extends ContentProvider {
		public boolean onCreate() { return true; }
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String s, String[] a) { return 0; }
		public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	/** Installs an app with a launcher activity on the device. */
	public static void installApp(String packageName, String label) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		info.applicationInfo.nonLocalizedLabel = label;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
		ResolveInfo launcher = new ResolveInfo();
		launcher.activityInfo = new ActivityInfo();
		launcher.activityInfo.packageName = packageName;
		launcher.activityInfo.name = packageName + ".Main";
		launcher.activityInfo.applicationInfo = info.applicationInfo;
		launcher.nonLocalizedLabel = label;
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		// The launcher intent is registered both as is and restricted to the package, so a lookup
		// that sets the package resolves as well as a general launcher query.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(main, launcher);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(main).setPackage(packageName), launcher);
	}

	/** Binds the music window to a MediaService, as the device's service manager does. */
	public static ServiceController<MediaService> bindMediaService() {
		// The service is only created, not started; its binder is what bindService hands back for
		// MediaService's component.
		ServiceController<MediaService> service = Robolectric.buildService(MediaService.class).create();
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(RuntimeEnvironment.getApplication(), MediaService.class), service.get().onBind(null));
		return service;
	}

	/** Lets background work finish while the main looper runs, for at most ten seconds. */
	public static boolean waitFor(BooleanSupplier done) {
		// Each of the 500 rounds advances the main looper's clock by 20 ms, ten seconds of looper
		// time in all, then sleeps 20 ms of real time so other threads can progress.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (done.getAsBoolean()) {
				return true;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
		return false;
	}

	/** The texts of the main screen's rows. */
	public static List<String> rows() {
		List<String> rows = new ArrayList<String>();
		// Needs AlrobexHelper's list adapter to exist; DeviceSession checks for null before
		// calling.
		for (int i = 0; i < AlrobexHelper.getHelperInstance().getListAdapter().getCount(); i++) {
			rows.add(((BaseEntity) AlrobexHelper.getHelperInstance().getListAdapter().getItem(i)).getContent());
		}
		return rows;
	}

	/** Speech made by espeak-ng, as 16 kHz mono 16-bit PCM. */
	public static byte[] speech16k(String text) throws Exception {
		File wav = File.createTempFile("say", ".wav");
		File raw = File.createTempFile("say", ".raw");
		// Needs espeak-ng and sox on the PATH; sox resamples the WAV to raw signed 16-bit samples
		// at 16 kHz, one channel.
		run("espeak-ng", "-v", "cmn", "-w", wav.getPath(), text);
		run("sox", wav.getPath(), "-r", "16000", "-c", "1", "-b", "16", "-e", "signed-integer", "-t", "raw", raw.getPath());
		byte[] pcm = Files.readAllBytes(raw.toPath());
		wav.delete();
		raw.delete();
		return pcm;
	}

	private static void run(String... cmd) throws Exception {
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		// Reading all output before waitFor keeps the child from blocking on a full pipe; stderr
		// is merged into it.
		p.getInputStream().readAllBytes();
		if (p.waitFor() != 0) {
			throw new IOException(cmd[0] + " failed");
		}
	}

	/** The microphone hears pcm once, then silence. */
	public static void feedMicrophone(final byte[] pcm) {
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			private int pos = 0;

			@Override
			public synchronized int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
				// n falls to zero once pcm is used up; e.g. with 1000 bytes and reads of 640, the
				// first read copies 640, the second 360 plus 280 zero bytes, and later reads only
				// zeros.
				int n = Math.max(0, Math.min(size, pcm.length - pos));
				System.arraycopy(pcm, pos, data, offset, n);
				java.util.Arrays.fill(data, offset + n, offset + size, (byte) 0);
				pos += n;
				// The full size is reported every time, so the recorder never sees an end of
				// stream.
				return size;
			}
		});
	}
}
