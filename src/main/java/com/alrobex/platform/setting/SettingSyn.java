/*
 * Shows a screen for choosing the speech synthesis engine from three check boxes that behave as a
 * single choice. ini reads the stored "synth_engine" value and checks the matching box. From then
 * on, each box's checked listener unchecks the others through showOrGone, writes the box's tag
 * back to "synth_engine" and sets currValue from synMap. On the back key or the return image,
 * result puts currValue into a "result" extra with RESULT_OK, and the screen finishes with a slide
 * animation.
 */
package com.alrobex.platform.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;

import com.alrobex.platform.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 语音合成设置界面
 */
public class SettingSyn extends SharedControl implements Unify, OnClickListener {
	ImageView back;
	CheckBox synAlrobex, synFly, synNo;
	/**
	 * The three boxes in a fixed order, which showOrGone walks to clear every box except the
	 * chosen one.
	 */
	List<CheckBox> viewS = new ArrayList<CheckBox>();
	
	/**
	 * The synMap lookup of the engine tag that was last loaded or checked; result returns it to
	 * the caller.
	 */
	private String currValue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.voice_syn);
		synAlrobex = (CheckBox) findViewById(R.id.syn_alrobex);
		synFly = (CheckBox) findViewById(R.id.syn_fly);
		synNo = (CheckBox) findViewById(R.id.syn_no);
		back = (ImageView) findViewById(R.id.syn_return);
		viewS.add(synAlrobex);
		viewS.add(synFly);
		viewS.add(synNo);
		synAlrobex.setOnClickListener(this);
		synFly.setOnClickListener(this);
		synNo.setOnClickListener(this);

		// ini runs before the checked-change listeners are attached, so checking the stored box at
		// start does not go through a listener or rewrite "synth_engine".
		ini();
		synAlrobex.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton btn, boolean isCheck) {
				// Only the check event acts. The uncheck events that showOrGone causes on the
				// other boxes are ignored, so only the newly checked box's tag is stored.
				if (isCheck) {
					showOrGone(btn.getId());
					// The box's view tag is the stored engine value; it must be set on each box,
					// or toString here throws.
					String value = btn.getTag().toString();
					setting.setKeyValue("synth_engine",value);
					currValue = synMap.get(value);
				}
			}
		});
		synFly.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton btn, boolean isCheck) {
				if (isCheck) {
					showOrGone(btn.getId());
					String value = btn.getTag().toString();
					setting.setKeyValue("synth_engine",value);
					currValue = synMap.get(value);
				}
			}
		});

		synNo.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton btn, boolean isCheck) {
				if (isCheck) {
					showOrGone(btn.getId());
					String value = btn.getTag().toString();
					setting.setKeyValue("synth_engine",value);
					currValue = synMap.get(value);
				}

			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// result must run before finish so the result is already set when the screen closes.
			result();
			this.finish();
			overridePendingTransition(R.anim.input_left_anim,
					R.anim.output_right_anim);
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void result(){
		Intent in = new Intent(this, Settings.class);
		in.putExtra("result", currValue);
		this.setResult(Activity.RESULT_OK, in);
	}
	
	@Override
	public void recogclick(View v) {
		int id = v.getId();
		// Each id ending in _t selects the box of the same name, but only if that box is not
		// already checked.
		if (id == R.id.syn_alrobex_t) {
			if (!synAlrobex.isChecked()) {
				synAlrobex.setChecked(true);
				showOrGone(R.id.syn_alrobex);
			}
		} else if (id == R.id.syn_fly_t) {
			if (!synFly.isChecked()) {
				synFly.setChecked(true);
				showOrGone(R.id.syn_fly);
			}
		} else if (id == R.id.syn_no_t) {
			if (!synNo.isChecked()) {
				synNo.setChecked(true);
				showOrGone(R.id.syn_no);
			}
		} else if (id == R.id.syn_return) {
			result();
			this.finish();
			overridePendingTransition(R.anim.input_left_anim,
					R.anim.output_right_anim);
		}
	}

	@Override
	public void showOrGone(int id) {
		// For example, with the id of synFly, synAlrobex and synNo are set false and synFly is
		// left as it is.
		for (int i = 0; i < viewS.size(); i++) {
			if (viewS.get(i).getId() != id)
				viewS.get(i).setChecked(false);
		}
	}

	@Override
	public void ini() {
		// Falls back to alrobex when nothing is stored. A stored jths is rewritten to alrobex, and any
		// other unknown value leaves every box unchecked.
		String value = setting.getKeyValueString("synth_engine", "alrobex");
		// currValue is first taken from the raw stored value; the jths branch below replaces it
		// with the alrobex entry.
		currValue = synMap.get(value);
		if (value.equals("alrobex")) {
			synAlrobex.setChecked(true);
		} else if (value.equals("kdxf")) {
			synFly.setChecked(true);
		} else if (value.equals("jths")){
			setting.setKeyValue("synth_engine", "alrobex");
			currValue = synMap.get("alrobex");
			synAlrobex.setChecked(true);
		} else if (value.equals("none")) {
			synNo.setChecked(true);
		}
	}

	@Override
	public void onClick(View view) {
		CheckBox v = (CheckBox)view;
		// A CheckBox has already toggled itself when onClick runs, so tapping the checked box
		// unchecks it. Re-checking it here keeps one box selected, and the listener then stores
		// the same tag again.
		if (!v.isChecked()){
			v.setChecked(true);
		}
		showOrGone(view.getId());
	}

}
