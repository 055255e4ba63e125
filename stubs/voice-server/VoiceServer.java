/*
 * Stand-in for the servers the voice assistant talks to: the base server (/ask answers questions,
 * /initialize, /activate, /update the version document) and the voice server (/recog recognises
 * speech, /synth makes speech). Neither can be had here; this small program serves both, and every
 * path also under netspeedtest/ (the client's test mode).
 *
 *   java stubs/voice-server/VoiceServer.java PORT [--rules FILE] [--welcome TEXT]
 *        [--transcript TEXT] [--version CODE]
 *
 * /ask answers with the first rule of the rules file (default: rules.txt beside this file) whose
 * keyword occurs in the question. /recog checks that the body is a whole sequence of
 * [length byte][Speex frame] and answers the transcript set at start: speech recognition itself
 * is a plain stand-in. /synth speaks the text with espeak-ng, resamples it with sox to 8 kHz and
 * encodes it with speexenc (narrow band). /activate always refuses, like a licence server's
 * stand-in. The example answers' pictures, pages and company list are served here too. Tests start
 * it in-process with new VoiceServer(0, args).start().
 */
package voiceserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class VoiceServer {

	private static final Charset GBK = Charset.forName("GBK");

	private final HttpServer server;
	private final List<String[]> rules = new ArrayList<>();
	private String welcome = "你好，我是你的语音助手";
	private String transcript = "你好";
	private int versionCode = 1;
	/** the path of the last request, as it came, its X-Auth header, and the last question asked */
	public volatile String lastPath;
	public volatile String lastAuth;
	private volatile String lastQuestion = "";

	public VoiceServer(int port, String... args) throws IOException {
		Path rulesFile = Path.of(System.getProperty("voiceserver.dir", "stubs/voice-server"), "rules.txt");
		for (int i = 0; i + 1 < args.length; i += 2) {
			switch (args[i]) {
			case "--rules": rulesFile = Path.of(args[i + 1]); break;
			case "--welcome": welcome = args[i + 1]; break;
			case "--transcript": transcript = args[i + 1]; break;
			case "--version": versionCode = Integer.parseInt(args[i + 1]); break;
			default: throw new IllegalArgumentException("unknown option " + args[i]);
			}
		}
		readRules(rulesFile);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/", this::handle);
	}

	public static void main(String[] args) throws IOException {
		String[] options = new String[Math.max(0, args.length - 1)];
		System.arraycopy(args, Math.min(1, args.length), options, 0, options.length);
		VoiceServer vs = new VoiceServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080, options).start();
		System.out.println("voice server on " + vs.url());
	}

	public VoiceServer start() {
		server.start();
		return this;
	}

	public void stop() {
		server.stop(0);
	}

	public String lastQuestion() {
		return lastQuestion;
	}

	/** http://127.0.0.1:port, the form alrobex_server.txt takes */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	/**
	 * A rule is a line "= keyword" followed by the lines of its answer (what goes inside
	 * Response). Lines starting with # are comments.
	 */
	private void readRules(Path file) throws IOException {
		String[] rule = null;
		for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
			if (line.startsWith("#")) {
				continue;
			}
			if (line.startsWith("= ")) {
				rule = new String[] { line.substring(2).trim(), "" };
				rules.add(rule);
			} else if (rule != null) {
				rule[1] += line.trim();
			}
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		lastPath = ex.getRequestURI().getPath();
		lastAuth = ex.getRequestHeaders().getFirst("X-Auth");
		String path = lastPath.replaceFirst("^/netspeedtest/", "/");
		byte[] body = ex.getRequestBody().readAllBytes();
		try {
			switch (path) {
			case "/initialize":
				send(ex, 200, xml("<welcomeMessage>" + escape(welcome) + "</welcomeMessage><serverAddr>" + url()
						+ "</serverAddr><quality>7</quality><mode>nb</mode>"), "text/xml");
				break;
			case "/ask":
				lastQuestion = formField(new String(body, StandardCharsets.ISO_8859_1), "question");
				send(ex, 200, ask(lastQuestion), "text/xml");
				break;
			case "/recog":
				if (wholeFrames(body)) {
					send(ex, 200, transcript.getBytes(GBK), "text/plain");
				} else {
					send(ex, 400, new byte[0], "text/plain");
				}
				break;
			case "/synth":
				String text = new String(body, GBK).trim();
				if (text.isEmpty()) {
					send(ex, 400, new byte[0], "text/plain");
				} else {
					send(ex, 200, synth(text), "application/octet-stream");
				}
				break;
			case "/activate":
				send(ex, 200, xml("<success>false</success>"), "text/xml");
				break;
			case "/update":
				send(ex, 200, ("versionCode=" + versionCode + "\nversionName=1." + versionCode + "\nurl=" + url()
						+ "/download/app.apk\nnotes=修正了一些问题\n").getBytes(GBK), "text/plain");
				break;
			case "/express/companies.xml":
				send(ex, 200, ("<list><item name=\"shunfeng\" value=\"顺丰速运\"/><item name=\"zhongtong\" value=\"中通速递\"/>"
						+ "<item name=\"ems\" value=\"EMS\"/></list>").getBytes(StandardCharsets.UTF_8), "text/xml");
				break;
			default:
				if (path.endsWith(".png")) {
					send(ex, 200, png(path), "image/png");
				} else if (path.endsWith(".html")) {
					send(ex, 200, ("<html><body><h1>" + escape(path) + "</h1></body></html>").getBytes(StandardCharsets.UTF_8), "text/html");
				} else {
					send(ex, 404, new byte[0], "text/plain");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, new byte[0], "text/plain");
		}
	}

	private static void send(HttpExchange ex, int code, byte[] data, String type) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(data);
		}
	}

	private static byte[] xml(String inner) {
		return ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Response>" + inner + "</Response>")
				.getBytes(StandardCharsets.UTF_8);
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static String formField(String form, String name) {
		for (String pair : form.split("&")) {
			if (pair.startsWith(name + "=")) {
				return URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8);
			}
		}
		return "";
	}

	private byte[] ask(String question) {
		for (String[] rule : rules) {
			if (question.contains(rule[0])) {
				return xml(rule[1].replace("{q}", escape(question)).replace("{host}", url()));
			}
		}
		return xml("<type>1</type><content>" + escape(question) + "</content>");
	}

	/** true for a non-empty body made only of [length byte][that many bytes] frames */
	static boolean wholeFrames(byte[] body) {
		int i = 0;
		while (i < body.length) {
			int len = body[i] & 0xff;
			if (len == 0 || i + 1 + len > body.length) {
				return false;
			}
			i += 1 + len;
		}
		return body.length > 0;
	}

	private static byte[] synth(String text) throws IOException, InterruptedException {
		File dir = Files.createTempDirectory("synth").toFile();
		try {
			File wav = new File(dir, "say.wav"), wav8 = new File(dir, "say8.wav"), spx = new File(dir, "say.spx");
			run("espeak-ng", "-v", "cmn", "-w", wav.getPath(), text);
			run("sox", wav.getPath(), "-r", "8000", "-c", "1", "-b", "16", wav8.getPath());
			run("speexenc", "--narrowband", wav8.getPath(), spx.getPath());
			List<byte[]> packets = oggPackets(Files.readAllBytes(spx.toPath()));
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// the first two packets are the Speex header and the comments
			for (byte[] p : packets.subList(Math.min(2, packets.size()), packets.size())) {
				out.write(p.length);
				out.write(p);
			}
			return out.toByteArray();
		} finally {
			for (File f : dir.listFiles()) {
				f.delete();
			}
			dir.delete();
		}
	}

	private static void run(String... cmd) throws IOException, InterruptedException {
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		p.getInputStream().readAllBytes();
		if (p.waitFor() != 0) {
			throw new IOException(cmd[0] + " failed");
		}
	}

	/** the packets of an Ogg stream, joined across the lacing of its pages */
	private static List<byte[]> oggPackets(byte[] ogg) {
		List<byte[]> packets = new ArrayList<>();
		ByteArrayOutputStream packet = new ByteArrayOutputStream();
		int pos = 0;
		while (pos + 27 <= ogg.length) {
			int segments = ogg[pos + 26] & 0xff;
			int data = pos + 27 + segments;
			for (int s = 0; s < segments; s++) {
				int len = ogg[pos + 27 + s] & 0xff;
				packet.write(ogg, data, len);
				data += len;
				if (len < 255) {
					packets.add(packet.toByteArray());
					packet.reset();
				}
			}
			pos = data;
		}
		return packets;
	}

	/** a plain solid square, its colour taken from the name */
	private static byte[] png(String path) throws IOException {
		BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		Color c = new Color(Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.5f, 0.8f));
		for (int y = 0; y < 64; y++) {
			for (int x = 0; x < 64; x++) {
				img.setRGB(x, y, c.getRGB());
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}
}
