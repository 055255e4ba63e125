/*
 * Shows a voice input dialog that switches between three screens (listening, processing and
 * alert), building a fresh layout and setting it as content each time. The constructor measures
 * the display and loads bitmaps into static fields that the layouts read, so it must finish before
 * any layout is built. As the listener of every screen it drives the flow: say-over moves to
 * processing, say-again returns to listening, cancel cancels the dialog, and settings opens the
 * wireless settings screen and dismisses the dialog.
 */
package cn.gardario.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class VoiceDialog extends Dialog implements DialogListener {
	private static final String TAG = "UscDialog";

	/**
	 * Static and read by the layouts; each new dialog overwrites it from the current display.
	 */
	protected static int width = 0;
	protected static int height = 0;
	protected static Bitmap micBitmap;
	/**
	 * Five volume bitmaps filled by the first dialog whose list is empty; setDialogListening shows
	 * index 0.
	 */
	protected static ArrayList<Bitmap> volumnBitmaps = new ArrayList<Bitmap>();
	protected static Bitmap alertBitmap;
	protected static Bitmap spinnerBitmap;
	protected static float density = 0;

	protected AlertLayout alertLayout;
	protected ListeningLayout listeningLayout;
	protected ProcessingLayout processingLayout;
	protected RelativeLayout.LayoutParams layoutParams;
	protected Context context;
	protected ImageView volumnImage;

	protected static final int background = Color.rgb(34, 34, 34);
	protected static final int blue = Color.rgb(19, 147, 225);

	public VoiceDialog(Context context) {
		super(context);
		this.context = context;
		initWidthHeight();
		loadBitmap();
		// Must come before any content is set, which happens only in the setDialog methods.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	private void initWidthHeight() {
		DisplayMetrics metric = new DisplayMetrics();
		Display display = getWindow().getWindowManager().getDefaultDisplay();
		display.getMetrics(metric);
		// The dialog takes three quarters of the screen width and half its height, so a 720x1280
		// screen gives 540x640.
		width = metric.widthPixels * 3 / 4;
		height = metric.heightPixels / 2;
		density = metric.density;
		// One params object is used by every screen, so all three have the same size.
		layoutParams = new RelativeLayout.LayoutParams(width, height);
	}

	private void loadBitmap() {
		try {
			AssetManager assetManager = context.getAssets();
			// Asset folder matching the screen density, hdpi as fallback
			String path;
			// Only exact matches pick a folder; a density such as 3.0 or 0.75 uses the hdpi
			// assets.
			if (density == 2.0) {
				path = "xhdpi";
			} else if (density == 1.5) {
				path = "hdpi";
			} else if (density == 1.0) {
				path = "mdpi";
			} else {
				path = "hdpi";
			}
			// Each bitmap is loaded only while its static field is still empty, so later dialogs
			// reuse the first ones.
			if (micBitmap == null) {
				InputStream is = assetManager.open(path + "/" + "mic.png");
				micBitmap = BitmapFactory.decodeStream(is);
				is.close();
			}
			if (volumnBitmaps.size() == 0) {
				// Opens 1.png to 5.png in order, so index 0 holds 1.png.
				for (int i = 1; i <= 5; i++) {
					InputStream is = assetManager.open(path + "/" + i + ".png");
					Bitmap bm = BitmapFactory.decodeStream(is);
					is.close();
					volumnBitmaps.add(bm);
				}
			}
			if (alertBitmap == null) {
				InputStream is = assetManager.open(path + "/" + "alert.png");
				alertBitmap = BitmapFactory.decodeStream(is);
				is.close();
			}
			if (spinnerBitmap == null) {
				InputStream is = assetManager.open(path + "/" + "spinner.png");
				spinnerBitmap = BitmapFactory.decodeStream(is);
				is.close();
			}
		} catch (IOException e) {
			// The failure is only logged, and the constructor still completes.
			Log.e(TAG, e.toString());
		}
	}

	public void setDialogListening() {
		// Builds a new layout on every call, so the volume image reference is replaced each time
		// listening starts.
		listeningLayout = new ListeningLayout(context);
		listeningLayout.setListener(this);
		listeningLayout.titleText.setText("请说出内容");
		volumnImage = listeningLayout.getVolumnImage();
		volumnImage.setImageBitmap(volumnBitmaps.get(0));
		setContentView(listeningLayout, layoutParams);
		// A transparent window background leaves only the layout's own dark colour visible.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	public void setDialogProcessing() {
		processingLayout = new ProcessingLayout(context);
		processingLayout.setListener(this);
		processingLayout.titleText.setText("正在处理……");
		setContentView(processingLayout, layoutParams);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	public void setDialogAlert(String msg, boolean isSetting) {
		alertLayout = new AlertLayout(context);
		alertLayout.setListener(this);
		alertLayout.titleText.setText(msg);
		// isSetting picks the second button: true adds settings and false adds say-again, placed
		// to the right of cancel and the line.
		if (isSetting){
			alertLayout.addSettingButton();
		}else{
			alertLayout.addSayAgainButton();
		}
		setContentView(alertLayout, layoutParams);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	@Override
	public void onSayBegin() {
		setDialogListening();
	}

	@Override
	public void onSayOver() {
		setDialogProcessing();
	}

	@Override
	public void onCancel() {
		// Unlike dismiss, cancel also notifies any cancel listener set on the dialog.
		this.cancel();
	}
	
	@Override
	public void onSetting() {
		Intent intent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
		context.startActivity(intent);
		// Dismissed rather than cancelled, so a cancel listener is not notified when leaving for
		// the settings screen.
		this.dismiss();
	}

}
