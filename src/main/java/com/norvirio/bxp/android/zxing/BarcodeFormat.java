/*
 * Two barcode formats, EAN-13 and QR code, as enum constants.
 */
package com.norvirio.bxp.android.zxing;

/**
 * 条码格式
 */
public enum BarcodeFormat {
	EAN_13, QR_CODE
}
