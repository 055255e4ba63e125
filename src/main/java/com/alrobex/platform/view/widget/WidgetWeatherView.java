/*
 * Fills a weather card from a JSON object in the first plugin argument: city and date, three
 * forecast slots, and optionally today's conditions and indicator values. The weather table maps
 * each forecast slot to its weekday, image and temperature view ids, and the loop pairs slot j
 * with temps entry j.
 */
package com.alrobex.platform.view.widget;

import android.content.Context;
import android.os.Handler;
import android.widget.TextView;

import com.valnovia.android.wimage.WebImageView;
import com.alrobex.platform.R;
import com.alrobex.platform.data.dialogue.BaseEntity;
import com.alrobex.platform.data.dialogue.DetailEntity;
import com.alrobex.platform.view.plugin.PluginBaseView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 天气控件视图
 * 
 */
public class WidgetWeatherView extends PluginBaseView {
	private TextView date;
	/**
	 * Stays empty when the JSON has no "baseImgPath", so image URLs are then just the "img" value.
	 */
	private String URL = "";

	public WidgetWeatherView(Context context, int nLayoutId,
			BaseEntity pluginData, Handler handler) {
		super(context, nLayoutId, pluginData, handler);

		JSONObject jo;
		try {
			jo = new JSONObject(((DetailEntity) pluginData).getPluginArgs().get(0));
			JSONArray temps = jo.getJSONArray("temps");
			((TextView) this.findViewById(R.id.weather_city)).setText(jo
					.getString("city"));
			date = (TextView) this.findViewById(R.id.weather_date);
			date.setText(jo.getString("date"));
			if (jo.has("baseImgPath"))
				URL = jo.getString("baseImgPath");
			// The loop runs over the three id rows, so temps needs at least three entries; a
			// shorter array throws and skips everything after it, including today's conditions.
			for (int j = 0; j < weather.length; j++) {

				JSONObject tempJo = temps.getJSONObject(j);
				((TextView) findViewById(weather[j][0])).setText(tempJo
						.getString("weekday"));
				WebImageView view = (WebImageView) findViewById(weather[j][1]);
				// The image address is the base path plus "img"; the other two arguments are a
				// directory path and the image name.
				view.setImageUrl(URL + tempJo.getString("img"), "/alrobex/weather",
						tempJo.getString("img"));
				((TextView) findViewById(weather[j][2])).setText(tempJo
						.getString("temp"));
			}
			if (jo.has("temp")) {
				JSONObject temp = jo.getJSONObject("temp");
				// The weekday is appended directly after the date text already set.
				date.setText(date.getText() + temp.getString("weekday"));
				((TextView) this.findViewById(R.id.weather)).setText(temp
						.getString("weather"));
				((TextView) this.findViewById(R.id.weather_wind)).setText(temp
						.getString("wind"));
				((TextView) this.findViewById(R.id.weather_livetemp))
						.setText(temp.getString("livetemp"));
				// temp is read as "low~high": "3~12" sets low to 3 and high to 12; a value without
				// "~" throws when hl[1] is read.
				String[] hl = temp.getString("temp").split("~");
				((TextView) this.findViewById(R.id.weather_h_temp))
						.setText(hl[1]);
				((TextView) this.findViewById(R.id.weather_l_temp))
						.setText(hl[0]);
				// Indicators are read only inside the "temp" branch, so they are not shown when
				// "temp" is absent.
				if (jo.has("indicators")) {
					JSONObject dt = jo.getJSONObject("indicators");
					((TextView) this.findViewById(R.id.weather_cy))
							.setText(dt.getString("cy"));
					((TextView) this.findViewById(R.id.weather_xc))
							.setText(dt.getString("xc"));

					((TextView) this.findViewById(R.id.weather_ls))
							.setText(dt.getString("ls"));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Declared after the constructor, but field initializers run before the constructor body, so
	 * the table is filled when the loop uses it.
	 */
	int[][] weather = new int[][] { { R.id.wk, R.id.img, R.id.li },
			{ R.id.wk1, R.id.img1, R.id.li1 },
			{ R.id.wk2, R.id.img2, R.id.li2 },
	};
}
