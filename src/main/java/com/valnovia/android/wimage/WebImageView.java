/*
 * Loads a bitmap on a shared thread pool, caching it as a file under external storage, and posts
 * it to the view on the main thread; load reuses a non-empty cached file and otherwise downloads
 * it.
 */
package com.valnovia.android.wimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.valnovia.android.util.ThreadPoolFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 网络图片：下载到外部存储中的缓存目录，已有的文件直接使用
 */
public class WebImageView extends ImageView {

	private static final String TAG = "WebImageView";

	/**
	 * Bound to the main looper, so the posted setImageBitmap runs on the UI thread whichever pool
	 * thread loaded the image.
	 */
	protected final Handler mHandler = new Handler(Looper.getMainLooper());

	public WebImageView(Context context) {
		super(context);
	}

	public WebImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * @param url 图片地址
	 * @param folder 外部存储下的缓存目录，如 /alrobex/weather
	 * @param name 缓存文件名
	 */
	public void setImageUrl(final String url, final String folder, final String name) {
		ThreadPoolFactory.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				// File(File, String) joins the folder onto external storage even with its leading
				// slash.
				final Bitmap bitmap = load(url, new File(new File(Environment.getExternalStorageDirectory(), folder), name));
				if (bitmap != null) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							setImageBitmap(bitmap);
						}
					});
				}
			}
		});
	}

	/**
	 * 读出缓存文件；没有时先下载到缓存。失败时为 null
	 */
	protected static Bitmap load(String url, File file) {
		try {
			// A zero-length file counts as missing and is downloaded again.
			if (!file.exists() || file.length() == 0) {
				file.getParentFile().mkdirs();
				HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(5000);
				conn.setReadTimeout(15000);
				if (conn.getResponseCode() != 200) {
					return null;
				}
				// Writing to name + ".tmp" first means the cache name only appears after a full
				// copy; an exception midway leaves the cache file absent, so the next call
				// retries.
				File temp = new File(file.getPath() + ".tmp");
				InputStream in = conn.getInputStream();
				FileOutputStream out = new FileOutputStream(temp);
				try {
					byte[] buf = new byte[4096];
					int n;
					while ((n = in.read(buf)) != -1) {
						out.write(buf, 0, n);
					}
				} finally {
					out.close();
					in.close();
				}
				temp.renameTo(file);
			}
			return BitmapFactory.decodeFile(file.getPath());
		} catch (Exception e) {
			Log.e(TAG, "加载图片失败:" + url, e);
			return null;
		}
	}
}
