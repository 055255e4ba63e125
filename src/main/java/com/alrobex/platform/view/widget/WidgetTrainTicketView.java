/*
 * Lists train ticket options parsed from a JSON array in the first plugin argument and offers an
 * order button that places a phone call. Each array entry inflates one train_item_layout, fills
 * whichever fields its JSON object has, and is appended to trainLayout with a divider between
 * entries.
 */
package com.alrobex.platform.view.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alrobex.platform.R;
import com.alrobex.platform.AlrobexHelper;
import com.alrobex.platform.data.dialogue.BaseEntity;
import com.alrobex.platform.data.dialogue.DetailEntity;
import com.alrobex.platform.view.plugin.PluginBaseView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 火车票控件界面视图
 * 
 */
public class WidgetTrainTicketView extends PluginBaseView {

	private LinearLayout trainLayout;

	/**
	 * 构造方法
	 * 
	 * @param context
	 * @param nLayoutId
	 * @param pluginData
	 */
	public WidgetTrainTicketView(Context context, int nLayoutId, BaseEntity pluginData, Handler handler) {
		super(context, nLayoutId, pluginData, handler);
		trainLayout = (LinearLayout) this.findViewById(R.id.train_layout);
		Button order = (Button) this.findViewById(R.id.train_order_btn);
		order.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The call starts from the helper's activity context, cast to Activity;
				// ACTION_CALL dials at once instead of opening the dialer, which on Android needs
				// the CALL_PHONE permission.
				Activity context = (Activity) AlrobexHelper.getHelperInstance().getActivityContext();
				context.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + "95105105")));
			}
		});
		try {
			JSONArray ja = new JSONArray(((DetailEntity) pluginData).getPluginArgs().get(0));
			for (int i = 0; i < ja.length(); i++) {
				JSONObject jo = ja.getJSONObject(i);
				LinearLayout trainItem = (LinearLayout) mVI.inflate(R.layout.train_item_layout, null);
				if (jo.has("id"))
					((TextView) trainItem.findViewById(R.id.train_name)).setText(jo.getString("id"));
				// trainType is appended to whatever train_name already holds: id "T1" with type
				// "K" shows "T1(K)", and with no id "(K)" follows the text the layout gave the
				// view.
				if (jo.has("trainType"))
					((TextView) trainItem.findViewById(R.id.train_name)).setText(((TextView) trainItem.findViewById(R.id.train_name)).getText() + "("
							+ jo.getString("trainType") + ")");
				if (jo.has("seatType"))
					((TextView) trainItem.findViewById(R.id.train_seat_textview)).setText(jo.getString("seatType"));
				if (jo.has("price"))
					((TextView) trainItem.findViewById(R.id.train_price_textview)).setText(jo.getString("price"));

				if (jo.has("departTime"))
					((TextView) trainItem.findViewById(R.id.train_departtime_textview)).setText(jo.getString("departTime"));
				if (jo.has("departStation"))
					((TextView) trainItem.findViewById(R.id.train_departstation_textview)).setText(jo.getString("departStation"));

				if (jo.has("arriveTime"))
					((TextView) trainItem.findViewById(R.id.train_arrivetime_textview)).setText(jo.getString("arriveTime"));
				if (jo.has("arriveStation"))
					((TextView) trainItem.findViewById(R.id.train_arrivestation_textview)).setText(jo.getString("arriveStation"));

				// A divider is created for every entry but added only when another entry follows,
				// so n entries get n - 1 dividers.
				View view = new View(mContext);
				view.setBackgroundResource(R.drawable.common_line_bitmap_write);

				trainLayout.addView(trainItem);
				if (i < ja.length() - 1) {
					trainLayout.addView(view);
				}

			}
		} catch (Exception e) {
			// Any failure, such as an array element that is not an object, stops the loop; entries
			// already added stay on screen.
			e.printStackTrace();
		}

	}

}
