/*
 * Builds the alert screen of the voice dialog: the base frame, a bottom row holding a cancel
 * button and a one-pixel vertical line, and the alert bitmap in the centre. The dialog adds one
 * more button afterwards, either say-again or settings, so it lands to the right of the line.
 * Sizes, colours and the bitmap are read from static fields that VoiceDialog fills before it
 * builds this layout.
 */
package cn.gardario.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class AlertLayout extends BaseLayout {

	/**
	 * Order matters: cancel and the line enter the horizontal row first, so the button the dialog
	 * adds later follows them.
	 */
	public AlertLayout(Context context) {
		super(context);
		addCancelButton();
		addDivider();
		addAlertImage();
	}

	/**
	 * Each button takes half the dialog width, so cancel plus one more button fill the row; a
	 * 720-pixel-wide screen gives a 540-wide dialog and 270-wide buttons.
	 */
	public void addCancelButton() {
		Button sayCancelBtn = new Button(context);
		sayCancelBtn.setText("取消");
		sayCancelBtn.setWidth(VoiceDialog.width / 2);
		sayCancelBtn.setTextAppearance(context,
				android.R.style.TextAppearance_Medium);
		sayCancelBtn.setBackgroundColor(VoiceDialog.background);
		sayCancelBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Read at click time from the inherited field, so the listener set after
				// construction is the one called.
				listener.onCancel();
			}

		});
		// Shares the base press highlight; that handler returns false, so the click listener above
		// still fires.
		sayCancelBtn.setOnTouchListener(touchListener);
		bottomLayout.addView(sayCancelBtn);
	}

	public void addDivider() {
		View divider = new View(context);
		divider.setBackgroundColor(VoiceDialog.blue);
		// The width of 1 is raw pixels, not scaled by density, and the height spans the row.
		RelativeLayout.LayoutParams dividerBtnParams = new RelativeLayout.LayoutParams(1,
				LayoutParams.FILL_PARENT);
		bottomLayout.addView(divider, dividerBtnParams);
	}

	/**
	 * Added by the dialog only when the alert is not about settings; a click restarts listening
	 * through onSayBegin.
	 */
	public void addSayAgainButton() {
		Button sayAgainBtn = new Button(context);
		sayAgainBtn.setText("再说一遍");
		sayAgainBtn.setWidth(VoiceDialog.width / 2);
		sayAgainBtn.setTextAppearance(context,
				android.R.style.TextAppearance_Medium);
		sayAgainBtn.setBackgroundColor(VoiceDialog.background);
		sayAgainBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				listener.onSayBegin();
			}

		});
		sayAgainBtn.setOnTouchListener(touchListener);
		bottomLayout.addView(sayAgainBtn);
	}
	
	/**
	 * Used instead of the say-again button; a click makes the dialog open the wireless settings
	 * screen.
	 */
	public void addSettingButton() {
		Button settingBtn = new Button(context);
		settingBtn.setText("网络设置");
		settingBtn.setWidth(VoiceDialog.width / 2);
		settingBtn.setTextAppearance(context,
				android.R.style.TextAppearance_Medium);
		settingBtn.setBackgroundColor(VoiceDialog.background);
		settingBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				listener.onSetting();
			}

		});
		settingBtn.setOnTouchListener(touchListener);
		bottomLayout.addView(settingBtn);
	}

	public void addAlertImage() {
		ImageView alertImage = new ImageView(context);
		alertImage.setImageBitmap(VoiceDialog.alertBitmap);
		LayoutParams imageParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		// Centred in the whole layout, independent of the title and the bottom row.
		imageParams.addRule(CENTER_IN_PARENT, TRUE);
		addView(alertImage, imageParams);
	}

}
