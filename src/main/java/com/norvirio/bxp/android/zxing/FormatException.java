package com.norvirio.bxp.android.zxing;

/**
 * 条码格式不符
 */
public final class FormatException extends ReaderException {
}
