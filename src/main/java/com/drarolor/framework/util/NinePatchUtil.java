/*
 * Builds a NinePatchDrawable from a bitmap that carries nine-patch chunk data. A bitmap without a
 * valid chunk raises NotTypeNinePatchImageException. The stream overload decodes the bitmap first
 * and then uses the bitmap overload.
 */
package com.drarolor.framework.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;

import com.drarolor.framework.exception.NotTypeNinePatchImageException;

import java.io.InputStream;

public class NinePatchUtil {
	public static Drawable convert9Pathch(Bitmap bitmap)
			throws NotTypeNinePatchImageException {
		if (bitmap == null)
			throw new NullPointerException();
		byte[] chunk = bitmap.getNinePatchChunk();
		if (chunk == null)
			throw new NotTypeNinePatchImageException();
		boolean result = NinePatch.isNinePatchChunk(chunk);
		if (!result)
			throw new NotTypeNinePatchImageException();
		// The empty Rect gives the drawable zero padding.
		return new NinePatchDrawable(bitmap, chunk, new Rect(), null);
	}
	
	public static Drawable convert9Pathch(InputStream is)
			throws NotTypeNinePatchImageException {
		// decodeStream returns null for undecodable data, so the bitmap overload then throws
		// NullPointerException.
		return convert9Pathch(BitmapFactory.decodeStream(is));
	}

}
