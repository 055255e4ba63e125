/*
 * Lists up to five hotels from the first plugin argument, a JSON array string, adding each filled
 * item to hotel_layout with a one-pixel line between items. Each item shows a name cut to twelve
 * characters, a price, a star count, a picture, a phone number, a rating and an address. Each item
 * also carries two listeners: the expand label toggles a detail table, and tapping that table
 * sends the hotel's "action" through AlrobexHelper. The expand state lives in the tag of
 * hotel_arrow_iv, not in a field. Any exception ends the build, and items already added stay.
 */
package com.alrobex.platform.view.widget;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alrobex.platform.R;
import com.alrobex.platform.AlrobexHelper;
import com.alrobex.platform.data.dialogue.BaseEntity;
import com.alrobex.platform.data.dialogue.DetailEntity;
import com.alrobex.platform.view.plugin.PluginBaseView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WidgetHotelView extends PluginBaseView {
    /**
     * Field initializers run after super(...) returns and before the constructor body, so this
     * lookup happens once the superclass constructor has finished.
     */
    private LinearLayout layout = (LinearLayout) findViewById(R.id.hotel_layout);

    public WidgetHotelView(Context context, int nLayoutId, BaseEntity pluginData, Handler handler) {
        super(context, nLayoutId, pluginData, handler);
        try {

            //下面这些代码是用来解析jason字符串的，定义一个jason数组，将字符串和jason数组结合。并且取出相应的节点内容
            DetailEntity d = (DetailEntity) pluginData;
            // Both the cast and the parsing sit inside the general handler, so a wrong entity type
            // or bad JSON just yields no items.
            JSONArray ja = new JSONArray(d.getPluginArgs().get(0));
            int nItemNum;
            // Caps the list at five items: seven hotels give five.
            if (ja.length() >= 5) {
                nItemNum = 5;
            } else {
                nItemNum = ja.length();
            }
            for (int i = 0; i < nItemNum; i++) {
                //解析json数据并更新UI
                View view = LayoutInflater.from(context).inflate(R.layout.widget_hotel_item_layout, null);
                // name, minPrice and star are read with getString, so a missing one throws and
                // ends the build at this item. A 15-character name shows its first 12 characters
                // plus "..." in both name views.
                JSONObject jo = ja.getJSONObject(i);
                ((TextView) view.findViewById(R.id.hotel_name)).setText(jo.getString("name").length() > 12 ? jo.getString("name").subSequence(0, 12) + "..." : jo.getString("name"));
                ((TextView) view.findViewById(R.id.hotel_name_subicon)).setText(jo.getString("name").length() > 12 ? jo.getString("name").subSequence(0, 12) + "..." : jo.getString("name"));
                ((TextView) view.findViewById(R.id.hotel_money)).setText(jo.getString("minPrice"));
                // A value n from "1" to "4" removes hotel_star(n) through hotel_star4 with GONE,
                // leaving n star views counting hotel_star, and "5" leaves all five. Any other
                // value makes all five INVISIBLE, which keeps their space.
                String star = jo.getString("star");
                if ("1".equals(star)) {
                    view.findViewById(R.id.hotel_star1).setVisibility(View.GONE);
                    view.findViewById(R.id.hotel_star2).setVisibility(View.GONE);
                    view.findViewById(R.id.hotel_star3).setVisibility(View.GONE);
                    view.findViewById(R.id.hotel_star4).setVisibility(View.GONE);
                } else if ("2".equals(star)) {
                    view.findViewById(R.id.hotel_star2).setVisibility(View.GONE);
                    view.findViewById(R.id.hotel_star3).setVisibility(View.GONE);
                    view.findViewById(R.id.hotel_star4).setVisibility(View.GONE);
                } else if ("3".equals(star)) {
                    view.findViewById(R.id.hotel_star3).setVisibility(View.GONE);
                    view.findViewById(R.id.hotel_star4).setVisibility(View.GONE);
                } else if ("4".equals(star)) {
                    view.findViewById(R.id.hotel_star4).setVisibility(View.GONE);
                } else if ("5".equals(star)) {
                    // five stars: all star views stay visible
                } else {
                    view.findViewById(R.id.hotel_star1).setVisibility(View.INVISIBLE);
                    view.findViewById(R.id.hotel_star2).setVisibility(View.INVISIBLE);
                    view.findViewById(R.id.hotel_star3).setVisibility(View.INVISIBLE);
                    view.findViewById(R.id.hotel_star4).setVisibility(View.INVISIBLE);
                    view.findViewById(R.id.hotel_star).setVisibility(View.INVISIBLE);
                }
                TextView[] views = new TextView[]{(TextView) view.findViewById(R.id.hotel_zf_tv),
                        (TextView) view.findViewById(R.id.hotel_wifi_tv), (TextView) view.findViewById(R.id.hotel_p_car_tv)};
                String[] ss = new String[]{"含早餐", "有WiFi", "可停车"};

                if (jo.has("pic")) {
                    ((HandlerImageView) view.findViewById(R.id.hotel_detail_iv)).setUrlHandler(jo.getString("pic"));
                }
                // The phone view shows "--" when telphone is absent or empty.
                if (jo.has("telphone")) {
                    if (!TextUtils.isEmpty(jo.getString("telphone"))) {
                        ((TextView) view.findViewById(R.id.hotel_phone_tv)).setText(jo.getString("telphone"));
                    } else {
                        ((TextView) view.findViewById(R.id.hotel_phone_tv)).setText("--");
                    }
                } else {
                    ((TextView) view.findViewById(R.id.hotel_phone_tv)).setText("--");
                }
                if (jo.has("rating")) {
                    ((TextView) view.findViewById(R.id.hotel_rating_tv)).setText(jo.getString("rating"));
                }
                if (jo.has("address")) {
                    ((TextView) view.findViewById(R.id.hotel_address_tv)).setText(jo.getString("address"));
                }
                //展开状态
                view.findViewById(R.id.hotel_expand_tv).setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The arrow's tag holds the state. "false" means collapsed, so a tap shows
                        // the table and sets the tag to "true"; any other tag collapses the table
                        // and sets "false". The tag must not be null, since equals is called on
                        // it.
                        if (view.findViewById(R.id.hotel_arrow_iv).getTag().equals("false")) {
                            view.findViewById(R.id.hotel_detail_tb).setVisibility(View.VISIBLE);
                            view.findViewById(R.id.hotel_arrow_iv).setTag("true");
                            view.findViewById(R.id.hotel_arrow_iv).setBackgroundResource(R.drawable.hotel_arrow_up);
                        } else {
                            view.findViewById(R.id.hotel_detail_tb).setVisibility(View.GONE);
                            view.findViewById(R.id.hotel_arrow_iv).setTag("false");
                            view.findViewById(R.id.hotel_arrow_iv).setBackgroundResource(R.drawable.hotel_arrow_down);
                        }
                    }
                });

                // "action" is read at tap time; if it is missing, the JSONException is printed and
                // nothing is sent.
                view.findViewById(R.id.hotel_detail_tb).setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        try {
                            AlrobexHelper.getHelperInstance().sendQuestionByText(jo.getString("action"), true, false);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                // A separator is created for every row but added only between shown rows.
                View vline = new View(context);
                vline.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1));
                vline.setBackgroundResource(R.drawable.line_1px);
                layout.addView(view);
                // With three items, separators follow items 0 and 1, and none follows the last.
                if (i < nItemNum - 1) {
                    layout.addView(vline);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
