/*
 * Two-step share screen. The first layout lists six targets; picking one stores its index in
 * mTarget and swaps to a message layout whose OK and cancel buttons route back into onClick. OK
 * builds a send intent with the saved screenshot and the typed text, aimed at the chosen target,
 * then closes the screen unless the target app is missing.
 */
package com.alrobex.platform.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.alrobex.platform.R;
import com.alrobex.platform.util.ScreenShot;

import java.io.File;

/**
 * 分享面板：选择微信、微博、QQ、短信、邮件或更多，输入留言后把截图与留言分享出去
 */
public class WXEntryActivity extends Activity implements View.OnClickListener {

	/**
	 * Index order matters: the first three entries line up with PACKAGES and NAMES, and share
	 * treats any index below PACKAGES.length as an app target.
	 */
	private static final int[] TARGETS = { R.id.share_weixin_img, R.id.share_sina_img, R.id.share_qq_img,
			R.id.share_sms_img, R.id.share_email_img, R.id.share_more_img };

	private static final String[] PACKAGES = { "com.tencent.mm", "com.sina.weibo", "com.tencent.mobileqq" };

	private static final String[] NAMES = { "微信", "微博", "QQ" };

	private int mTarget = -1;

	private EditText mMessage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shared_layout);
		for (int id : TARGETS) {
			findViewById(id).setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.shared_ok_btn) {
			share(mMessage.getText().toString());
		} else if (id == R.id.shared_cancle_btn) {
			finish();
		} else {
			for (int i = 0; i < TARGETS.length; i++) {
				if (TARGETS[i] == id) {
					// mMessage and the OK button exist only after this layout swap, so share can
					// run only after a target is chosen.
					mTarget = i;
				}
			}
			setContentView(R.layout.shared_input_layout);
			mMessage = (EditText) findViewById(R.id.shared_message_et);
			findViewById(R.id.shared_ok_btn).setOnClickListener(this);
			findViewById(R.id.shared_cancle_btn).setOnClickListener(this);
		}
	}

	private void share(String message) {
		// Points at the file that ScreenShot.shoot writes; this activity does not take the shot
		// itself.
		Uri picture = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), ScreenShot.FILE_NAME));
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("image/png");
		send.putExtra(Intent.EXTRA_TEXT, message);
		send.putExtra(Intent.EXTRA_STREAM, picture);
		if (mTarget < PACKAGES.length) {
			send.setPackage(PACKAGES[mTarget]);
			// When the app is not installed, a toast is shown and the screen stays open without
			// sharing.
			if (send.resolveActivity(getPackageManager()) == null) {
				Toast.makeText(this, "你没有安装" + NAMES[mTarget], Toast.LENGTH_SHORT).show();
				return;
			}
			startActivity(send);
		} else if (TARGETS[mTarget] == R.id.share_sms_img) {
			// SMS gets only the text, through sms_body; the picture is not attached.
			Intent sms = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
			sms.putExtra("sms_body", message);
			startActivity(sms);
		} else if (TARGETS[mTarget] == R.id.share_email_img) {
			// Changing the type keeps the image and text extras and asks for mail apps.
			send.setType("message/rfc822");
			send.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
			startActivity(send);
		} else {
			// Any other target lets the user pick from every app that accepts the intent.
			startActivity(Intent.createChooser(send, "分享到"));
		}
		finish();
	}
}
