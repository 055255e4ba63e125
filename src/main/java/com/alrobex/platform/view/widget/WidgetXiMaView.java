/*
 * Builds a paged list inside the plugin view. It parses the first plugin argument as a JSON array,
 * inflates one page layout per eight entries and one row per entry, then hands the pages to the
 * gallery through WidgetTvMaoView's adapter. Clicking a row passes that entry's url and title to
 * the music view singleton.
 */
package com.alrobex.platform.view.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alrobex.platform.R;
import com.alrobex.platform.data.dialogue.BaseEntity;
import com.alrobex.platform.data.dialogue.DetailEntity;
import com.alrobex.platform.view.plugin.PluginBaseView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 有声故事控件：第一个参数是故事列表 [{title, url}]，每页 8 个，点击故事在音乐窗口播放
 */
@SuppressLint("ViewConstructor")
public class WidgetXiMaView extends PluginBaseView {

	private static final int PAGE_SIZE = 8;

	public WidgetXiMaView(Context context, int nLayoutId, BaseEntity pluginData, Handler handler) {
		super(context, nLayoutId, pluginData, handler);
		List<View> pages = new ArrayList<View>();
		try {
			// Expects pluginData to be a DetailEntity whose first argument is a JSON array string.
			// A parse or field error stops the building, and pages already made are still shown.
			JSONArray stories = new JSONArray(((DetailEntity) pluginData).getPluginArgs().get(0));
			LinearLayout page = null;
			for (int i = 0; i < stories.length(); i++) {
				// A new page opens at indexes 0, 8, 16 and so on; for example, 19 stories give
				// pages of 8, 8 and 3.
				if (i % PAGE_SIZE == 0) {
					View pageView = mVI.inflate(R.layout.xmly_program_layout, null);
					page = (LinearLayout) pageView.findViewById(R.id.xmly_layout);
					pages.add(pageView);
				}
				JSONObject story = stories.getJSONObject(i);
				// Order matters: PlaySonger receives the url first, then the title. Both keys must
				// exist, or getString throws.
				final String[] song = { story.getString("url"), story.getString("title") };
				View child = mVI.inflate(R.layout.xmly_child_view, null);
				((TextView) child.findViewById(R.id.xmly_program_textview)).setText(song[1]);
				child.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						widgetMusicView.getInstance().PlaySonger(song);
					}
				});
				page.addView(child, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		((DataGallery) findViewById(R.id.xmly_gallery)).setAdapter(new WidgetTvMaoView.MyAdapter(pages));
	}
}
