/*
 * Builds a plug-in jar while the test runs, serves it and its XML description from a local HTTP
 * server, and walks RemotePluginServer through a whole cycle. It reads the remote list, downloads
 * the chosen jar, saves the update state, reloads the local plug-ins and calls the plug-in's start
 * method. One server object is used throughout, and each reload hands its plug-ins to whichever
 * completion listener was set last. After the install, the remote list must show nothing left to
 * update.
 */
package com.drarolor.framework.pnp.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alrobex.platform.TestSupport;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.tools.ToolProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RemotePluginServerTest {

	/** A plug-in jar with demo.Greeter(Context) and its hello(String[]). */
	private static byte[] pluginJar() throws Exception {
		File dir = Files.createTempDirectory("plugin").toFile();
		File src = new File(dir, "demo/Greeter.java");
		src.getParentFile().mkdirs();
		Files.writeString(src.toPath(), "package demo; public class Greeter { public Greeter(android.content.Context c) {}"
				+ " public String hello(String[] who) { return \"hello \" + who[0]; } }");
		// Compiles against the test classpath so that android.content.Context resolves; the class
		// file lands in dir/demo, beside the source.
		ToolProvider.getSystemJavaCompiler().run(null, null, null, "-cp", System.getProperty("java.class.path"), "-d", dir.getPath(), src.getPath());
		File jar = new File(dir, "greeter.jar");
		// The jar holds only the one class entry and no manifest.
		try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar))) {
			out.putNextEntry(new JarEntry("demo/Greeter.class"));
			out.write(Files.readAllBytes(new File(dir, "demo/Greeter.class").toPath()));
		}
		return Files.readAllBytes(jar.toPath());
	}

	private static HttpServer serve(String version, byte[] jar) throws Exception {
		// One argument feeds both versionCode and the displayed version: serve("1", ...)
		// advertises versionCode 1 and version 1.1.
		String xml = "<plugins><plugin jarFileName=\"greeter.jar\" nameCode=\"greeter\" versionCode=\"" + version + "\">"
				+ "<displayName>问候</displayName><version>1." + version + "</version><update>true</update>"
				+ "<liveTimestamp>20200101</liveTimestamp><loseTimestamp>20991231</loseTimestamp>"
				+ "<startClass>demo.Greeter</startClass><startMethod>hello</startMethod></plugin></plugins>";
		// Port 0 lets the system choose a free port, which is read back through getAddress().
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			// Any path ending in .xml gets the plug-in list; every other path, the jar download
			// included, gets the jar bytes.
			byte[] body = ex.getRequestURI().getPath().endsWith(".xml") ? xml.getBytes(StandardCharsets.UTF_8) : jar;
			ex.sendResponseHeaders(200, body.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		return server;
	}

	private static List<Plugin> load(RemotePluginServer<Object> server) {
		final List<Plugin> loaded = new ArrayList<Plugin>();
		server.setCompleteListener(plugins -> loaded.addAll(plugins));
		// Waits until the listener has delivered plug-ins or checkUpdatePlugin already reports
		// some. The result of waitFor is not checked, so on timeout the list may come back empty.
		TestSupport.waitFor(() -> !loaded.isEmpty() || server.checkUpdatePlugin().getPlugins().size() > 0);
		return loaded;
	}

	@Test
	public void readsThePluginListDownloadsTheJarAndStartsItsMethod() throws Exception {
		TestSupport.pointAppAtServer();
		HttpServer http = serve("1", pluginJar());
		try {
			URL root = new URL("http://127.0.0.1:" + http.getAddress().getPort());
			RemotePluginServer<Object> server = new RemotePluginServer<Object>(RuntimeEnvironment.getApplication(), null, root);
			load(server);
			ResultUpdatePlugin update = server.checkUpdatePlugin();
			assertEquals(1, update.getPlugins().size());
			Plugin greeter = update.getPlugins().get(0);
			assertEquals("greeter", greeter.getBean().getNameCode());
			// Marks greeter for download. downloadPlugins then returns an integer per name code,
			// and the test takes a positive value for greeter as a completed download.
			update.downloadState(greeter, true);
			Map<String, Integer> got = update.downloadPlugins();
			assertTrue(got.get("greeter") > 0);
			// Called after the download and before refresh, the order this test relies on for the
			// reload to find the installed plug-in.
			update.serializableObject();

			final List<Plugin> local = new ArrayList<Plugin>();
			// Replaces the listener set in load, so this reload's plug-ins go into local.
			server.setCompleteListener(plugins -> local.addAll(plugins));
			server.refresh();
			assertTrue(TestSupport.waitFor(() -> !local.isEmpty()));
			assertEquals(Plugin.NORMAL_STATE, local.get(0).getPluginState());
			// startPlugin hands "小明" on to Greeter.hello, which returns "hello " plus the first
			// element of its String[] argument.
			assertEquals("hello 小明", server.startPlugin(local.get(0), "小明"));
			// With the installed version equal to the served one, nothing remains to update.
			assertEquals(0, server.checkUpdatePlugin().getPlugins().size());
		} finally {
			http.stop(0);
		}
	}
}
