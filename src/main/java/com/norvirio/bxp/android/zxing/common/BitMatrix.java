package com.norvirio.bxp.android.zxing.common;

/**
 * 二维的位矩阵（编码结果）
 */
public final class BitMatrix {
}
