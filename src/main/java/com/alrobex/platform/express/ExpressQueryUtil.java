/*
 * Finds the query pane's widgets in the activity's current layout, so it must be built after
 * setContentView. It lets the activity attach click listeners and reach the widgets through
 * getters. Its only behaviour of its own is the hint on the number field: gaining focus clears the
 * hint, and losing focus with no text restores the prompt.
 */
package com.alrobex.platform.express;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alrobex.platform.R;

public class ExpressQueryUtil {
	
	private Activity activity;

	private EditText num;
	
	private TextView name;
	
	private Button query;
	
	private ImageButton barCode;
	
	public ExpressQueryUtil(Activity activity) {
		this.activity = activity;
		initView();
	}

	/**
	 * num is used right after lookup, so the layout must contain express_num_et.
	 */
	private void initView(){
		num = (EditText) activity.findViewById(R.id.express_num_et);
		name = (TextView) activity.findViewById(R.id.express_name);
		query = (Button) activity.findViewById(R.id.express_query_btn);
		barCode = (ImageButton) activity.findViewById(R.id.bar_code_btn);
		num.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					num.setHint("");
				} else {
					if (num.getText().length() <= 0) {
						num.setHint("请输入您的快递单号");
					}
				}
			}
		});
	}
	
	public void setQueryButtonOnClick(View.OnClickListener click){
		query.setOnClickListener(click);
	}
	
	public void setBarCodeButtonOnClick(View.OnClickListener click){
		barCode.setOnClickListener(click);
	}
	
	/**
	 * The activity tells this click apart from the others by comparing the clicked view with
	 * getName.
	 */
	public void setExpressNameOnClick(View.OnClickListener click){
		name.setOnClickListener(click);
	}
	
	public EditText getNum() {
		return num;
	}

	/**
	 * Replacing a widget here does not move the listeners attached to the old one.
	 */
	public void setNum(EditText num) {
		this.num = num;
	}

	public TextView getName() {
		return name;
	}

	public void setName(TextView name) {
		this.name = name;
	}

	public Button getQuery() {
		return query;
	}

	public void setQuery(Button query) {
		this.query = query;
	}

	public ImageButton getBarCode() {
		return barCode;
	}

	public void setBarCode(ImageButton barCode) {
		this.barCode = barCode;
	}
}
