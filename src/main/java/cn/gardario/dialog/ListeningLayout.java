/*
 * Builds the listening screen: the base frame, a bottom row of cancel and say-over buttons split
 * by a one-pixel line, and a microphone bitmap with a volume image stacked on it in the centre.
 * The volume image starts empty; the dialog gets it through getVolumnImage and sets the first
 * volume bitmap. Clicks go to the listener set on the base layout.
 */
package cn.gardario.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class ListeningLayout extends BaseLayout {

	/**
	 * Has no bitmap of its own; it is exposed so the volume picture can be set while listening.
	 */
	private ImageView volumnImage;

	/**
	 * The mic is added before the volume image; both are centred and later children draw on top,
	 * so the volume image overlays the mic.
	 */
	public ListeningLayout(Context context) {
		super(context);
		addCancelButton();
		addDivider();
		addSayOverButton();
		addMicImage();
		addVolumnImage();
	}

	public void addCancelButton() {
		Button sayCancelBtn = new Button(context);
		sayCancelBtn.setText("取消");
		// Half the dialog width each, so the two buttons share the row.
		sayCancelBtn.setWidth(VoiceDialog.width / 2);
		sayCancelBtn.setTextAppearance(context,
				android.R.style.TextAppearance_Medium);
		sayCancelBtn.setBackgroundColor(VoiceDialog.background);
		sayCancelBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				listener.onCancel();
			}

		});
		sayCancelBtn.setOnTouchListener(touchListener);
		bottomLayout.addView(sayCancelBtn);
	}

	public void addDivider() {
		View divider = new View(context);
		divider.setBackgroundColor(VoiceDialog.blue);
		RelativeLayout.LayoutParams dividerBtnParams = new RelativeLayout.LayoutParams(1,
				LayoutParams.FILL_PARENT);
		bottomLayout.addView(divider, dividerBtnParams);
	}

	/**
	 * A click moves the dialog to the processing screen through onSayOver.
	 */
	public void addSayOverButton() {
		Button sayOverBtn = new Button(context);
		sayOverBtn.setText("说完了");
		sayOverBtn.setWidth(VoiceDialog.width / 2);
		sayOverBtn.setTextAppearance(context,
				android.R.style.TextAppearance_Medium);
		sayOverBtn.setBackgroundColor(VoiceDialog.background);
		sayOverBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				listener.onSayOver();
			}

		});
		sayOverBtn.setOnTouchListener(touchListener);
		bottomLayout.addView(sayOverBtn);
	}

	public void addMicImage() {
		ImageView micImage = new ImageView(context);
		micImage.setImageBitmap(VoiceDialog.micBitmap);
		LayoutParams imageParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		imageParams.addRule(CENTER_IN_PARENT, TRUE);
		addView(micImage, imageParams);
	}

	public void addVolumnImage() {
		volumnImage = new ImageView(context);
		LayoutParams imageParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		imageParams.addRule(CENTER_IN_PARENT, TRUE);
		addView(volumnImage, imageParams);
	}

	public ImageView getVolumnImage() {
		return volumnImage;
	}

}
