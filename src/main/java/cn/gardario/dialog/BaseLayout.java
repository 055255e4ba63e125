/*
 * Builds the frame shared by every dialog screen: a centred title, a blue line under it, a bottom
 * button row anchored to the parent bottom, a blue line above that row and a credit line above
 * that. Subclasses call super first and then fill bottomLayout and the centre, using the fields
 * set here. Placement rules refer to ids handed out by idCounter, so the add methods must run in
 * the constructor's order, because each rule needs the id of a view added before it.
 */
package cn.gardario.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class BaseLayout extends RelativeLayout {

	/**
	 * Kept so subclasses can create their own child views with it.
	 */
	protected Context context;
	protected TextView titleText;
	protected LinearLayout bottomLayout;
	protected View bottomDivider;
	/**
	 * Pre-increment hands out 1, 2 and 3 to the title, bottom row and bottom divider; only views
	 * that a rule refers to get an id.
	 */
	protected int idCounter = 0;
	/**
	 * Assigned through setListener after construction; the subclass click handlers read it when
	 * clicked.
	 */
	protected DialogListener listener;

	// Highlights a button while it is pressed
	protected OnTouchListener touchListener = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				v.setBackgroundColor(VoiceDialog.blue);
				break;
			case MotionEvent.ACTION_UP:
				v.setBackgroundColor(VoiceDialog.background);
				break;
			}
			// Not consuming the event lets the button process it too, so its click listener still
			// fires.
			return false;
		}
	};

	public BaseLayout(Context context) {
		super(context);
		this.context = context;
		setBackgroundColor(VoiceDialog.background);
		addTitle();
		addTitleDivider();
		addBottomLayout();
		addBottomDivider();
		addLogoLayout();
	}

	public void addTitle() {
		titleText = new TextView(context);
		titleText.setId(++idCounter);
		titleText.setTextAppearance(context,
				android.R.style.TextAppearance_Medium);
		LayoutParams titleParams = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Margin scaled by density: 8 at density 2.0 becomes 16 pixels above and below the title.
		int titleTextMargin = (int) (8 * VoiceDialog.density);
		titleParams.setMargins(0, titleTextMargin, 0, titleTextMargin);
		titleParams.addRule(CENTER_HORIZONTAL, TRUE);
		addView(titleText, titleParams);
	}

	public void addTitleDivider() {
		View titleDivider = new View(context);
		titleDivider.setBackgroundColor(VoiceDialog.blue);
		LayoutParams titleDividerParams = new LayoutParams(
				LayoutParams.FILL_PARENT, 1);
		// Needs the title's id, so addTitle must have run first.
		titleDividerParams.addRule(BELOW, titleText.getId());
		addView(titleDivider, titleDividerParams);
	}

	public void addBottomLayout() {
		bottomLayout = new LinearLayout(context);
		bottomLayout.setId(++idCounter);
		LayoutParams bottomParams = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The width wraps its content, so the row is as wide as the buttons that subclasses size
		// from the dialog width.
		bottomParams.addRule(ALIGN_PARENT_BOTTOM, TRUE);
		addView(bottomLayout, bottomParams);
	}

	public void addBottomDivider() {
		bottomDivider = new View(context);
		bottomDivider.setId(++idCounter);
		bottomDivider.setBackgroundColor(VoiceDialog.blue);
		LayoutParams dividerBottomParams = new LayoutParams(
				LayoutParams.FILL_PARENT, 1);
		// Placed above the bottom row by its id, so addBottomLayout must have run first.
		dividerBottomParams.addRule(ABOVE, bottomLayout.getId());
		addView(bottomDivider, dividerBottomParams);
	}

	public void addLogoLayout() {
		LinearLayout logoLayout = new LinearLayout(context);
		logoLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		LayoutParams logoLayoutParams = new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		// Stacks the credit above the bottom divider; the bottom margin of 5 becomes 10 pixels at
		// density 2.0 and keeps the text off the line.
		logoLayoutParams.addRule(ABOVE, bottomDivider.getId());
		int logoLayoutMargin = (int) (5 * VoiceDialog.density);
		logoLayoutParams.setMargins(0, 0, 0, logoLayoutMargin);

		TextView logoLeftTx = new TextView(context);
		logoLeftTx.setText("语音识别技术由");
		logoLayout.addView(logoLeftTx);

		TextView logoTx = new TextView(context);
		logoTx.setText(" 音联科技  ");
		logoTx.setTextAppearance(context,
				android.R.style.TextAppearance_Medium);
		logoLayout.addView(logoTx);

		TextView logoRightTx = new TextView(context);
		logoRightTx.setText("提供");
		logoLayout.addView(logoRightTx);

		addView(logoLayout, logoLayoutParams);
	}

	/**
	 * Must be set before any button is clicked, because the click handlers call it directly.
	 */
	public void setListener(DialogListener listener) {
		this.listener = listener;
	}

}
