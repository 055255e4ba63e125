/*
 * Intro screen. A Gallery shows the drawables in PAGES through an inline adapter, and the enter
 * button opens the main screen and finishes this one so Back does not return here.
 */
package com.alrobex.platform;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

/**
 * 首次启动的介绍页：可滑动的介绍图片，按钮进入主界面
 */
public class WelcomeActivity extends Activity {

	private static final int[] PAGES = { R.drawable.welcome1, R.drawable.welcome2, R.drawable.welcome3, R.drawable.welcome4 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome_layout);
		Gallery gallery = (Gallery) findViewById(R.id.welcome_gaalery);
		gallery.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return PAGES.length;
			}

			@Override
			public Object getItem(int position) {
				// The item is the page's drawable resource id.
				return PAGES[position];
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A recycled view is reused when one is given and inflated only otherwise, so each
				// call has to set the image again.
				ImageView page = (ImageView) (convertView != null ? convertView
						: LayoutInflater.from(WelcomeActivity.this).inflate(R.layout.welcome_item_layout, parent, false));
				page.setImageResource(PAGES[position]);
				return page;
			}
		});
		findViewById(R.id.exper_imageview).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(WelcomeActivity.this, UI2Activity.class);
				// CLEAR_TOP removes any activities above an existing main screen in the task.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		});
	}
}
