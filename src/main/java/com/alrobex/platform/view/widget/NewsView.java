/*
 * Builds a list of news rows from a JSON array string given as the first plugin argument. The
 * constructor parses it into mNewsData and calls addItemView. That method inflates one row per
 * item, with its title, an optional image loaded through WebImageView, and a click listener.
 * mNewsData is kept in the field because each listener reads its item back by the index stored in
 * the row's tag and opens that item's link in the browser.
 */
package com.alrobex.platform.view.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alrobex.platform.R;
import com.alrobex.platform.AlrobexHelper;
import com.alrobex.platform.data.dialogue.DetailEntity;
import com.alrobex.platform.view.plugin.PluginBaseView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * NewsView.
 * 
 */
@SuppressLint("ViewConstructor")
public class NewsView extends PluginBaseView {
    private JSONArray mNewsData = null;
    private DetailEntity mDetail;
    private LinearLayout mSubLayout;

    /**
     * default constructor.
     * 
     * @param context
     *            Context
     * @param nLayoutId
     *            int
     * @param pluginData
     *            DetailEntity
     * @param handler
     *            Handler
     */
    public NewsView(final Context context, final int nLayoutId,
            final DetailEntity pluginData, final Handler handler) {
        super(context, nLayoutId, pluginData, handler);
        mDetail = pluginData;
        try {
            final String params = mDetail.getPluginArgs().get(0);
            // Looked up before parsing, so it is set even when the argument is blank and no rows
            // are added.
            mSubLayout = (LinearLayout) findViewById(R.id.news_items_layout);
            if (params != null && params.trim().length() > 0) {
                mNewsData = new JSONArray(params);
                // showNum caps the rows shown; e.g. 10 items with showNum 3 add rows 0 to 2.
                addItemView(0, mDetail.getShowNum());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * addItemView.
     * 
     * @param nStart
     *            int
     * @param nEnd
     *            int
     */
    private void addItemView(final int nStart, final int nEnd) {
        try {                        
            // Stops at whichever of nEnd and the array length comes first; a JSONException, such
            // as an item without a title, ends the loop and keeps the rows already added.
            for (int i = nStart; (i < nEnd) && (i < mNewsData.length()); i++) {
                final JSONObject newsItem = mNewsData.getJSONObject(i);
                LinearLayout itemView = (LinearLayout) mVI.inflate(
                        R.layout.plugin_news_item, null);
                if (newsItem.has("img")) {
                    final String strNewsIconURL = newsItem.getString("img");
                    if (strNewsIconURL != null && strNewsIconURL.trim().length() > 0) {
                        // 加载标题图片
                        WebImageView newsIcon = (WebImageView) itemView.findViewById(R.id.newsIcon);
                        newsIcon.setUrlImage(strNewsIconURL);
                    }
                }
                TextView contentView = (TextView) itemView.findViewById(R.id.newsBrowser);
                contentView.setText(newsItem.getString("title"));
                // The index tag lets the listener find this row's item in mNewsData.
                itemView.setTag(i);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                        	int nIndex = Integer.parseInt(v.getTag().toString());
                        	JSONObject newsItem = mNewsData.getJSONObject(nIndex);
                            // An item without a link throws a JSONException here, which is
                            // printed, and nothing is opened.
                            AlrobexHelper.getHelperInstance().getExternalCall()
                                    .callBrowser(newsItem.getString("link"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (Exception e) {                            
                            e.printStackTrace();
                        }
                    }
                });
                // 如果是最后一条，不显示分割线
                if (i == (nEnd - 1) || i == (mNewsData.length() - 1)) {
                	((ImageView) itemView.findViewById(R.id.plugin_news_divider_line)).setVisibility(View.INVISIBLE);
                }
                // The row whose divider was hidden is the last one shown; e.g. 5 items with nEnd 3
                // hide it on row 2, while 2 items with nEnd 3 hide it on row 1.
                mSubLayout.addView(itemView);
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }
}
