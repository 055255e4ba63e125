/*
 * Shows TV listings as pages in a DataGallery, splitting each channel's programs into pages of at
 * most eight, with arrow images to step between pages. The constructor builds every page view up
 * front into tvItem and a parallel list of ChannelTV headers. The selection listener uses the same
 * index into both lists to update the channel, date and weekday labels and the arrows. onClick
 * moves the selection by one page and plays a slide animation on the target page first, and
 * MyAdapter hands the gallery the prebuilt views.
 */
package com.alrobex.platform.view.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alrobex.platform.R;
import com.alrobex.platform.data.dialogue.BaseEntity;
import com.alrobex.platform.data.dialogue.DetailEntity;
import com.alrobex.platform.view.plugin.PluginBaseView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 电视猫控件界面视图
 * 
 */
@SuppressLint("ViewConstructor")
public class WidgetTvMaoView extends PluginBaseView implements View.OnClickListener {

	/**
	 * Field initializers run after super(...) returns, so these lookups find views only if the
	 * base constructor has already set up the layout.
	 */
	TextView channelText = (TextView) this.findViewById(R.id.channel_textview);
	TextView dateText = (TextView) this.findViewById(R.id.channel_date_textview);
	TextView weekdayText = (TextView) this.findViewById(R.id.channel_weekday_textview);
	ImageView left = (ImageView) this.findViewById(R.id.left_imageview);
	ImageView right = (ImageView) this.findViewById(R.id.right_imageview);

	/**
	 * 构造方法
	 * 
	 * @param context
	 * @param nLayoutId
	 * @param pluginData
	 */
	public WidgetTvMaoView(Context context, int nLayoutId, BaseEntity pluginData, Handler handler) {
		super(context, nLayoutId, pluginData, handler);
		left.setOnClickListener(this);
		right.setOnClickListener(this);
		String jsonStr = ((DetailEntity) pluginData).getPluginArgs().get(0);
		gallery = (DataGallery) this.findViewById(R.id.tvmao_gallery);
		channelText.setSelected(true);
		List<ChannelTV> channelName = new ArrayList<ChannelTV>();
		tvItem = new ArrayList<View>();
		try {
			JSONArray ja = new JSONArray(jsonStr);
			for (int i = 0; i < ja.length(); i++) {
				JSONObject jo = ja.getJSONObject(i);
				JSONArray jsonArray = jo.getJSONArray("programs");
				// Programs are paged by eight: 19 programs give again = 2 full pages (indices 0-7
				// and 8-15) and more = 3 for a last page.
				int again = jsonArray.length() / 8;
				int more = jsonArray.length() % 8;
				for (int j = 0; j < again; j++) {
					LinearLayout channelView = (LinearLayout) mVI.inflate(R.layout.tvmao_program_layout, null);
					LinearLayout channel = (LinearLayout) channelView.findViewById(R.id.channel_layout);
					for (int k = 0; k < 8; k++) {
						// j * 8 + k walks the full pages in order, so page 1, slot 3 reads program
						// 11.
						JSONObject jsonObject = jsonArray.getJSONObject(j * 8 + k);
						LinearLayout childTV = (LinearLayout) mVI.inflate(R.layout.widget_tvmao_child_view, null);
						((TextView) childTV.findViewById(R.id.tvmao_time_textview)).setText(jsonObject.getString("playtime"));
						TextView view = (TextView) childTV.findViewById(R.id.tvmao_program_textview);
						Log.i("节目>>>>>>", jsonObject.getString("program"));
						try {
							// The program text is encoded to UTF-8 bytes and decoded back before
							// display.
							view.setText(new String(jsonObject.getString("program").getBytes("UTF-8"), "UTF-8"));
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						channel.addView(childTV, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
					}
					tvItem.add(channelView);

					Log.i("频道>>>>>>", jo.getString("channel"));
					// Adding one header per page, even when several pages belong to the same
					// channel, keeps channelName index-aligned with tvItem for onItemSelected.
					ChannelTV ct = new ChannelTV(jo.getString("channel"), jo.getString("date"), jo.getString("weekday"));
					channelName.add(ct);
				}
				if (more > 0) {
					LinearLayout channelView = (LinearLayout) mVI.inflate(R.layout.tvmao_program_layout, null);
					LinearLayout channel = (LinearLayout) channelView.findViewById(R.id.channel_layout);
					channelView.setFocusable(true);

					// 触摸模式下是否可获得焦点，本例中需要在触摸模式下能够获得焦点
					channelView.setFocusableInTouchMode(true);

					// 请求该view获得焦点
					// 调用一次请求获得焦点的方法，方法成功则返回true,一个view只调用一次，所以放到最外面了
					channelView.requestFocus();
					for (int j = 0; j < more; j++) {
						// length - more + j reads the tail: with 19 programs and more = 3 it reads
						// programs 16, 17 and 18.
						JSONObject jsonObject = jsonArray.getJSONObject(jsonArray.length() - more + j);
						LinearLayout childTV = (LinearLayout) mVI.inflate(R.layout.widget_tvmao_child_view, null);
						((TextView) childTV.findViewById(R.id.tvmao_time_textview)).setText(jsonObject.getString("playtime"));
						TextView view = (TextView) childTV.findViewById(R.id.tvmao_program_textview);
						view.setText(jsonObject.getString("program"));
						channel.addView(childTV, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
					}
					tvItem.add(channelView);
					ChannelTV ct = new ChannelTV(jo.getString("channel"), jo.getString("date"), jo.getString("weekday"));
					channelName.add(ct);
				}
			}
		} catch (JSONException e) {
			// A JSON error ends parsing early but keeps the pages built so far, and the gallery
			// below is still set up with them.
			e.printStackTrace();
		}
		adapter = new MyAdapter(tvItem);
		gallery.setAdapter(adapter);
		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				ChannelTV ct = channelName.get(position);
				channelText.setText(ct.getName());
				dateText.setText(ct.getDate());
				weekdayText.setText(ct.getWeekday());
				// On the last page the right arrow is hidden and the left arrow is shown if a
				// previous page exists. On the first page the left arrow is hidden and the right
				// arrow shown, and a middle page shows both. With one page, this first branch
				// hides right and leaves left unchanged.
				if (position == tvItem.size() - 1) {
					right.setVisibility(View.GONE);
					if (position > 0) {
						left.setVisibility(View.VISIBLE);
					}
				} else if (position == 0) {
					left.setVisibility(View.GONE);
					right.setVisibility(View.VISIBLE);
				} else {
					left.setVisibility(View.VISIBLE);
					right.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}

		});
		// Sets the arrows before any selection callback: a single page hides both, and when the
		// gallery starts at page 0 only the left arrow is hidden.
		if (tvItem.size() == 1) {
			left.setVisibility(View.GONE);
			right.setVisibility(View.GONE);
		} else if (gallery.getSelectedItemPosition() == 0) {
			left.setVisibility(View.GONE);
		}
	}

	DataGallery gallery;
	List<View> tvItem;
	MyAdapter adapter;

	/**
	 * Adapter over prebuilt page views: getView ignores convertView and returns the stored view
	 * for the position, and getItem and getItemId both return the position itself.
	 */
	static class MyAdapter extends BaseAdapter {
		List<View> list;

		public MyAdapter(List<View> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return list.get(position);
		}

	}

	@Override
	public void onClick(View v) {
		// The bounds checks keep the selection within 0..tvItem.size() - 1. Going back plays
		// input_right_anim on the target page and going forward plays input_left_anim, and the
		// false argument to setSelection turns off the gallery's own animation.
		int position = gallery.getSelectedItemPosition();
		if (v.getId() == R.id.left_imageview) {
			if (position > 0) {
				setRightAnima(position - 1);
				gallery.setSelection(position - 1, false);
			}
		} else if (v.getId() == R.id.right_imageview) {
			if (position < tvItem.size() - 1) {
				setLeftAnima(position + 1);
				gallery.setSelection(position + 1, false);
			}
		}
	}

	// 设置leftView的动画
	private void setLeftAnima(int p) {
		// Animates the page at p itself; onClick calls this just before selecting p.
		View v = tvItem.get(p);
		v.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.input_left_anim));
	}

	// 设置rightView的动画
	private void setRightAnima(int p) {
		View v = tvItem.get(p);
		v.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.input_right_anim));
	}
}
