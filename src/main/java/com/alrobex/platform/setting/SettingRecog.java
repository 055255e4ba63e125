/*
 * Settings screen where five checkboxes act as a single choice of speech recognition engine.
 * Checking a box unchecks the others through showOrGone, saves the box's tag under "recog_engine"
 * in setting, and sets currValue to voice's entry for that tag. Leaving the screen returns
 * currValue to the caller in the "result" extra. Choosing Google saves nothing at first: a TTS
 * data check runs through startActivityForResult, only a passing result saves "google" and
 * launches the recognizer, and any failure restores the previously stored engine's box.
 */
package com.alrobex.platform.setting;

import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.Toast;

import com.alrobex.platform.R;

import java.util.ArrayList;
import java.util.List;

public class SettingRecog extends SharedControl implements Unify, OnClickListener {

    CheckBox yun, zkxl, fly, google, nuance;
    /**
     * Request code that onActivityResult matches; only this request's results are acted on there.
     */
    private int REQ_TTS_STATUS_CHECK = 123;
    private int VOICE_RECOGNITION_REQUEST_CODE = 1234;
    ImageView back;
    private String currValue, lastEngine;

    /**
     * Every engine box, scanned by showOrGone to uncheck all but the selected one.
     */
    List<CheckBox> viewS = new ArrayList<CheckBox>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.voice_recog);
        yun = (CheckBox) findViewById(R.id.yun);
        nuance = (CheckBox) findViewById(R.id.voice_reg_n);
        fly = (CheckBox) findViewById(R.id.fly);
        google = (CheckBox) findViewById(R.id.google);
        back = (ImageView) findViewById(R.id.recog_return);
        zkxl = (CheckBox) findViewById(R.id.zkxl);
        viewS.add(yun);
        viewS.add(nuance);
        viewS.add(fly);
        viewS.add(google);
        viewS.add(zkxl);
        yun.setOnClickListener(this);
        nuance.setOnClickListener(this);
        fly.setOnClickListener(this);
        google.setOnClickListener(this);
        zkxl.setOnClickListener(this);
        // ini runs before the checked-change listeners below are attached, so restoring the saved
        // box neither rewrites recog_engine nor starts a TTS check when the saved engine is
        // Google.
        ini();

        zkxl.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only the checked transition acts; the unchecked events that showOrGone causes in
                // the other boxes do nothing.
                if (isChecked) {
                    showOrGone(R.id.zkxl);
                    // 记录回调的消息使用
                    String value = buttonView.getTag().toString();

                    // The tag is stored as the engine key, and ini only recognises alrobex, irec,
                    // kdxf, google and zrec, so each box's tag must be the key that ini maps back
                    // to that box.
                    setting.setKeyValue("recog_engine", value);
                    currValue = voice.get(value);
                    // lastEngine remembers the last non-Google engine, so it can be restored if Google
                    // recognition cannot start.
                    lastEngine = value;
                }
            }
        });

        yun.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    showOrGone(R.id.yun);
                    // 记录回调的消息使用
                    String value = buttonView.getTag().toString();
                    setting.setKeyValue("recog_engine", value);
                    currValue = voice.get(value);
                    lastEngine = value;
                }
            }
        });

        nuance.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    showOrGone(R.id.voice_reg_n);
                    // 记录回调的消息使用
                    String value = buttonView.getTag().toString();
                    setting.setKeyValue("recog_engine", value);
                    currValue = voice.get(value);
                    lastEngine = value;
                }
            }
        });
        fly.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    showOrGone(R.id.fly);
                    // 记录回调的消息使用
                    String value = buttonView.getTag().toString();
                    setting.setKeyValue("recog_engine", value);
                    currValue = voice.get(value);
                    lastEngine = value;
                }
            }
        });
        // Nothing is saved here and lastEngine is left unchanged; the key is stored only in
        // onActivityResult after the TTS check passes.
        google.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    showOrGone(R.id.google);
                    checkTTS();
                }
            }
        });
    }

    @Override
    public void recogclick(View v) {
        int id = v.getId();
        // Each of these ids checks its box when not already checked, which fires that box's
        // checked-change listener and saves the engine.
        if (id == R.id.yunt) {
            if (!yun.isChecked()) {
                yun.setChecked(true);
                showOrGone(R.id.yun);
            }
        } else if (id == R.id.nt) {
            if (!nuance.isChecked()) {
                nuance.setChecked(true);
                showOrGone(R.id.voice_reg_n);
            }
        } else if (id == R.id.flyt) {
            if (!fly.isChecked()) {
                fly.setChecked(true);
                showOrGone(R.id.fly);
            }
        } else if (id == R.id.googlet) {
            if (!google.isChecked()) {
                google.setChecked(true);
                showOrGone(R.id.google);
            }
        } else if (id == R.id.zkxlt) {
            if (!zkxl.isChecked()) {
                zkxl.setChecked(true);
                showOrGone(R.id.zkxl);
            }
        } else if (id == R.id.recog_return) {
            result();
            finish();
            overridePendingTransition(R.anim.input_left_anim, R.anim.output_right_anim);
        }
    }

    @Override
    public void showOrGone(int id) {
        // For id R.id.fly, yun, nuance, google and zkxl are unchecked and fly keeps its state.
        for (int i = 0; i < viewS.size(); i++) {
            if (viewS.get(i).getId() != id) {
                viewS.get(i).setChecked(false);
            }
        }
    }

    /**
     * Packs currValue into the "result" extra under RESULT_OK; it only takes effect when called
     * before finish.
     */
    private void result() {
        Intent intent = new Intent(SettingRecog.this, Settings.class);
        intent.putExtra("result", currValue);
        SettingRecog.this.setResult(RESULT_OK, intent);
    }

    @Override
    public void ini() {
        // Defaults to "alrobex" when nothing is saved. An unrecognized key leaves every box
        // unchecked.
        String value = setting.getKeyValueString("recog_engine", "alrobex");
        currValue = voice.get(value);
        lastEngine = value;
        // Once listeners are attached, as when ini is called again from onActivityResult, checking
        // the matching box also fires its listener; on the first call from onCreate nothing else
        // happens.
        if (value.equals("alrobex")) {
            yun.setChecked(true);
        } else if (value.equals("irec")) {
            nuance.setChecked(true);
        } else if (value.equals("kdxf")) {
            fly.setChecked(true);
        } else if (value.equals("google")) {
            google.setChecked(true);
        } else if (value.equals("zrec")) {
            zkxl.setChecked(true);
        }
        currValue = voice.get(value);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back sets the result and finishes like the return button, and the event is then passed
        // to super for every key.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            result();
            finish();
            overridePendingTransition(R.anim.input_left_anim, R.anim.output_right_anim);
        }
        return super.onKeyDown(keyCode, event);
    }

    // 检查GOOGLE 引擎
    private void checkTTS() {
        try {
            Intent checkIntent = new Intent();
            // A missing handler is caught and shown as a toast.
            checkIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
            // The check's outcome arrives in onActivityResult with request code 123.
            startActivityForResult(checkIntent, REQ_TTS_STATUS_CHECK);
        } catch (Exception e) {
            Toast.makeText(this, "你尚未安装Google TTS 语言包+++++++", Toast.LENGTH_SHORT).show();
        }
    }

    // 检查结果回调
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQ_TTS_STATUS_CHECK) {
            // Any other result code, including a cancelled check, takes the else branch.
            if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
                setting.setKeyValue("recog_engine", "google");
                currValue = voice.get("google");
                startVoiceRecognitionActivity();
            } else {
                Toast.makeText(this, "你尚未安装Google中文语音识别引擎", Toast.LENGTH_SHORT).show();
                // The stored engine's box is checked again, which unchecks Google.
                ini();
            }
        }

    }

    private void startVoiceRecognitionActivity() {
        // 根据请求系统启动Google语音识别引擎
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        // Asks the system recognizer for free-form speech with a prompt string.
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Speech recognition demo");
        try {
            startActivityForResult(intent, VOICE_RECOGNITION_REQUEST_CODE);
        }

        catch (Exception e) {
            // If no activity handles the intent, the saved key and currValue go back to
            // lastEngine, and ini re-checks that engine's box, which unchecks Google.
            Toast.makeText(this, "你尚未安装Google TTS 语言包", Toast.LENGTH_SHORT).show();
            setting.setKeyValue("recog_engine", lastEngine);
            currValue = voice.get(lastEngine);
            ini();
        }

    }

    @Override
    public void onClick(View v) {
        // A click toggles a checked box off before this runs. Re-checking it keeps one box
        // selected, and the unchecked-then-checked events rerun its listener, so clicking the
        // already checked Google box starts another TTS check.
        if (!((CheckBox)v).isChecked()) {
            ((CheckBox) v).setChecked(true);
        }
        showOrGone(v.getId());
    }

}
