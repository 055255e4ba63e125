/*
 * Shows an SMS card with the recipient's name, number and message text. Plugin argument 0 is the
 * name, argument 2 the number and argument 1 the message. The message is kept in the static
 * mSMSContent, shared by all SMS cards. Tapping the message opens UserSayModifyActivity with it
 * under request code 2001.
 */
package com.alrobex.platform.view.plugin;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.alrobex.platform.R;
import com.alrobex.platform.UI2Activity;
import com.alrobex.platform.UserSayModifyActivity;
import com.alrobex.platform.AlrobexHelper;
import com.alrobex.platform.data.dialogue.DetailEntity;

public class SMSPluginView extends PluginBaseView {
	public static String mSMSContent = "";
	public SMSPluginView(Context context, int nLayoutId,
			DetailEntity pluginData, Handler handler) {
		super(context, nLayoutId, pluginData, handler);
		TextView smsUserName = (TextView)this.findViewById(R.id.plugin_sms_username);
		TextView smsUserNum = (TextView)this.findViewById(R.id.plugin_sms_usernum);
		DetailEntity entityData = (DetailEntity) mPluginData;
		// Each field is filled only when its index exists. For example, with two arguments the
		// name is shown but the number keeps its layout default.
		if(entityData.getPluginArgs() != null) {
			if(entityData.getPluginArgs().size() > 0)
				smsUserName.setText(entityData.getPluginArgs().get(0));
			if(entityData.getPluginArgs().size() > 2)
				smsUserNum.setText(entityData.getPluginArgs().get(2));
		}
		
		// Argument 1 seeds the message when the card is first shown, so a later card starts from its
		// own text and a rebuilt card keeps the edited or used-up one.
		if(!entityData.isDisplay() && entityData.getPluginArgs().size() > 1) {
			mSMSContent = entityData.getPluginArgs().get(1);
		}
		TextView smsContent = (TextView)this.findViewById(R.id.plugin_sms_content);
		// This is set outside the seeding check, so with fewer than two arguments the card shows
		// whatever the static value already holds.
		smsContent.setText(mSMSContent);
		smsContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("modify_content", mSMSContent);
				Intent modifyIntent = new Intent(AlrobexHelper.getHelperInstance()
					.getActivityContext(), UserSayModifyActivity.class);
				modifyIntent.putExtras(bundle);
				((UI2Activity) AlrobexHelper.getHelperInstance().getActivityContext())
					.startActivityForResult(modifyIntent, 2001);
			}
		});
	}		
}
