/*
 * Lists the phone entries of a contacts entity as tappable rows. The constructor casts the entity
 * to ContactsEntity and inflates one row per phone showing its name and number. Each row's click
 * fills the entity's callback template with that phone's number and name and sends the result as a
 * text question. Send errors are reported as a system toast.
 */
package com.alrobex.platform.view.plugin;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alrobex.platform.R;
import com.alrobex.platform.SystemManagerStatic;
import com.alrobex.platform.AlrobexHelper;
import com.alrobex.platform.data.contacts.PhoneInfoEntity;
import com.alrobex.platform.data.dialogue.BaseEntity;
import com.alrobex.platform.data.dialogue.ContactsEntity;

/**
 * 电话Plugin类<br/>
 */
@SuppressLint("ViewConstructor")
public class ContactersView extends PluginBaseView {
    /**
     * 电话插件View
     * 构造函数<br/>
     * 
     */
    public ContactersView(Context context, int nLayoutId, BaseEntity pluginData,
	    Handler handler) {
	super(context, nLayoutId, pluginData, handler);
	// The caller must pass a ContactsEntity; any other BaseEntity fails at this cast.
	final ContactsEntity linkmanEntity = (ContactsEntity)pluginData;

	LinearLayout linearLayout = (LinearLayout) findViewById(R.id.plugin_contacts_view);
	for (int i = 0; i < linkmanEntity.getPhones().size(); i++) {
	    final PhoneInfoEntity phone = linkmanEntity.getPhones().get(i);

	    final String phoneNum = phone.getPhoneNum();
	    final String name = phone.getName();
	    View contactsItemView = mVI.inflate(R.layout.plugin_contacts_item,
		    null);
	    TextView conttactsInfo = ((TextView) contactsItemView
		    .findViewById(R.id.plugin_contacts_item_name));
	    // The row text is the name followed by the number in parentheses, for example "Home(123)".
	    conttactsInfo.setText(name + "(" + phoneNum + ")");
	    contactsItemView.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {
		    String expression = linkmanEntity.getCallbackExpression();
		    // {0} takes the number and {1} the name, so "call {0}" with number 123 becomes "call
		    // 123".
		    expression = expression.replace("{0}", phoneNum);
		    expression = expression.replace("{1}", name);
		    
		    try {
		    	AlrobexHelper.getHelperInstance()
		    		.sendQuestionByText(expression, false, false);						
			} catch (Exception e) {
				e.printStackTrace();
		    	SystemManagerStatic
		    			.getInstance()
		    			.sendToastTextSys(
		    				mContext,
		    				"系统发生异常:" + e.getMessage(), e);
			}	
		}
	    });
	    linearLayout.addView(contactsItemView, new LayoutParams(
		    LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
	    // The divider is hidden only on the last row, so separators appear between rows. An empty
	    // phone list adds no rows.
	    if (i == linkmanEntity.getPhones().size() - 1) {
		contactsItemView.findViewById(R.id.plugin_contacts_item_divider)
			.setVisibility(View.GONE);
	    }
	}
    }
}
