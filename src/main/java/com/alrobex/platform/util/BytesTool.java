/*
 * Reads a whole asset file into memory as one byte array.
 */
package com.alrobex.platform.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 字节工具
 */
public class BytesTool {

	/**
	 * 读出 assets 中的文件
	 */
	public static byte[] readFileByte(Context context, String fileName) throws IOException {
		InputStream in = context.getAssets().open(fileName);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// Copies in 4096-byte chunks until read returns -1. An empty asset gives an empty
			// array, and the stream is closed even if reading throws.
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}
}
