package com.norvirio.bxp.android.zxing;

/**
 * 条码校验失败
 */
public final class ChecksumException extends ReaderException {
}
