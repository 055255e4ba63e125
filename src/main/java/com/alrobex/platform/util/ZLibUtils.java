/*
 * Compresses byte arrays as GZIP or raw deflate and inflates raw deflate data, all in memory with
 * 1024-byte work buffers.
 */
package com.alrobex.platform.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.Deflater;
import java.util.zip.GZIPOutputStream;
import java.util.zip.Inflater;

public class ZLibUtils {

    /**
     * @param bytes
     *            待压缩的byte[]
     * @return 压缩后的byte[]
     */
    public static byte[] compress_gzip(byte[] bytes) {
        ByteArrayOutputStream out = new ByteArrayOutputStream(bytes.length);
        try {
            GZIPOutputStream gzout = new GZIPOutputStream(out);
            gzout.write(bytes);
            // close() writes the GZIP trailer; reading the output before it would give an
            // incomplete stream.
            gzout.close();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return out.toByteArray();
    }
    
    public static byte[] compress_deflate(byte[] bytes) {
        // nowrap=true emits raw deflate with no zlib header or checksum, so only an Inflater also
        // created with nowrap can read it.
        Deflater compresser = new Deflater(Deflater.DEFAULT_COMPRESSION,true); // zip algorithm
        compresser.reset();
        compresser.setInput(bytes);
        compresser.finish();// 设置当前输入缓冲区已经全部压缩

        ByteArrayOutputStream bos = new ByteArrayOutputStream(bytes.length);// pipe

        byte[] output = null;
        try {
            byte[] buf = new byte[1024];
            while (!compresser.finished()) {// 检查是否已压缩完所有的输入
                int i = compresser.deflate(buf);// 把压缩的字节填充到缓冲区buf中，并返回数据长度
                bos.write(buf, 0, i);
            }
            output = bos.toByteArray();
        } catch (Exception e) {
            // On any failure the uncompressed input is returned unchanged, so callers cannot tell
            // from the result alone whether it was compressed.
            output = bytes;
        } finally {
            try {
                bos.close();
            } catch (IOException e) {
            }
        }

        compresser.end();// 结束压缩机
        return output;
    }

    /**
     * @param bytes
     *            待解压的byte[]
     * @return 解压后的byte[]
     */
    public static byte[] decompress_deflate(byte[] bytes) {
        // nowrap must match compress_deflate, since the input carries no zlib header.
        Inflater decompresser = new Inflater(true);
        decompresser.reset();
        decompresser.setInput(bytes);

        ByteArrayOutputStream out = new ByteArrayOutputStream(bytes.length);
        try {
            byte[] buf = new byte[1024];
            while (!decompresser.finished()) {// 检查是否已解压完所有的输入
                int i = decompresser.inflate(buf);
                // inflate returns 0 when it needs more input or a dictionary; breaking avoids an
                // endless loop, so truncated input yields only the bytes decoded so far.
                if (i == 0)
                    break;
                out.write(buf, 0, i);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Malformed data (DataFormatException) surfaces to callers as an unchecked
            // RuntimeException.
            throw new RuntimeException(e);
        } finally {
            decompresser.end();
            try {
                out.close();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }

        return out.toByteArray();
    }
}
