/*
 * Draws the window's decor view into a bitmap and writes it as a PNG to a fixed file, which
 * WXEntryActivity later attaches. Each call overwrites the previous shot.
 */
package com.alrobex.platform.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.util.Log;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 截取界面，保存为外部存储根目录下的 alrobex.png（分享时读取）
 */
public class ScreenShot {

	public static final String FILE_NAME = "alrobex.png";

	public static void shoot(Activity activity) {
		View view = activity.getWindow().getDecorView();
		// A view not yet laid out reports a size of 0, and createBitmap rejects zero sizes, so
		// each side is kept at 1 pixel or more.
		int width = Math.max(1, view.getWidth());
		int height = Math.max(1, view.getHeight());
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		try {
			FileOutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), FILE_NAME));
			try {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			} finally {
				out.close();
			}
		} catch (Exception e) {
			// Write failures are only logged; the caller gets no signal, and any earlier file
			// stays.
			Log.e("ScreenShot", "保存截图失败", e);
		}
	}
}
