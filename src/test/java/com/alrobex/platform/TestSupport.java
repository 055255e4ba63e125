package com.alrobex.platform;

import android.os.Environment;

import com.drarolor.framework.util.DeviceInfoUtils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.robolectric.RuntimeEnvironment;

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
		SystemManagerStatic.getInstance().setGroomServer(null);
		SystemManagerStatic.getInstance().setInitialize(null);
		SystemManagerStatic.state = null;
		Files.writeString(new File(Environment.getExternalStorageDirectory(), SystemManagerStatic.SERVER_FILE).toPath(),
				"baseServer=" + url + "\nvoiceServer=" + url + "\n");
	}
}
