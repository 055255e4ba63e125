/*
 * Loads an image from a URL on a thread from ThreadPoolFactory and passes the decoded bitmap to a
 * Handler, created in every constructor, which calls setImageBitmap on the thread that built the
 * view.
 */
package com.alrobex.platform.view.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.valnovia.android.util.ThreadPoolFactory;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class WebImageView extends ImageView {
	
	private Handler handler;
	
	public WebImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				setImageBitmap((Bitmap) msg.obj);
			}
		};
	}
	
	public WebImageView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				setImageBitmap((Bitmap) msg.obj);
			}
        };
    }
	
	public WebImageView(Context context) {
		super(context);
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				setImageBitmap((Bitmap) msg.obj);
			}
		};
	}
	
	/**
	 * Each call queues its own download, so several calls can finish in any order, and the last
	 * bitmap to arrive is the one shown.
	 */
	public void setUrlImage(final String url) {
		ThreadPoolFactory.getInstance().execute(new Runnable() {
			
			@Override
			public void run() {
				try {
					Message msg = handler.obtainMessage();
					URL picUrl = new URL(url);
					HttpURLConnection conn = (HttpURLConnection) picUrl.openConnection();
					// Connecting waits at most 1500 ms; a timeout or any other IOException is
					// printed and the image stays as it is.
					conn.setConnectTimeout(1500);
					Bitmap bm = null;
					// Only an HTTP 200 response is decoded; for any other code, or for bytes that
					// do not decode, bm stays null and no message is sent.
					if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
							bm = BitmapFactory.decodeStream(conn.getInputStream());
					}
					msg.obj = bm;
					if(bm != null){
						handler.sendMessage(msg);
					}
					if(url.equals("")){
						msg.arg1 = 1;
						handler.sendMessage(msg);
					}
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch(IllegalArgumentException e){
					e.printStackTrace();
				}
			
			}
		});
	}
	
}
