/*
 * Shows an image card that sends plugin argument 1 as a question when tapped. The card starts with
 * the progress bar and wait text visible. If the entity already holds a bitmap, the image view is
 * sized to its height and shown at once with the progress hidden; otherwise the entity is handed
 * to the image view and the view is shown with the progress still visible. The send runs on a
 * pooled thread, and the image is disabled until the send finishes.
 */
package com.alrobex.platform.view.plugin;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valnovia.android.util.ThreadPoolFactory;
import com.valnovia.android.wimage.WebZoomImageView;
import com.alrobex.platform.R;
import com.alrobex.platform.AlrobexHelper;
import com.alrobex.platform.data.dialogue.DetailEntity;

import java.util.List;

public class ImagePluginView extends PluginBaseView {
	
	
	public ImagePluginView(Context context, int nLayoutId,
			DetailEntity pluginData, Handler handler) {
		super(context, nLayoutId, pluginData, handler);
		
		final List<String> params = pluginData.getPluginArgs();
	    
	    // At least two arguments are needed because argument 1 is the question text. Otherwise the
	    // card keeps its inflated default state.
	    if(params == null || params.size() <= 1)
	    	return;
	    
	    
	    
	    final WebZoomImageView wziv = (WebZoomImageView)this
				.findViewById(R.id.bg_image_iv);
		TextView wait_tv = (TextView)this.findViewById(R.id.say_image_textView);
		ProgressBar pb = (ProgressBar)this
				.findViewById(R.id.say_image_progressBar);
		wziv.setVisibility(View.GONE);
		pb.setVisibility(View.VISIBLE);
		wait_tv.setVisibility(View.VISIBLE);
		if(pluginData!=null&&pluginData.getBitmap()!=null){
			FrameLayout.LayoutParams para = (FrameLayout.LayoutParams)wziv.getLayoutParams();
			// The height comes straight from the bitmap in pixels, so a bitmap 300 pixels tall
			// makes the view 300 pixels tall.
			para.height  = pluginData.getBitmap().getHeight();
			wziv.setLayoutParams(para);
			wziv.setImageUrl(pluginData);
			wait_tv.setVisibility(View.GONE);
			pb.setVisibility(View.GONE);
			wziv.setVisibility(View.VISIBLE);
		}else{
			wziv.setImageUrl(pluginData);
			wziv.setVisibility(View.VISIBLE);
			
		}
		
		
		
		wziv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			    // Disabling the image blocks further taps while a send is in flight. Only the
			    // runnable posted after the send turns it back on.
			    wziv.setEnabled(false);
				ThreadPoolFactory.getInstance().execute(new Runnable(){
					@Override
					public void run() {
						try {	
							AlrobexHelper.getHelperInstance()
							.sendQuestionByText(params.get(1), true, false);	
						} catch (Exception e) {
							e.printStackTrace();
							return;
						}finally{
							// Re-enabling is posted through mHandler rather than done on the worker
							// thread. It also runs after a failed send, because finally still
							// executes after the return.
							mHandler.post(new Runnable(){
							    @Override
							    public void run() {
								wziv.setEnabled(true);
							    }
							});
						}
						
					}
					
				});
				
										
			}
		});
	}
}
