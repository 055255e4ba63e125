/*
 * Shows the image named by a DetailEntity's first plug-in argument, reusing a bitmap already
 * stored on the entity and otherwise loading it through WebImageView.load and storing the result
 * back on the entity.
 */
package com.valnovia.android.wimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.AttributeSet;

import com.alrobex.platform.data.dialogue.DetailEntity;
import com.valnovia.android.util.ThreadPoolFactory;

import java.io.File;

/**
 * 图片插件的图片：加载插件第一个参数所指的图片，保存在插件对象上，重建的行直接显示
 */
public class WebZoomImageView extends WebImageView {

	private static final String FOLDER = "/alrobex/image";

	public WebZoomImageView(Context context) {
		super(context);
	}

	public WebZoomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImageUrl(final DetailEntity entity) {
		if (entity.getBitmap() != null) {
			setImageBitmap(entity.getBitmap());
			return;
		}
		// Read on the calling thread, so an empty argument list throws before any background work
		// starts.
		final String url = entity.getPluginArgs().get(0);
		ThreadPoolFactory.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				// The name is the URL's hashCode in unsigned hex, e.g. a hash of -1 gives
				// "ffffffff.img".
				String name = Integer.toHexString(url.hashCode()) + ".img";
				final Bitmap bitmap = load(url, new File(new File(Environment.getExternalStorageDirectory(), FOLDER), name));
				if (bitmap != null) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							entity.setBitmap(bitmap);
							setImageBitmap(bitmap);
						}
					});
				}
			}
		});
	}
}
