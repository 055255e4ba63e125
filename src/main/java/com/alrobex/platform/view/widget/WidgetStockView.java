/*
 * Shows one stock quote card built from a JSON object in the first plugin argument, and opens its
 * link in the app's browser activity when the card is clicked. The five displayed fields are read
 * with getString, so if any is missing an exception is thrown and the card is never added to
 * stock_layout.
 */
package com.alrobex.platform.view.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alrobex.platform.R;
import com.alrobex.platform.data.dialogue.BaseEntity;
import com.alrobex.platform.data.dialogue.DetailEntity;
import com.alrobex.platform.view.MyBrowserActivity;
import com.alrobex.platform.view.plugin.PluginBaseView;

import org.json.JSONObject;

/**
 * 股票控件界面视图
 * 
 */
public class WidgetStockView extends PluginBaseView {

	/**
	 * 构造方法
	 * 
	 * @param context
	 * @param nLayoutId
	 * @param pluginData
	 */
	public WidgetStockView(Context context, int nLayoutId, BaseEntity pluginData, Handler handler) {
		super(context, nLayoutId, pluginData, handler);
		LinearLayout layout = (LinearLayout) this.findViewById(R.id.stock_layout);
		try {
			JSONObject stock = new JSONObject(((DetailEntity) pluginData).getPluginArgs().get(0));
			LayoutInflater vi = LayoutInflater.from(context);
			View view = vi.inflate(R.layout.widget_stock_item_layout, null);
			((TextView) view.findViewById(R.id.stock_name_tv)).setText(stock.getString("name"));
			((TextView) view.findViewById(R.id.stock_todayOpenPrice_tv)).setText(stock.getString("todayOpenPrice"));
			((TextView) view.findViewById(R.id.stock_highTransPrice_tv)).setText(stock.getString("highTransPrice"));
			((TextView) view.findViewById(R.id.stock_yesterdayClosePrice_tv)).setText(stock.getString("yesterdayClosePrice"));
			((TextView) view.findViewById(R.id.stock_lowTransPrice_tv)).setText(stock.getString("lowTransPrice"));
			
			// Clicking is wired only when "IAUrl" is present; a blank or whitespace-only URL makes
			// the click do nothing.
			if (stock.has("IAUrl")) {
				final String url = stock.getString("IAUrl");
				view.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if(context != null &&  url !=null && url.trim().length() > 0){
							Intent openWeb = new Intent(context, MyBrowserActivity.class);
							// The context passed in need not be an Activity, and starting an
							// activity from a non-Activity context requires
							// FLAG_ACTIVITY_NEW_TASK.
							openWeb.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							// MyBrowserActivity receives the address under the "URL" extra key.
							openWeb.putExtra("URL", url);
							context.startActivity(openWeb);
						}
					}
				});
			}
			// Reached only if every field above was read, since any exception skips to the catch.
			layout.addView(view);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
