package com.norvirio.bxp.android.zxing;

/**
 * 条码上的一个定位点
 */
public class ResultPoint {
}
