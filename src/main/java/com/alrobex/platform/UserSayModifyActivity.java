/*
 * Small editing screen: the passed text is loaded with the cursor at its end, and either button
 * finishes the activity and gives the caller a result.
 */
package com.alrobex.platform;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

/**
 * 修改一段文字：extra modify_content 为原文，确定时返回 RESULT_OK 与 extra question，取消时返回 RESULT_CANCELED
 */
public class UserSayModifyActivity extends Activity implements View.OnClickListener {

	private EditText mEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_user_say_modify_content);
		mEdit = (EditText) findViewById(R.id.main_user_say_modify_edit);
		String content = getIntent().getStringExtra("modify_content");
		if (content != null) {
			mEdit.setText(content);
			// Puts the cursor at the end so typing adds to the text.
			mEdit.setSelection(content.length());
		}
		findViewById(R.id.main_user_say_modify_ok).setOnClickListener(this);
		findViewById(R.id.main_user_say_modify_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.main_user_say_modify_ok) {
			Intent data = new Intent();
			// The text is trimmed, so an edit of only spaces returns an empty question, not null.
			data.putExtra("question", mEdit.getText().toString().trim());
			setResult(RESULT_OK, data);
		} else {
			// Every other click, including cancel, returns no data.
			setResult(RESULT_CANCELED);
		}
		finish();
	}
}
