/*
 * Picks the host that answers an HTTP GET quickest. For each entry it opens a socket, sends a
 * minimal request, reads through the blank line that ends the response headers and keeps the entry
 * with the smallest elapsed time. An entry that fails is logged and skipped, so null is returned
 * when no host answers.
 */
package com.ralvidex.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

public class HostSpeedTester {
	/**
	 * %serverpath is filled once per call, and %host is filled once per host with the raw entry.
	 */
	private static final String request_head = "GET %serverpath HTTP/1.1\r\n" + "Host:%host\r\n\r\n";

	@SuppressWarnings("resource")
	public static String pickFastestHost(String serverpath, String... host) {
		String header = request_head.replace("%serverpath", serverpath == null ? "/ping" : serverpath);
		// A starting bound of 1e9 ms means the first host that succeeds replaces it.
		long cost = 1000000000;
		String fastestHost = null;
		for (int i = 0; i < host.length; i++) {
			long st = System.currentTimeMillis();
			// Entries are host or host:port, so "h:8080" connects to port 8080 and a bare "h" to
			// port 80.
			String h, h_p[] = host[i].split(":");
			h = h_p[0];
			int port;
			if (h_p.length == 1) {
				port = 80;
			} else
				port = Integer.valueOf(h_p[1]);
			String thisheader = header.replace("%host", host[i]);
			Socket socket = new Socket();
			try {
				SocketAddress socketAddress = new InetSocketAddress(h, port);
				// Connecting and each blocking read are limited to one second, so a silent host
				// fails fast instead of hanging.
				socket.connect(socketAddress, 1000);
				socket.setSoTimeout(1000);
				OutputStream outputStream = socket.getOutputStream();
				outputStream.write(thisheader.getBytes("iso-8859-1"));
				outputStream.flush();
				InputStream in = socket.getInputStream();
				BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(in));
				String line;
				// read the response headers up to the blank line
				while ((line = bufferedReader.readLine()) != null && line.length() != 0)
					;
				in.close();
				// The time covers parsing, connecting, sending and reading the headers.
				long s = System.currentTimeMillis() - st;
				// Strict less-than keeps the earlier host when two times tie.
				if (s < cost) {
					cost = s;
					fastestHost = host[i];
				}
			} catch (Throwable e) {
				// Any failure, timeouts included, is printed, and the loop moves to the next host.
				e.printStackTrace();
			} finally {
				if (socket != null)
					try {
						socket.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
			}
		}
		return fastestHost;
	}

	/**
	 * Hosts come from the arguments, as host:port; without any, the two documentation addresses.
	 */
	public static void main(String[] args) {
		String[] hosts = args.length > 0 ? args : new String[] { "203.0.113.10:80", "203.0.113.20:80" };
		String pickFastestHost = pickFastestHost("/ping", hosts);
		System.out.println(pickFastestHost);
	}

}
