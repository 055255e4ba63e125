/*
 * The activity holds the camera only between onResume and onPause. It opens the camera, starts a
 * preview whose frames arrive in onPreviewFrame, and releases it on pause. surfaceCreated attaches
 * the preview to the on-screen surface once that surface exists. Each frame goes through one
 * shared ZXing reader, and the first successful decode ends the activity with its text.
 */
package com.alrobex.platform.view;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.alrobex.platform.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

/**
 * 扫描条码：打开摄像头，逐帧识别预览画面，识别到条码时返回 RESULT_OK 与 extra result（条码文字）
 */
@SuppressWarnings("deprecation")
public class CaptureCameraActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	private static final String TAG = "CaptureCameraActivity";

	private Camera mCamera;

	private final MultiFormatReader mReader = new MultiFormatReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_camera_capture);
		((SurfaceView) findViewById(R.id.preview_view)).getHolder().addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// If opening fails, the error is only logged and mCamera stays null, so onPause and
			// surfaceCreated skip it.
			mCamera = Camera.open();
			mCamera.setPreviewCallback(this);
			mCamera.startPreview();
		} catch (Exception e) {
			Log.e(TAG, "打开摄像头失败", e);
		}
	}

	@Override
	protected void onPause() {
		if (mCamera != null) {
			// The callback is removed before release, so no frame reaches onPreviewFrame after the
			// camera is released.
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
		super.onPause();
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		Camera.Size size = camera.getParameters().getPreviewSize();
		try {
			// Only the luminance plane is used: the first width*height bytes of the preview frame,
			// with no crop and no horizontal mirroring.
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0,
					size.width, size.height, false);
			Result result = mReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
			Intent intent = new Intent();
			intent.putExtra("result", result.getText());
			setResult(RESULT_OK, intent);
			finish();
		} catch (Exception e) {
			// 这一帧没有条码，等下一帧
		} finally {
			// reset clears the decoder state so each frame starts fresh, whether or not it
			// decoded.
			mReader.reset();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			if (mCamera != null) {
				// Runs only if the camera opened first, since the surface may be created after
				// onResume.
				mCamera.setPreviewDisplay(holder);
			}
		} catch (Exception e) {
			Log.e(TAG, "预览失败", e);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}
}
