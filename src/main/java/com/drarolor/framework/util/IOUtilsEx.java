/*
 * Streams a URL into a caller-owned FileOutputStream, which it never closes, and reports the byte
 * count or -1.
 */
package com.drarolor.framework.util;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 输入输出工具
 */
public class IOUtilsEx {

	/**
	 * 把地址的内容写到 out，返回写入的字节数；地址应答不是 200 时返回 -1
	 */
	public static int copyUrl(String url, FileOutputStream out) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(AppConfig.HTTP_CONNECT_TIME_OUT);
			conn.setReadTimeout(AppConfig.HTTP_READ_TIME_OUT);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return -1;
			}
			InputStream in = conn.getInputStream();
			int count = 0;
			try {
				byte[] buf = new byte[4096];
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
					count += n;
				}
			} finally {
				// The input closes even when a write fails; bytes already written stay in out
				// although -1 is returned.
				in.close();
			}
			return count;
		} catch (IOException e) {
			Log.d("IOUtilsEx", "下载失败:" + url + " " + e);
			return -1;
		}
	}
}
