/*
 * Builds the processing screen: the base frame with a single full-width cancel button and a
 * centred spinner bitmap that turns while the dialog waits. A cancel click goes to the listener
 * set on the base layout.
 */
package cn.gardario.dialog;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;

public class ProcessingLayout extends BaseLayout {

	public ProcessingLayout(Context context) {
		super(context);
		addCancelButton();
		addSpinnerImage();
	}

	public void addCancelButton() {
		Button cancelBtn = new Button(context);
		cancelBtn.setText("取消");
		// Full dialog width, because this is the only button in the row.
		cancelBtn.setWidth(VoiceDialog.width);
		cancelBtn.setTextAppearance(context,
				android.R.style.TextAppearance_Medium);
		cancelBtn.setBackgroundColor(VoiceDialog.background);
		cancelBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				listener.onCancel();
			}

		});
		cancelBtn.setOnTouchListener(touchListener);
		bottomLayout.addView(cancelBtn);
	}

	public void addSpinnerImage() {
		ImageView spinnerImage = new ImageView(context);
		spinnerImage.setImageBitmap(VoiceDialog.spinnerBitmap);
		LayoutParams imageParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		imageParams.addRule(CENTER_IN_PARENT, TRUE);
		addView(spinnerImage, imageParams);
		// Endless rotation around the image centre
		RotateAnimation anim = new RotateAnimation(0f, 360f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		// One full turn every 1000 ms; the linear interpolator keeps the speed even, so the
		// repeats join without a pause.
		anim.setDuration(1000);
		anim.setRepeatCount(Animation.INFINITE);
		anim.setInterpolator(new LinearInterpolator());
		// Attached rather than started; with no start time set, it runs from the first frame in
		// which the view is drawn.
		spinnerImage.setAnimation(anim);
	}

}
