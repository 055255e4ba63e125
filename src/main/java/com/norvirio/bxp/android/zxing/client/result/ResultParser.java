package com.norvirio.bxp.android.zxing.client.result;

/**
 * 把识别结果解析成具体类型的基类
 */
public abstract class ResultParser {
}
