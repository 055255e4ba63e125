/*
 * Lists up to five shop entries in shop_layout from the first plugin argument, a JSON array
 * string, with a line view after each entry. The second argument, when present and not blank, is a
 * web address that the look-more button opens in the browser; otherwise the button gets no
 * listener. Each entry shows an image, a name, review and site counts and a price range, and
 * tapping it sends its "action" through AlrobexHelper. convertpxTodip converts pixels to
 * density-independent units with rounding.
 */
package com.alrobex.platform.view.widget;

import android.annotation.SuppressLint;
import android.content.Context;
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

@SuppressLint("ViewConstructor")
public class WidgetShopView extends PluginBaseView {
    /**
     * Stays "" unless a second plugin argument exists; the look-more listener reads it at tap
     * time.
     */
    String URL = "";
    /**
     * Holds the parsed array after construction, and stays null when the first argument is null or
     * fails to parse.
     */
    JSONArray ja = null;
    /**
     * Runs after super(...) returns and before the constructor body.
     */
    private LinearLayout lv = (LinearLayout) findViewById(R.id.shop_layout);

    public WidgetShopView(final Context context, int layoutId, BaseEntity pluginData, Handler handler) {
        super(context, layoutId, pluginData, handler);
        DetailEntity d = (DetailEntity) pluginData;

        final Button shopMore = (Button) findViewById(R.id.shop_look_more_btn);

        if (d.getPluginArgs().size() >= 2) {
            URL = d.getPluginArgs().get(1);
        }
        if (URL.trim().length() > 0) {
            shopMore.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        //直接跳网页
                        AlrobexHelper.getHelperInstance().getExternalCall().callBrowser(URL);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        // Needs at least one plugin argument, since this read sits outside the try.
        Object o = d.getPluginArgs().get(0);
        try {
            if (o != null) {
                ja = new JSONArray(d.getPluginArgs().get(0));
                // At most five entries are shown.
                for (int i = 0; i < (ja.length() >= 5 ? 5 : ja.length()); i++) {
                    final JSONObject jo = ja.getJSONObject(i);
                    final View shop = mVI.inflate(R.layout.widget_shop_item_layout, null);
                    if (jo.has("imageUrl")) {
                        WebImageView wb = (WebImageView) shop.findViewById(R.id.shop_imgview);
                        if (jo.getString("imageUrl").length() >= 0) {
                            wb.setUrlImage(jo.getString("imageUrl"));
                        }
                    }

                    if (jo.has("name")) {
                        ((TextView) shop.findViewById(R.id.shopname_textview)).setText(jo.getString("name"));
                    }
                    if (jo.has("reviewCount")) {
                        ((TextView) shop.findViewById(R.id.comment_textview)).setText("评论共：" + jo.getString("reviewCount") + "条");
                    }
                    if (jo.has("siteCount")) {
                        ((TextView) shop.findViewById(R.id.shops_textview)).setText("商家共：" + jo.getString("siteCount") + "家");
                    }
                    // An empty maxPrice or minPrice shows "--", while a missing key leaves the
                    // layout's own text.
                    if (jo.has("maxPrice")) {
                        String s = "";
                        if (jo.getString("maxPrice").equals("")) {
                            s = "--";
                        } else {
                            s = jo.getString("maxPrice");
                        }
                        ((TextView) shop.findViewById(R.id.hprice_textview)).setText(s);

                    }
                    if (jo.has("minPrice")) {
                        String s = "";
                        if (jo.getString("minPrice").equals("")) {
                            s = "--";
                        } else {
                            s = jo.getString("minPrice");
                        }
                        ((TextView) shop.findViewById(R.id.lprice_textview)).setText(s);
                    }
                    shop.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                // "action" is read at tap time; if it is missing, the exception is
                                // printed and nothing is sent.
                                AlrobexHelper.getHelperInstance().sendQuestionByText(jo.getString("action"), true, false);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                    lv.addView(shop);

                    View v = new View(context);
                    v.setBackgroundResource(R.drawable.bitmap_line_1px);
                    // A line follows every entry, including the last.
                    lv.addView(v);

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Divides by the screen density and rounds half away from zero. 45 px at density 2.0 gives
     * 22.5 + 0.5 = 23, and -45 px gives -23.
     */
    public static int convertpxTodip(Context context, int px) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (px / scale + (px >= 0 ? 0.5f : -0.5f));
    }
}
