/*
 * Shows an encyclopedia card from a JSON object in plugin argument 0. It fills in the content and
 * title and wires the more button to open the link in the browser.
 */
package com.alrobex.platform.view.plugin;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alrobex.platform.R;
import com.alrobex.platform.AlrobexHelper;
import com.alrobex.platform.data.dialogue.DetailEntity;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WikiInfoView extends PluginBaseView {
	public WikiInfoView(Context context, int nLayoutId,
			DetailEntity pluginData, Handler handler) {
		super(context, nLayoutId, pluginData, handler);
	    try {
	    	final List<String> params = pluginData.getPluginArgs();
	    	if(params != null && params.size() > 0) {
	    		// getString throws JSONException for a missing key, and the exception is caught
	    		// below. Fields are set in order, so a missing title leaves the content shown and
	    		// no link handler attached.
	    		JSONObject json = new JSONObject(params.get(0));
	    		
	    		((TextView) findViewById(R.id.cyclopedia)).setText(json.getString("content"));
	    		((TextView) findViewById(R.id.wikititle)).setText(json.getString("title"));
		    	final String linkUrl = json.getString("link");
		    	ImageButton moreButton = (ImageButton) findViewById(R.id.wikiMore);
		    	// An empty link leaves the button without a listener, so taps on it do nothing.
		    	if(linkUrl != null && linkUrl.length() > 0) {
			    	moreButton.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								AlrobexHelper.getHelperInstance().getExternalCall().callBrowser(linkUrl);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
		    	}
	    	}
		    
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
