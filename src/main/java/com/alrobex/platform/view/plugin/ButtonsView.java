/*
 * Renders up to three action buttons under a dialogue entity. Each entry in the entity's button
 * list is split on the literal "|#|" into an action, a label and an argument. The action picks a
 * click handler that first stops recording, then either confirms, sends the argument as a
 * question, or passes it as a device command. When the show type is "0", a click also clears the
 * entity's button list after acting.
 */
package com.alrobex.platform.view.plugin;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableLayout;

import com.alrobex.platform.R;
import com.alrobex.platform.SystemManagerStatic;
import com.alrobex.platform.AlrobexHelper;
import com.alrobex.platform.data.dialogue.BaseEntity;

import java.util.ArrayList;
import java.util.List;

public class ButtonsView extends LinearLayout {

    /**
     * These two arrays run in parallel. The table layout for n buttons is mLayout[n - 1], and
     * button i inside it is mButtonID[i].
     */
    private static int[] mLayout = new int[] { R.id.button_layout_1,
	R.id.button_layout_2, R.id.button_layout_3 };

    private static int[] mButtonID = new int[] { R.id.view_button_1,
	R.id.view_button_2, R.id.view_button_3 };

    private BaseEntity mPluginData;

    private Context mContext;

    private String type;

    public ButtonsView(final Context context, BaseEntity pluginData,
	    Handler handler) {

	super(context);
	mContext = context;
	mPluginData = pluginData;
	// The type is read once here. Each handler compares it to "0" to decide whether a click
	// removes the buttons from the entity.
	type = mPluginData.getButtonShowType();

	LayoutInflater vi = (LayoutInflater) context
		.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	vi.inflate(R.layout.view_buttons_layout, this);
	// The button count chooses the table, and both arrays hold three entries, so the list must
	// have one to three items. For example, two buttons show button_layout_2 and fill
	// view_button_1 and view_button_2.
	TableLayout showView = (TableLayout) findViewById(mLayout[pluginData
		.getButtons().size() - 1]);
	showView.setVisibility(View.VISIBLE);
	for (int i = 0; i < pluginData.getButtons().size(); i++) {

	    
	    // For example, "submit|#|Yes|#|confirm it" splits into action "submit", label "Yes" and
	    // argument "confirm it". The enter action reads only the first two parts.
	    final String[] params = pluginData.getButtons().get(i)
		    .split("\\|#\\|");
	    Button btn = (Button) showView.findViewById(mButtonID[i]);
	    btn.setText(params[1]);
	    btn.setVisibility(View.VISIBLE);
	    
        String action = params[0];
        if ("enter".equals(action)) {
	    // 确定按钮
	    btn.setOnClickListener(new OnClickListener() {

		@Override
		public void onClick(View v) {
		    cancelRecord();
			if(type.equals("0")){
				// TextContentView adds a ButtonsView only when the list is non-null and non-empty,
				// so clearing it means a rebuilt row for this entity shows no buttons.
				mPluginData.setButtons(null);
				
			}

		}
	    });
        }else if ("submit".equals(action)) {
	    // 提交问答按钮
	    btn.setOnClickListener(new OnClickListener() {

		@Override
		public void onClick(View v) {
		    cancelRecord();
		    try {
				AlrobexHelper.getHelperInstance().sendQuestionByText(
					params[2], false, false);
		    } catch (Exception e) {
		    	e.printStackTrace();
		    	SystemManagerStatic
		    			.getInstance()
		    			.sendToastTextSys(
		    				mContext,
		    				"系统发生异常:" + e.getMessage(), e);
		    }
			if(type.equals("0")){
				
				mPluginData.setButtons(null);
				
			}

		}
	    });
        } else if ("call".equals(action)) {
	    // 指令按钮，用于调用手机功能
	    btn.setOnClickListener(new OnClickListener() {

		@Override
		public void onClick(View v) {
		    cancelRecord();
		    String strCmd = null;
		    // The text before the first colon is the command name, so "dial:123 456" gives the
		    // name "dial" and the args ["123", "456"]. Without a colon, indexOf returns -1 and the
		    // substring below starts at 0, so the whole trimmed text is also split into the args.
		    if (params[2].indexOf(":") == -1) {
			strCmd = params[2].trim();
		    } else {
			strCmd = params[2].substring(0, params[2].indexOf(":"));
		    }
		    List<String> args = new ArrayList<String>();
		    String[] argArray = params[2]
			    .substring(params[2].indexOf(":") + 1).trim()
			    .split(" ");
		    for (int i = 0; i < argArray.length; i++) {
			args.add(argArray[i]);
		    }
		    AlrobexHelper.getHelperInstance().getExternalCall()
			    .parseCallCommand(strCmd, args);
			if(type.equals("0")){
				mPluginData.setButtons(null);
				
			}
		}
	    });
        }else if("cancel".equals(action)){
			//取消按钮
			btn.setOnClickListener(new OnClickListener() {
			    @Override
			    public void onClick(View v) {
				cancelRecord();
				try {
				    AlrobexHelper.getHelperInstance().sendQuestionByText(
					    params[2], false, false);
			    } catch (Exception e) {
			    	e.printStackTrace();
			    	SystemManagerStatic
			    			.getInstance()
			    			.sendToastTextSys(
			    					mContext,
			    				"系统发生异常:" + e.getMessage(), e);
			    }
				if(type.equals("0")){
					mPluginData.setButtons(null);
					
				}
			    }
			});
	    }

	}
    }
    /**
     * Runs before every button action: it clears the shared recording flag and stops recording
     * without acting on what was recorded.
     */
    private void cancelRecord(){
	    SystemManagerStatic.isRecord = false;
	AlrobexHelper.getHelperInstance().stopRecodeAndNoAction();
    }
}
