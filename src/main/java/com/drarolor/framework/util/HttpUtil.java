/*
 * A blocking HTTP helper that turns every outcome into a String, so callers tell a body from a
 * status code or the "-1" failure marker only by its content.
 */
package com.drarolor.framework.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP 请求：返回应答正文，网络错误时返回 "-1"，服务器错误时返回状态码（如 "404"）
 */
public class HttpUtil {

	/**
	 * @param params params[0] 为地址；有 params[1] 时以它为正文 POST，否则 GET
	 */
	public static String doWrapedHttp(Context context, String[] params) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(params[0]).openConnection();
			conn.setConnectTimeout(AppConfig.HTTP_CONNECT_TIME_OUT);
			conn.setReadTimeout(AppConfig.HTTP_READ_TIME_OUT);
			// A null second element still sends a GET.
			if (params.length > 1 && params[1] != null) {
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = conn.getOutputStream();
				out.write(params[1].getBytes(AppConfig.HTTP_NET_ENCODING));
				out.close();
			}
			// The request is sent here; any status but 200 comes back as its digits, so a 204
			// gives "204".
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				return String.valueOf(code);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				body.write(buf, 0, n);
			}
			in.close();
			// The body is decoded once at the end, so multi-byte characters split across 4096-byte
			// reads stay whole.
			return new String(body.toByteArray(), AppConfig.HTTP_NET_ENCODING);
		} catch (Exception e) {
			Log.d("HttpUtil", "请求失败:" + e);
			return "-1";
		}
	}
}
