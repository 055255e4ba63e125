/*
 * Shows the app's version and a return button, and shows a dialog of the current runtime
 * configuration after repeated taps on the logo. onCreate wires both views: the return button goes
 * to the activity's own onClick, while the logo gets an inline listener that counts taps in the
 * field i. Once the count reaches three, each further tap builds the dialog from
 * SystemManagerStatic state: server addresses, recording quality, recognition engine and saved
 * coordinate. Leaving by the return button or by any key finishes the activity with the same slide
 * animation.
 */
package com.alrobex.platform.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrobex.platform.R;
import com.alrobex.platform.SystemManagerStatic;
import com.alrobex.platform.data.update.UpdateConfig;
import com.alrobex.platform.network.EnumNetRequestHttpType;

/**
 * The activity is itself the click listener only for the return button; the logo uses its own
 * anonymous listener.
 */
public class AboutActivity extends Activity implements View.OnClickListener {

    /**
     * @Fields TAG : 日志标记
     */
    private final static String TAG = "About";

    public final static int SOFT_MAKE = 2;

    /**
     * 桌面提示
     */
    public final static int NOTIFICATION_ID = 1;

    /**
     * 进度条
     */
    public ProgressDialog pBar;
    
    /**
     * @Fields tv_versions : 版本信息
     */
    private TextView tv_versions = null;
    
    /**
     * Logo whose taps are counted in i to unlock the configuration dialog.
     */
    private ImageView alrobex_logo_iv = null;
    
    /**
     * 点击图标的次数，超过3次后显示当前配置
     */
    private int i = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_layout);
        ImageView about_return =(ImageView)findViewById(R.id.about_return);
        about_return.setOnClickListener(this);
        tv_versions = (TextView)findViewById(R.id.tv_versions);
        tv_versions.setText("Android版\n版本：" +  UpdateConfig.getVerName(this ));
        alrobex_logo_iv = (ImageView)findViewById(R.id.alrobex_logo_iv);
        alrobex_logo_iv.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // The first three taps only raise i from 0 to 3, so the dialog first appears on
                // the fourth tap.
                if (i >= 3) {
                    String recog;
                    // Used as shown unless the initialize object supplies its own quality.
                    String quality = "7";
                    // The engine is taken from the first non-empty source: staticRecordParam, then
                    // recordParam, then the recog_engine setting, which may yield an empty string.
                    if (SystemManagerStatic.staticRecordParam != null
                            && SystemManagerStatic.staticRecordParam.length() > 0) {
                        recog = SystemManagerStatic.staticRecordParam;
                    } else {
                        if (SystemManagerStatic.recordParam != null
                                && !"".equals(SystemManagerStatic.recordParam)) {
                            recog = SystemManagerStatic.recordParam;
                        } else {
                            recog = SystemManagerStatic.getInstance()
                                    .getSettingSharedPreferences()
                                    .getString("recog_engine", "");
                        }
                    }
                    // Both the initialize object and its quality must be non-null before the
                    // default is replaced.
                    if (SystemManagerStatic.getInstance().getInitialize() != null
                            && SystemManagerStatic.getInstance().getInitialize()
                                    .getQuality() != null) {
                        quality = SystemManagerStatic.getInstance()
                                .getInitialize().getQuality();
                    }
                    new AlertDialog.Builder(AboutActivity.this)
                            .setTitle("当前配置")
                            .setMessage(
                                    "baseServer:"
                                            + SystemManagerStatic
                                                    .getInstance()
                                                    .getGroomServer(
                                                            EnumNetRequestHttpType.BASE_HTTP)
                                                    .replace("http://", "")
                                            + "\nvoiceServer:"
                                            + SystemManagerStatic
                                                    .getInstance()
                                                    .getGroomServer(
                                                            EnumNetRequestHttpType.VOICE_HTTP)
                                                    .replace("http://", "")
                                            + "\nquality:" + quality
                                            + "\nrecog:" + recog
                                            + "\ncoordinate:"
                                            + SystemManagerStatic
                                            .getInstance().getSharedPreferencesByKeyData("coordinate")
                                            .getString("coordinate", "-1,-1")
                                            + "\n\n(配置文件名：alrobex_server.txt)")
                            .show();
                } else {
                    // The counter is never reset, so once unlocked the dialog stays available for
                    // the life of this activity instance.
                    i++;
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the return button is handled; other ids fall through with no effect.
        switch(v.getId()){
            case R.id.about_return:
                finish();
                overridePendingTransition(R.anim.input_left_anim, R.anim.output_right_anim); 
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Any key, not only back, closes the screen with the return button's animation; returning
        // false reports the key as not consumed.
        finish();
        overridePendingTransition(R.anim.input_left_anim, R.anim.output_right_anim); 
        return false;
    }

}
