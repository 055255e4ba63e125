/*
 * Shows a titled list of help questions handed in by the caller and lets the user pick one.
 * onCreate reads the "contents" string array and the "title" from the launching intent's extras.
 * The inner adapter renders each string from that shared array as a user-speech bubble. Tapping a
 * row returns the question text as the "question" extra with RESULT_OK, while the return image and
 * the back key close without a result. Every close plays the same left-in, right-out slide.
 */
package com.alrobex.platform;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alrobex.platform.data.dialogue.BaseEntity;
import com.alrobex.platform.data.dialogue.TextEntity;
import com.alrobex.platform.view.plugin.TextContentView;

public class HelpItemActivity extends Activity
{
	private ListView mList;

	private TextView mTitle;
	private HelpDetailAdapter mAdapter;
	/**
	 * Question strings from the "contents" extra; the adapter reads this array directly, so it
	 * must be filled before the adapter is attached.
	 */
	private String[] mItems;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_show_content_layout);
		mList = (ListView) findViewById(R.id.help_show_detail_list);
		// getExtras returns null when the starting intent carries no extras, so callers must
		// always supply "contents" and "title".
		Bundle bundle = this.getIntent().getExtras();
		mItems = bundle.getStringArray("contents");
		String strTitle = bundle.getString("title");
		mAdapter = new HelpDetailAdapter();
		mList.setAdapter(mAdapter);
		mTitle = (TextView) findViewById(R.id.help_detail_title);
		mTitle.setText(strTitle);
		ImageView returnImage = (ImageView) findViewById(R.id.help_detail_view_return);
		returnImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.input_left_anim, R.anim.output_right_anim);
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handle = true;
		// Handling the back key here makes back close with the same animation as the return image.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.input_left_anim, R.anim.output_right_anim);
		} else {
			// Other keys get the default handling, and its return value tells the system whether
			// the event was consumed.
			handle = super.onKeyDown(keyCode, event);
		}
		return handle;
	}

	/**
	 * Count, items and ids map one-to-one onto mItems positions, so position 2 yields mItems[2]
	 * and id 2.
	 */
	private class HelpDetailAdapter extends BaseAdapter
	{

		@Override
		public int getCount()
		{
			return mItems.length;
		}

		@Override
		public Object getItem(int position)
		{
			return mItems[position];
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Final so the click listener below can capture this row's question string.
			final String strQuestion = mItems[position];
			TextEntity textItem = new TextEntity(strQuestion);
			textItem.setEntityType(BaseEntity.USERSPEAKCONTENT);
			// A fresh view is built on every call and convertView is not reused, so each row keeps
			// its own listener and text.
			TextContentView itemView = new TextContentView(HelpItemActivity.this, R.layout.main_user_say_layout, textItem, null);
			
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putString("question", strQuestion);
					Intent intent = new Intent();
					intent.putExtras(bundle);
					// The result reaches only an activity that started this one for a result; any
					// other caller gets nothing back.
					setResult(RESULT_OK, intent);
					finish();
					overridePendingTransition(R.anim.input_left_anim, R.anim.output_right_anim);
				}
			});
			return itemView;
		}
	}
}
