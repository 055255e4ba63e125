/*
 * Shows a screen for choosing the synthesis voice, with a layout picked by the stored
 * "synth_engine": "kdxf" shows five tone boxes, and any other value shows female and male boxes.
 * The bound group goes into viewS and behaves as a single choice. A checked listener clears the
 * rest through showOrGone, writes the box's tag to "voice_library" and sets currValue from voice.
 * ini checks the box that matches the stored "voice_library" for the current engine. On the back
 * key or a return id, result re-reads "voice_library" and returns its voice lookup as "result"
 * with RESULT_OK.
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
 * 语音合成音色选择
 */
public class SettingTone extends SharedControl implements Unify,
		OnClickListener {
	/**
	 * Only one of the two groups is bound in a given onCreate; the fields of the other group stay
	 * null.
	 */
	CheckBox male, female;
	CheckBox putong, yueyu, taiwan, sichuan, dongbei;

	ImageView back;
	/**
	 * Holds whichever group the chosen layout created, so showOrGone and onClick work the same way
	 * for both layouts.
	 */
	List<CheckBox> viewS = new ArrayList<CheckBox>();

	/**
	 * result overwrites this from storage before returning it, so the listener assignments do not
	 * decide what goes back to the caller.
	 */
	String currValue;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The engine is read here with an empty default, and ini reads it again. Both reads must
		// agree on "kdxf" so that ini touches only the fields bound here.
		String engine = setting.getKeyValueString("synth_engine", "");
		if (engine.equals("kdxf")) {
			setContentView(R.layout.voice_tone_fly);
			viewS.clear();
			putong = (CheckBox) findViewById(R.id.tone_putong);
			yueyu = (CheckBox) findViewById(R.id.tone_yueyu);
			taiwan = (CheckBox) findViewById(R.id.tone_taiwan);
			sichuan = (CheckBox) findViewById(R.id.tone_sichuan);
			dongbei = (CheckBox) findViewById(R.id.tone_dongbei);
			back = (ImageView) findViewById(R.id.tone_return);

			viewS.add(putong);
			viewS.add(yueyu);
			viewS.add(taiwan);
			viewS.add(sichuan);
			viewS.add(dongbei);
			putong.setOnClickListener(this);
			yueyu.setOnClickListener(this);
			taiwan.setOnClickListener(this);
			sichuan.setOnClickListener(this);
			dongbei.setOnClickListener(this);

			putong.setOnCheckedChangeListener(new OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton btn, boolean isCheck) {
					if (isCheck) {
						showOrGone(btn.getId());
						// The tag becomes the stored "voice_library" value. ini compares against
						// vixy, vixm, vixl, vixr and vixyun, so a stored choice shows as checked
						// again only if the tag matches one of these.
						String value = btn.getTag().toString();
						setting.setKeyValue("voice_library",value);
						currValue = voice.get(value);
					}
				}
			});

			yueyu.setOnCheckedChangeListener(new OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton btn, boolean isCheck) {
					if (isCheck) {
						showOrGone(btn.getId());
						String value = btn.getTag().toString();
						setting.setKeyValue("voice_library",value);
						currValue = voice.get(value);
					}
				}
			});

			taiwan.setOnCheckedChangeListener(new OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton btn, boolean isCheck) {
					if (isCheck) {
						showOrGone(btn.getId());
						String value = btn.getTag().toString();
						setting.setKeyValue("voice_library",value);
						currValue = voice.get(value);
					}
				}
			});

			sichuan.setOnCheckedChangeListener(new OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton btn, boolean isCheck) {
					if (isCheck) {
						showOrGone(btn.getId());
						String value = btn.getTag().toString();
						setting.setKeyValue("voice_library",value);
						currValue = voice.get(value);
					}
				}
			});

			dongbei.setOnCheckedChangeListener(new OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton btn, boolean isCheck) {
					if (isCheck) {
						showOrGone(btn.getId());
						String value = btn.getTag().toString();
						setting.setKeyValue("voice_library",value);
						currValue = voice.get(value);
					}
				}
			});
		} else {
			viewS.clear();
			setContentView(R.layout.voice_tone);
			female = (CheckBox) findViewById(R.id.tone_female);
			male = (CheckBox) findViewById(R.id.tone_male);
			back = (ImageView) findViewById(R.id.tone_return);
			female.setOnClickListener(this);
			male.setOnClickListener(this);
			viewS.add(female);
			viewS.add(male);
			// This compares "synth_engine", not "voice_library", against female and male; the ini
			// call after this branch checks boxes by "voice_library".
			if (setting.getKeyValueString("synth_engine", "").equals(
					"female")) {
				female.setChecked(true);
			} else if (setting.getKeyValueString("synth_engine", "")
					.equals("male")) {
				male.setChecked(true);
			}
			female.setOnCheckedChangeListener(new OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton btn, boolean isCheck) {
					if (isCheck) {
						showOrGone(btn.getId());
						String value = btn.getTag().toString();
						setting.setKeyValue("voice_library",value);
						currValue = voice.get(value);
						// ini re-checks the box that matches the value just stored. That box is
						// already checked, so setChecked(true) changes nothing and the listener
						// does not fire again.
						ini();
					}
				}
			});
			male.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton btn, boolean isCheck) {
					if (isCheck) {
						showOrGone(btn.getId());
						String value = btn.getTag().toString();
						setting.setKeyValue("voice_library",value);
						currValue = voice.get(value);
						ini();
					}
				}
			});

		}
		// Unlike the engine screen, ini runs after the listeners are attached, so the initial
		// check goes through a listener. For example, under "kdxf" with no stored voice, the
		// default "vixy" checks putong, and its listener then writes putong's tag to
		// "voice_library".
		ini();
	}

	@Override
	public void recogclick(View v) {
		int id = v.getId();
		if (id == R.id.tone_female_t) {
			if (!female.isChecked()) {
				female.setChecked(true);
				showOrGone(R.id.tone_female);
			}
		} else if (id == R.id.tone_male_t) {
			if (!male.isChecked()) {
				male.setChecked(true);
				showOrGone(R.id.tone_male);
			}
		} else if (id == R.id.tone_putong_t) {
			if (!putong.isChecked()) {
				putong.setChecked(true);
				showOrGone(R.id.tone_putong);
			}
		} else if (id == R.id.tone_yueyu_t) {
			if (!yueyu.isChecked()) {
				yueyu.setChecked(true);
				showOrGone(R.id.tone_yueyu);
			}
		} else if (id == R.id.tone_taiwan_t) {
			if (!taiwan.isChecked()) {
				taiwan.setChecked(true);
				showOrGone(R.id.tone_taiwan);
			}
		} else if (id == R.id.tone_sichuan_t) {
			if (!sichuan.isChecked()) {
				sichuan.setChecked(true);
				showOrGone(R.id.tone_sichuan);
			}
		} else if (id == R.id.tone_dongbei_t) {
			if (!dongbei.isChecked()) {
				dongbei.setChecked(true);
				showOrGone(R.id.tone_dongbei);
			}
		} else if (id == R.id.tone_return) {
			result();
			this.finish();
			overridePendingTransition(R.anim.input_left_anim,
					R.anim.output_right_anim);
		} else if (id == R.id.tonefly_return) {
			result();
			this.finish();
			overridePendingTransition(R.anim.input_left_anim,
					R.anim.output_right_anim);
		}
	}

	private void result(){
		// The stored value is re-read here with a default of "female"; for example, with nothing
		// stored the caller gets voice.get("female").
		currValue = voice.get(setting.getKeyValueString("voice_library","female"));
		Intent in = new Intent(this, Settings.class);
		in.putExtra("result", currValue);
		this.setResult(Activity.RESULT_OK, in);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			result();
			this.finish();
			overridePendingTransition(R.anim.input_left_anim,
					R.anim.output_right_anim);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void showOrGone(int id) {
		// Clears every box in the bound group except the one with the given id; for example, with
		// the id of taiwan, the other four tone boxes are unchecked.
		for (int i = 0; i < viewS.size(); i++) {
			if (viewS.get(i).getId() != id)
				viewS.get(i).setChecked(false);
		}
	}

	@Override
	public void ini() {
		// The default "vixy" matches only a kdxf tone. Under the female and male layout it matches
		// neither branch, so no box is checked when nothing is stored.
		String value = setting.getKeyValueString("voice_library", "vixy");
		String engine = setting.getKeyValueString("synth_engine", "");
		if (engine.equals("kdxf")) {
			if (value.equals("vixy")) {
				putong.setChecked(true);
			} else if (value.equals("vixm")) {
				yueyu.setChecked(true);
			} else if (value.equals("vixl")) {
				taiwan.setChecked(true);
			} else if (value.equals("vixr")) {
				sichuan.setChecked(true);
			} else if (value.equals("vixyun")) {
				dongbei.setChecked(true);
			}
		} else {
			if (value.equals("female")) {
				female.setChecked(true);
			} else if (value.equals("male")) {
				male.setChecked(true);
			}
		}
	}

	@Override
	public void onClick(View view) {
		CheckBox v = (CheckBox)view;
		// onClick runs after the box has toggled itself, so a tap on the checked box is undone
		// here, which keeps one voice selected.
		if (!v.isChecked()){
			v.setChecked(true);
		}
		showOrGone(view.getId());
	}
}
