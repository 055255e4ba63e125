/*
 * Stand-in for the iFlytek cloud speech SDK, which can't be had here: only the members the app
 * calls, doing their plain local part (no cloud recognition or synthesis).
 */
package com.iflytek.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.iflytek.speech.RecognizerResult;

import java.util.ArrayList;

/**
 * The recognition dialog: what was said is typed into its text field; OK hands it to the
 * listener as one last result, ends the session and closes the dialog.
 */
public class RecognizerDialog extends Dialog {
	private RecognizerDialogListener listener;
	private final EditText said;

	public RecognizerDialog(Context context, String initParams) {
		super(context);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		said = new EditText(context);
		said.setHint("请说话");
		Button ok = new Button(context);
		ok.setText("说完了");
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ArrayList<RecognizerResult> results = new ArrayList<RecognizerResult>();
				results.add(new RecognizerResult(said.getText().toString()));
				if (listener != null) {
					listener.onResults(results, true);
					listener.onEnd(null);
				}
				dismiss();
			}
		});
		layout.addView(said);
		layout.addView(ok);
		setContentView(layout);
	}

	public void setEngine(String engine, String params, String grammar) {
	}

	public void setListener(RecognizerDialogListener listener) {
		this.listener = listener;
	}
}
