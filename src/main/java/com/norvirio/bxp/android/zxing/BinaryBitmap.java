package com.norvirio.bxp.android.zxing;

/**
 * 待识别的二值图像
 */
public class BinaryBitmap {
}
