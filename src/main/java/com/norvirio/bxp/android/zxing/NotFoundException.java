package com.norvirio.bxp.android.zxing;

/**
 * 图像中没有找到条码
 */
public final class NotFoundException extends ReaderException {
}
