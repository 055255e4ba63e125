/*
 * Builds a star-sign widget that lists entries parsed from the first plugin argument and switches
 * to a detail panel for one entry. The constructor inflates one row per JSON object into
 * starItemLayout, and each row's click calls showDetail with that row's index. showDetail slides
 * the list out and the detail panel in, fills the panel from starArray, and wires a back control
 * that reverses the slide. starArray, starItemLayout and detail are shared by both, so showDetail
 * relies on the constructor having parsed starArray first.
 */
package com.alrobex.platform.view.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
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

/**
 * 星座控件界面视图
 * 
 */
@SuppressLint("ViewConstructor")
public class WidgetStarView extends PluginBaseView {

	private LinearLayout starItemLayout = null;

	private JSONArray starArray = null;

	/**
	 * Row icons, indexed by the entry's position in starArray, so JSON entry i gets drawable i.
	 */
	int[] itemImg = { R.drawable.shuiping, R.drawable.shuangyu,
			R.drawable.baiyang, R.drawable.jinniu, R.drawable.shuangzi,
			R.drawable.juxie, R.drawable.shizi, R.drawable.chunv,
			R.drawable.tianping, R.drawable.tianxie, R.drawable.sheshou,
			R.drawable.moxie };

	/**
	 * Large images for the detail panel, indexed like itemImg by the position passed to
	 * showDetail.
	 */
	int detailImg[] = { R.drawable.shuipin_02, R.drawable.shuangyu_02,
			R.drawable.baiyang_02, R.drawable.jinniu_02, R.drawable.shuangzi_02,
			R.drawable.juxie_02, R.drawable.shizi_02, R.drawable.chunv_02,
			R.drawable.tianping_02, R.drawable.tianxie_02,
			R.drawable.sheshou_02, R.drawable.moxie_02 };

	private LinearLayout detail;
	private DetailEntity detailEntity;

	/**
	 * 构造方法
	 * 
	 * @param context
	 * @param nLayoutId
	 * @param pluginData
	 */
	public WidgetStarView(Context context, int nLayoutId,
			BaseEntity pluginData, Handler handler) {
		super(context, nLayoutId, pluginData, handler);
		starItemLayout = (LinearLayout) this.findViewById(R.id.item_star);
		detail = (LinearLayout) this.findViewById(R.id.detail_star);
		detailEntity = (DetailEntity) pluginData;
		try {
			// Only the first plugin argument carries the entry list, as a JSON array string; a
			// malformed string jumps to the catch and leaves the list empty.
			starArray = new JSONArray(((DetailEntity) pluginData)
					.getPluginArgs().get(0));
			for (int i = 0; i < starArray.length(); i++) {
				// The listener below needs a final copy of the loop counter to know which entry it
				// opens.
				final int index = i;
				JSONObject jo = starArray.getJSONObject(i);
				LinearLayout item = (LinearLayout) mVI.inflate(
						R.layout.widget_star_item_layout, null);
				// Rows get a top, bottom or middle background by position; with a single entry, i
				// == 0 is checked first, so it gets the top background.
				if (i == 0)
					item.setBackgroundResource(R.drawable.star_item_top_bg);
				else if (i == starArray.length() - 1)
					item.setBackgroundResource(R.drawable.star_item_bottom_bg);
				else
					item.setBackgroundResource(R.drawable.star_item_bg);
				ImageView imageView = (ImageView) item
						.findViewById(R.id.star_imageView);
				imageView.setBackgroundResource(itemImg[i]);
				if (jo.has("starName")) {
					String tx = jo.getString("starName");
					// Names over 11 characters are cut to their first 10 plus "...", so a
					// 12-character name shows as 10 characters and the ellipsis.
					if (tx.length() > 11)
						tx = tx.substring(0, 10) + "...";
					((TextView) item.findViewById(R.id.starName_textView))
							.setText(tx);
				}
				if (jo.has("date"))
					((TextView) item.findViewById(R.id.starDate_textView))
							.setText(jo.getString("date"));
				item.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						showDetail(index);
					}
				});
				starItemLayout.addView(item);

				// A divider goes only between rows, so n entries add n - 1 dividers.
				if (i < starArray.length() - 1) {
					View line = new View(context);
					line.setBackgroundResource(R.drawable.line_bg);
					starItemLayout.addView(line);
				}
			}
			// The list starts hidden. With exactly one plugin argument it is shown. With two or
			// more, a non-empty second argument is parsed as an entry index and opens that entry's
			// detail directly.
			starItemLayout.setVisibility(View.GONE);
			if (detailEntity.getPluginArgs().size() > 0
					&& detailEntity.getPluginArgs().size() <= 1)
				starItemLayout.setVisibility(View.VISIBLE);
			else if (detailEntity.getPluginArgs().size() >= 2) {
				if (!detailEntity.getPluginArgs().get(1).equals(""))
					showDetail(Integer.parseInt(detailEntity.getPluginArgs()
							.get(1)));
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 打开wap站地址
	 * 
	 */
	public void openBrowser(String url) {
		Uri uri = Uri.parse(url);
		Intent it = new Intent(Intent.ACTION_VIEW, uri);
		if (mContext != null) {
			mContext.startActivity(it);
		}
	}

	/**
	 * Slides detail in from the right edge and starItemLayout out to the left over 500 ms each,
	 * then fills the panel from entry position of starArray; position must be a valid index into
	 * both starArray and detailImg.
	 */
	public void showDetail(final int position) {
		Animation inAnim = new TranslateAnimation(getWidth(), 0, 0, 0);
		inAnim.setInterpolator(mContext,
				android.R.anim.accelerate_interpolator);
		inAnim.setDuration(500);
		detail.setAnimation(inAnim);
		detail.startLayoutAnimation();
		Animation inAnim1 = new TranslateAnimation(0, -getWidth(), 0, 0);
		inAnim1.setInterpolator(mContext,
				android.R.anim.accelerate_interpolator);
		inAnim1.setDuration(500);
		starItemLayout.setAnimation(inAnim1);
		starItemLayout.startLayoutAnimation();
		// The visibility swap is what hides the list and shows the panel; the animations only move
		// them while it happens.
		starItemLayout.setVisibility(View.GONE);
		detail.setVisibility(View.VISIBLE);
		ImageView imageView = (ImageView) detail
				.findViewById(R.id.star_detail_imageView);
		imageView.setBackgroundResource(detailImg[position]);
		try {
			final JSONObject jo = starArray.getJSONObject(position);
			if (jo.has("starName"))
				((TextView) detail
						.findViewById(R.id.starName_detail_textView))
						.setText(jo.getString("starName"));
			if (jo.has("date"))
				((TextView) detail
						.findViewById(R.id.starDate_detail_textView))
						.setText(jo.getString("date"));
			if (jo.has("detail"))
				((TextView) detail.findViewById(R.id.starDetail_textView))
						.setText(jo.getString("detail"));

			ImageView more = (ImageView) detail
					.findViewById(R.id.star_detail_more_imageView);
			// Each call replaces this listener, so the button acts on the most recently shown
			// entry and opens its "url" through the shared helper; an entry without "url" makes
			// the button do nothing.
			more.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (jo.has("url")) {
						try {
							AlrobexHelper.getHelperInstance()
									.getExternalCall()
									.callBrowser(jo.getString("url"));
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}

					}

				}
			});
			ImageView starItem = (ImageView) detail
					.findViewById(R.id.star_click);
			// The back control mirrors the opening slide, with the list coming in from the left
			// and the detail panel leaving to the right, then restores the list's visibility.
			starItem.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Animation inAnim = new TranslateAnimation(-getWidth(), 0, 0,
							0);
					inAnim.setInterpolator(mContext,
							android.R.anim.accelerate_interpolator);
					inAnim.setDuration(500);
					starItemLayout.setAnimation(inAnim);
					starItemLayout.startLayoutAnimation();
					Animation inAnim1 = new TranslateAnimation(0, getWidth(), 0,
							0);
					inAnim1.setInterpolator(mContext,
							android.R.anim.accelerate_interpolator);
					inAnim1.setDuration(500);
					detail.setAnimation(inAnim1);
					detail.startLayoutAnimation();
					starItemLayout.setVisibility(View.VISIBLE);
					detail.setVisibility(View.GONE);
				}
			});

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
