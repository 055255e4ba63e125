/*
 * Builds a list of matching installed apps under a dialogue card. Plugin argument 0 is searched in
 * the app index held by SystemManagerStatic. Each hit id is looked up as a package name and turned
 * into an inflated row with the app's icon and name. Tapping a row fills argument 1 as a template
 * and sends the result as a text question.
 */
package com.alrobex.platform.view.plugin;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvidex.addrbk.repo.SearchResult;
import com.alrobex.platform.R;
import com.alrobex.platform.SystemManagerStatic;
import com.alrobex.platform.AlrobexHelper;
import com.alrobex.platform.data.apps.AppInfo;
import com.alrobex.platform.data.dialogue.DetailEntity;

import java.util.List;

/**
 * 应用插件View
 *
 */
public class ApplicationView extends PluginBaseView {
	/**
	 * 应用插件View<br/>
	 * 
	 */
	public ApplicationView(Context context, int nLayoutId,
			DetailEntity pluginData, Handler handler) {
		super(context, nLayoutId, pluginData, handler);
		LinearLayout listView = (LinearLayout) findViewById(R.id.plugin_app_list_view); 
		
		final List<String> params = pluginData.getPluginArgs();
	    // The list stays empty unless there are at least three arguments. Argument 0 is the search
	    // text and argument 1 the reply template.
	    if(params == null || params.size() <= 2)
	    	return;
	
	    SearchResult sr = SystemManagerStatic.getInstance()
		.getGenerateAppIndex().search(params.get(0));
	    if (sr == null || sr.getHitIds() == null
		    || sr.getHitIds().size() <= 0)
	    	return;
	    int nIndex = 0;
	    for(String packageName :sr.getHitIds()){
			LinearLayout appItem = (LinearLayout) mVI.inflate(R.layout.plugin_app_item, null);
			final AppInfo ai = SystemManagerStatic.getInstance()
				.getGenerateAppIndex().getAppInfo(packageName);
		    if (ai != null) {
			ImageView appIcon = (ImageView)appItem.findViewById(R.id.plugin_app_icon);
			TextView appTitle = (TextView)appItem.findViewById(R.id.plugin_app_name);
			ImageView dividerLine = (ImageView)appItem.findViewById(R.id.plugin_divider_line);
			// nIndex counts the rows added so far, so the divider is hidden on the row whose
			// position equals the last hit.
			if (sr.getHitIds().size() - 1 == nIndex) {
			    dividerLine.setVisibility(View.GONE);
			}
			
			appIcon.setImageDrawable(ai.getAppIoc());
			appTitle.setText(ai.getAppName());
			
			listView.addView(appItem);
			nIndex++;
			appItem.setOnClickListener(new OnClickListener() {
			    @Override
			    public void onClick(View v) {
					// Every occurrence of each placeholder is replaced. For example, "open {0}"
					// with app name "Notes" becomes "open Notes", and {1} would take the package
					// name, such as "com.example.notes". A failed send only prints its stack
					// trace.
					String expression = params.get(1);
					expression = expression.replace("{0}", ai.getAppName());
					expression = expression.replace("{1}", ai.getPackageName());
					try {
				 	    AlrobexHelper.getHelperInstance().sendQuestionByText(
							expression, false, false);
					} catch (Exception e) {
					    e.printStackTrace();
					}
			    }
			});
	    }
  }
  }
}
