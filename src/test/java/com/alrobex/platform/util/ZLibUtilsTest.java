/*
 * Round-trip tests for ZLibUtils on a highly repetitive input that must shrink. Deflate output is
 * read back by the class itself; gzip output is read by the JDK's GZIPInputStream, so it must be a
 * standard gzip stream.
 */
package com.alrobex.platform.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.zip.GZIPInputStream;

import org.junit.Test;

public class ZLibUtilsTest {
	/**
	 * Forty repeats make the text repetitive enough that any working compressor shortens it.
	 */
	private final byte[] data = "今天天气怎么样 weather weather weather 1234567890".repeat(40).getBytes();

	@Test
	public void deflateRoundTrip() {
		byte[] packed = ZLibUtils.compress_deflate(data);
		assertTrue(packed.length < data.length);
		assertArrayEquals(data, ZLibUtils.decompress_deflate(packed));
	}

	@Test
	public void gzipRoundTrip() throws Exception {
		byte[] packed = ZLibUtils.compress_gzip(data);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new GZIPInputStream(new ByteArrayInputStream(packed)).transferTo(out);
		assertArrayEquals(data, out.toByteArray());
	}
}
