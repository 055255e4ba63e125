/*
 * Fills menu_list with one item for each entry of the JSON array in the first plugin argument,
 * with no limit on the count, and puts a line view between items. Each item shows the title, the
 * first 22 characters of "steps" and a picture. When "dishPageUrl" is present, tapping the item's
 * table opens that address through the external "browser" command. Any exception stops the build,
 * and items already added stay.
 */
package com.alrobex.platform.view.widget;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.alrobex.platform.R;
import com.alrobex.platform.AlrobexHelper;
import com.alrobex.platform.data.dialogue.BaseEntity;
import com.alrobex.platform.data.dialogue.DetailEntity;
import com.alrobex.platform.view.plugin.PluginBaseView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WidgetMenuView extends PluginBaseView {
    public WidgetMenuView(Context context, int nLayoutId, BaseEntity pluginData, Handler handler) {
        super(context, nLayoutId, pluginData, handler);
        LinearLayout list = (LinearLayout) findViewById(R.id.menu_list);
        // This cast runs before the try, so a pluginData that is not a DetailEntity throws out of
        // the constructor.
        DetailEntity d = (DetailEntity) pluginData;
        try {
            JSONArray ja = new JSONArray(d.getPluginArgs().get(0));
            for (int i = 0; i < ja.length(); i++) {
                LinearLayout layout = (LinearLayout) mVI.inflate(R.layout.widget_menu_item_layout, null);
                TableLayout t = (TableLayout) layout.findViewById(R.id.menu_click);
                final JSONObject jo = ja.getJSONObject(i);
                if (jo.has("title")) {
                    String caipu = jo.getString("title");
                    TextView v = (TextView) layout.findViewById(R.id.menu_name);
                    v.setText(caipu);
                }
                if (jo.has("steps")) {


                    String method = jo.getString("steps");
                    TextView v = (TextView) layout.findViewById(R.id.menu_method);
                    // Cut without an ellipsis: a 30-character text shows only its first 22
                    // characters.
                    v.setText(method.length() > 22 ? method.subSequence(0, 22) : method);
                }
                if (jo.has("dishPageUrl")) {

                    // Only items with dishPageUrl get a click listener, and the address is read
                    // again at tap time.
                    t.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                String dishPageUrl = jo.getString("dishPageUrl");
                                List<String> callArg = new ArrayList<String>();
                                callArg.add(dishPageUrl);
                                AlrobexHelper.getHelperInstance().getExternalCall().parseCallCommand("browser", callArg);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
                if (jo.has("picUrl")) {
                    WebImageView image1 = (WebImageView) layout.findViewById(R.id.menu_pic);
                    image1.setUrlImage(jo.getString("picUrl"));
                }
                list.addView(layout);
                View j = new View(context);
                j.setBackgroundResource(R.drawable.line_bg);
                // The separator j is created on every pass but added only between items, so n
                // items get n - 1 lines.
                if (i < ja.length() - 1) {
                    list.addView(j);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
