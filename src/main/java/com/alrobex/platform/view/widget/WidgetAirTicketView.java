/*
 * Fills a list of flight rows from a JSON array string, the first plugin argument of pluginData
 * read as a DetailEntity. Each array element is an object whose optional keys set the texts of one
 * inflated row, and absent keys leave those views untouched. Rows go into air_layout in array
 * order, with a divider view between neighbours and none after the last. Parsing errors are
 * printed and end the build, keeping any rows already added.
 */
package com.alrobex.platform.view.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alrobex.platform.R;
import com.alrobex.platform.data.dialogue.BaseEntity;
import com.alrobex.platform.data.dialogue.DetailEntity;
import com.alrobex.platform.view.plugin.PluginBaseView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * WidgetAirTicketView.
 * 
 */
@SuppressLint("ViewConstructor")
public class WidgetAirTicketView extends PluginBaseView {
    private LinearLayout airLayout;
    /**
     * Maps the cabin class codes F, C and Y to display labels for the clazz key; any other code
     * maps to null.
     */
    Map<String, String> cabin = new HashMap<String, String>();

    /**
     * default constructor.
     * 
     * @param context
     *            Context
     * @param nLayoutId
     *            int
     * @param pluginData
     *            BaseEntity
     * @param handler
     *            Handler
     */
    public WidgetAirTicketView(Context context, int nLayoutId, BaseEntity pluginData, Handler handler) {
        super(context, nLayoutId, pluginData, handler);
        cabin.put("F", "头等舱");
        cabin.put("C", "公务舱");
        cabin.put("Y", "普通舱");
        airLayout = (LinearLayout) findViewById(R.id.air_layout);
        JSONArray airTickets = null;
        try {
            // Any failure reading or parsing the argument leaves airTickets null, so the loop runs
            // zero times and the layout stays empty.
            try {
                airTickets = new JSONArray(((DetailEntity) pluginData).getPluginArgs().get(0));
            } catch (Exception e) {
                e.printStackTrace();
            }
            for (int i = 0; airTickets != null && i < airTickets.length(); i++) {
                // An element that is not an object throws a JSONException, caught outside the
                // loop, which stops adding rows.
                JSONObject airItemData = airTickets.getJSONObject(i);
                // add item to main view
                LinearLayout airItem = (LinearLayout) mVI.inflate(R.layout.widget_airticket_item_layout, null);
                if (airItemData.has("id")) {
                	((TextView) airItem.findViewById(R.id.air_name)).setText(airItemData.getString("id"));
                }
                
                // Runs after the id step, so the airline name is put in front of it; e.g.
                // airlineName "X Air" and id "AB123" give "X Air  AB123".
                if (airItemData.has("airlineName")) {
                	((TextView) airItem.findViewById(R.id.air_name)).setText(airItemData.getString("airlineName") + "  " + ((TextView) airItem.findViewById(R.id.air_name)).getText());
                }
                if (airItemData.has("seatType")) {
                	((TextView) airItem.findViewById(R.id.air_seat_textview)).setText(airItemData.getString("seatType"));
                }
                if (airItemData.has("price")) {
                	((TextView) airItem.findViewById(R.id.air_price_textview)).setText(airItemData.getString("price"));
                }
                // Writes the same view as seatType, so when both keys are present the cabin label
                // from clazz wins.
                if (airItemData.has("clazz")) {
                	((TextView) airItem.findViewById(R.id.air_seat_textview)).setText(cabin.get(airItemData.getString("clazz")));
                }
                // The raw quantity string is shown wrapped in a fixed prefix and suffix.
                if (airItemData.has("quantity")) {
                	((TextView) airItem.findViewById(R.id.air_remain_seat_textview)).setText("(剩余" + airItemData.getString("quantity") + "张)");
                }
                if (airItemData.has("departTime")) {
                	String str = airItemData.getString("departTime");
                    SpannableStringBuilder ssb = new SpannableStringBuilder(str); 
                    // The first 5 characters are blue and bold, characters from 5 up to the last 4
                    // are grey, and the last 4 keep the default style. For a 12-character string,
                    // that is 0-4, 5-7 and 8-11. A string shorter than 9 characters is shown
                    // plain.
                    if (str.length() >= 9) {
                        ssb.setSpan(new ForegroundColorSpan(0xFF027ACF), 0, 5,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        // At the minimum length of 9 this grey span runs from 5 to 5 and is empty,
                        // so only the first 5 characters are styled.
                        ssb.setSpan(new ForegroundColorSpan(0xFF666666), 5, str.length() - 4,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        ssb.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, 5,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
                    }
                    ((TextView) airItem.findViewById(R.id.air_departtime_textview)).setText(ssb);
                }
                if (airItemData.has("departAirport")) {
                	((TextView) airItem.findViewById(R.id.air_departstation_textview)).setText(airItemData.getString("departAirport"));
                }
                if (airItemData.has("arriveTime")) {
                	String str = airItemData.getString("arriveTime");
                    SpannableStringBuilder ssb = new SpannableStringBuilder(str); 
                    // Same split as departTime, but the first 5 characters get no bold span.
                    if (str.length() >= 9) {
                        ssb.setSpan(new ForegroundColorSpan(0xFF027ACF), 0, 5,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        ssb.setSpan(new ForegroundColorSpan(0xFF666666), 5, str.length() - 4,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    ((TextView) airItem.findViewById(R.id.air_arrivetime_textview)).setText(ssb);
                }
                if (airItemData.has("arriveAirport")) {
                	((TextView) airItem.findViewById(R.id.air_arrivestation_textview)).setText(airItemData.getString("arriveAirport"));
                    
                }
                // A divider is made for every row but added only before another row; e.g. 3
                // tickets give row, divider, row, divider, row.
                View divider = new View(mContext);
                divider.setBackgroundResource(R.drawable.common_line_bitmap_write);
                airLayout.addView(airItem);
                if (i < airTickets.length() - 1) {
                    airLayout.addView(divider);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
