/*
 * Shows a bitmap loaded on a background thread, either fetched by HTTP GET from a URL (run) or
 * decoded from a byte array (setBytesToImage). Both paths draw the decoded image into a new
 * ARGB_8888 bitmap kept in newbmp, then post an empty message to the Handler built in ini(). That
 * handler sets newbmp as the image on the thread that created the view. Once newbmp is set,
 * setUrlHandler starts no new download and setBytesToImage only posts the message again.
 */
package com.alrobex.platform.view.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.alrobex.platform.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class HandlerImageView extends ImageView implements Runnable {
	/**
	 * Starts empty, so run() does nothing until setUrlHandler supplies a URL.
	 */
	private String url = "";
	private Handler handler;
	
	private Context mContext;
	
	public HandlerImageView(Context context) {
        super(context);
        mContext = context;
        ini();
    }
	
	public HandlerImageView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        ini();
    }

    public HandlerImageView(final Context context, final AttributeSet attrs,
            final int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        ini();
    }
    
    /***************************************多媒体控件*****************************************/
    
    private Bitmap newbmp = null;
    
    /**
     * Stores the URL and starts run() on a new thread only while no bitmap has been made yet; the
     * URL is still stored when the download is skipped.
     */
    public void setUrlHandler(String url){
    	this.url = url;
    	if(newbmp == null){
    		new Thread(this).start();
    	}
    }
    
    public void setBytesToImage(final byte[] b, final int size){
    	//处理字节流
    	if(newbmp == null){
    		new Thread(new Runnable() {
				@Override
				public void run() {
					BitmapFactory.Options opts = new BitmapFactory.Options();
					// The first pass only reads the image's full width and height, which size the
					// target bitmap.
					opts.inJustDecodeBounds = true;
					BitmapFactory.decodeByteArray(b, 0, b.length, opts);
					// Bytes that are no image have no bounds and take the stream path's fallback.
					if (opts.outWidth <= 0 || opts.outHeight <= 0) {
						setInputStreamBitmap(new ByteArrayInputStream(b));
						return;
					}
		    		Bitmap falsebmp = Bitmap.createBitmap(opts.outWidth, opts.outHeight, Bitmap.Config.ARGB_8888);
		    		opts.inJustDecodeBounds = false;
		    		// The second pass decodes at a reduced size, and the result is scaled back up
		    		// to the full bounds; e.g. an 800x600 image with size 4 decodes at about
		    		// 200x150 and is stretched to 800x600.
		    		opts.inSampleSize = size;
		        	Bitmap truebmp = BitmapFactory.decodeByteArray(b,0,b.length,opts);
		        	Bitmap bigBitmap = Bitmap.createScaledBitmap(truebmp, falsebmp.getWidth(), falsebmp.getHeight(), true);
		        	final Canvas cv = new Canvas(falsebmp);
		            cv.drawBitmap(bigBitmap, 0, 0, null);
		            newbmp = falsebmp;
		        	truebmp.recycle();
		        	handler.sendEmptyMessage(2014);
				}
			}).start();
    	}else{
    		handler.sendEmptyMessage(2014);
    	}
    }
    
    private void ini(){		  
		  handler = new Handler(){
			  @Override
			  public void handleMessage(Message msg) {
				  super.handleMessage(msg);
				  if(newbmp != null){
					  setImageBitmap(newbmp);
				  }
			  }
		  };
	  }
	  
	  @Override
	  public void run(){
			//处理url流
		  	if(!url.equals("")){
				HttpGet httpGet = new HttpGet(url);
				HttpClient httpClient = new DefaultHttpClient();
				try {
					HttpResponse httpResponse = httpClient.execute(httpGet);
					// Only a 200 response is decoded; any other status or a failed request posts
					// nothing and leaves the image as it is.
					if (httpResponse.getStatusLine().getStatusCode() == 200) {
						 InputStream is = httpResponse.getEntity().getContent();
						 setInputStreamBitmap(is);
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
		  	}
	  }
	  
	  /**
	   * Called from worker threads: reads the whole stream and decodes it, using hotel_preview
	   * when the bytes are not an image (an empty stream included), so the handler is messaged
	   * even when decoding fails.
	   */
	  private void setInputStreamBitmap(InputStream is){
		    //读取
			final byte[] data = isTobyte(is);
			Bitmap truebmp = BitmapFactory.decodeByteArray(data, 0, data.length);
			if(truebmp == null)
				truebmp = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.hotel_preview);
			newbmp = Bitmap.createBitmap(truebmp.getWidth(), truebmp.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(newbmp);
			canvas.drawBitmap(truebmp, 0, 0, null);
			if(truebmp != null){
				try{
				truebmp.recycle();}catch(Exception e){}
			}
			handler.sendEmptyMessage(2014);
	  }
	  
	  /**
	   * Copies the stream in 1024-byte reads; on an IOException it returns the bytes read so far,
	   * and it closes both streams either way.
	   */
	  private byte[] isTobyte(InputStream is){
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] b = new byte[1024];
			int len = -1;
			try {
				while ((len = is.read(b)) != -1) {
					bos.write(b, 0, len);
				}
				bos.flush();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					bos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return bos.toByteArray();
	  }
	 
}
