/*
 * Each row of this screen opens a sub-screen, runs an update check, picks a ringtone or shows a
 * volume dialog. The three hint labels start from saved values translated through SharedControl's
 * maps. They are later overwritten with the display text that sub-screens return in a "result"
 * extra. The two checkboxes read and write booleans in the default preferences, the same store
 * SettingShareData wraps, so other screens reading those keys see changes at once.
 */
package com.alrobex.platform.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alrobex.platform.R;
import com.alrobex.platform.data.update.UpdateConfig;
import com.alrobex.platform.view.AboutActivity;
import com.alrobex.platform.view.ExternalCall;
import com.alrobex.platform.view.RemindActivity;

/**
 * 设置：识别引擎、合成引擎、音色、个人信息、短信朗读、GPS、关于、升级、提醒、提醒铃声、音量
 */
public class Settings extends Activity implements OnClickListener {

	/**
	 * Each code must stay distinct, because onActivityResult chooses which label or preference to
	 * update by request code alone.
	 */
	private static final int REQUEST_RECOG = 1;
	private static final int REQUEST_SYN = 2;
	private static final int REQUEST_TONE = 3;
	private static final int REQUEST_RINGTONE = 50;

	private TextView recogHint, synHint, toneHint;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		recogHint = (TextView) findViewById(R.id.recog_hint);
		synHint = (TextView) findViewById(R.id.syn_hint);
		toneHint = (TextView) findViewById(R.id.tone_hint);
		// Every id here routes into onClick; a row added to the layout must be listed here and
		// also given a branch there.
		int[] rows = { R.id.v1, R.id.v2, R.id.v3, R.id.setting_personinfo, R.id.setting_about, R.id.setting_update,
				R.id.setting_remind, R.id.setting_ringo, R.id.setting_volume };
		for (int id : rows) {
			findViewById(id).setOnClickListener(this);
		}
		SettingShareData setting = SettingShareData.getInstance(this);
		// Missing keys default to "alrobex" and "female". A stored value absent from the map makes
		// get return null, and the label then shows empty text.
		recogHint.setText(SharedControl.VOICE_LABELS.get(setting.getKeyValueString("recog_engine", "alrobex")));
		synHint.setText(SharedControl.SYN_LABELS.get(setting.getKeyValueString("synth_engine", "alrobex")));
		// The tone hint also looks up VOICE_LABELS, since that map holds both engine labels and
		// voice labels.
		toneHint.setText(SharedControl.VOICE_LABELS.get(setting.getKeyValueString("voice_library", "female")));
		bindCheckBox((CheckBox) findViewById(R.id.sms_c), getString(R.string.preference_voice_note_key));
		bindCheckBox((CheckBox) findViewById(R.id.gps_c), getString(R.string.preference_gps_key));
	}

	/**
	 * Shows the stored flag, false when absent, then writes each toggle straight back under the
	 * same key, so no save step is needed.
	 */
	private void bindCheckBox(CheckBox box, final String key) {
		box.setChecked(PreferenceManager.getDefaultSharedPreferences(this).getBoolean(key, false));
		box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SettingShareData.getInstance(Settings.this).setKeyValue(key, isChecked);
			}
		});
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.v1) {
			startActivityForResult(new Intent(this, SettingRecog.class), REQUEST_RECOG);
		} else if (id == R.id.v2) {
			startActivityForResult(new Intent(this, SettingSyn.class), REQUEST_SYN);
		} else if (id == R.id.v3) {
			startActivityForResult(new Intent(this, SettingTone.class), REQUEST_TONE);
		} else if (id == R.id.setting_personinfo) {
			startActivity(new Intent(this, PersonInfo.class));
		} else if (id == R.id.setting_about) {
			startActivity(new Intent(this, AboutActivity.class));
		} else if (id == R.id.setting_remind) {
			startActivity(new Intent(this, RemindActivity.class));
		} else if (id == R.id.setting_update) {
			// new Handler() binds to the main thread's looper here, because onClick runs on the
			// main thread.
			new UpdateConfig().updateApp(this, new Handler(), true);
		} else if (id == R.id.setting_ringo) {
			new ExternalCall(this).callRingtonePicker();
		} else if (id == R.id.setting_volume) {
			showVolume();
		}
	}

	/**
	 * 音量条：调节音乐音量
	 */
	private void showVolume() {
		final AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		View view = LayoutInflater.from(this).inflate(R.layout.seekbar_table, null);
		SeekBar bar = (SeekBar) view.findViewById(R.id.sound);
		// The slider range matches the music stream's own steps, so progress maps one-to-one to a
		// volume index; for example, a max of 15 gives positions 0 to 15.
		bar.setMax(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
		bar.setProgress(audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Volume changes on every move, and flag 0 shows no system volume panel. The
				// dialog button only closes it, and nothing is restored on dismiss.
				audio.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
		new AlertDialog.Builder(this).setTitle("音量").setView(view).setPositiveButton("确定", null).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or data-less results leave labels and preferences untouched.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		if (requestCode == REQUEST_RECOG) {
			// Sub-screens send back display text, not the stored key, so it is shown as is.
			recogHint.setText(data.getStringExtra("result"));
		} else if (requestCode == REQUEST_SYN) {
			synHint.setText(data.getStringExtra("result"));
		} else if (requestCode == REQUEST_TONE) {
			toneHint.setText(data.getStringExtra("result"));
		} else if (requestCode == REQUEST_RINGTONE) {
			Uri ring = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
			if (ring != null) {
				// The choice is stored as a URI string under REMIND_RING_URI; a null URI keeps the
				// previous choice.
				PreferenceManager.getDefaultSharedPreferences(this).edit().putString("REMIND_RING_URI", ring.toString()).commit();
			}
		}
	}
}
