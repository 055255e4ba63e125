/*
 * Checks that HostSpeedTester.pickFastestHost returns the host:port that answers first, and null
 * when no host answers. The two local socket servers differ only in how long they wait before
 * sending a minimal HTTP 200 reply.
 */
package com.ralvidex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

public class HostSpeedTesterTest {

	/** A server on 127.0.0.1 that answers each request after a delay. */
	private static ServerSocket server(long delay) throws Exception {
		ServerSocket ss = new ServerSocket(0, 10, InetAddress.getByName("127.0.0.1"));
		// Serves one connection at a time until the socket closes. Closing makes accept throw, the
		// catch ends that round, and the loop then sees isClosed and stops.
		Thread t = new Thread(() -> {
			while (!ss.isClosed()) {
				try (Socket s = ss.accept()) {
					Thread.sleep(delay);
					OutputStream out = s.getOutputStream();
					out.write("HTTP/1.1 200 OK\r\nContent-Length: 0\r\n\r\n".getBytes());
					out.flush();
				} catch (Exception e) {
				}
			}
		});
		// A daemon thread, so one still sleeping can't keep the JVM running after the test.
		t.setDaemon(true);
		t.start();
		return ss;
	}

	@Test
	public void picksTheFasterHostAndNullWhenNoneAnswers() throws Exception {
		try (ServerSocket slow = server(400); ServerSocket fast = server(0)) {
			String slowHost = "127.0.0.1:" + slow.getLocalPort();
			String fastHost = "127.0.0.1:" + fast.getLocalPort();
			assertEquals(fastHost, HostSpeedTester.pickFastestHost("/ping", slowHost, fastHost));
		}
		// The port is bound and then closed, so connecting to it is expected to fail.
		ServerSocket closed = new ServerSocket(0);
		int port = closed.getLocalPort();
		closed.close();
		// The path is passed as null here; with the only host not answering, the result must be
		// null.
		assertNull(HostSpeedTester.pickFastestHost(null, "127.0.0.1:" + port));
	}
}
