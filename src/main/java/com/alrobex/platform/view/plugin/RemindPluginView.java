/*
 * Shows a reminder card with the current date and time, the weekday name and a short content text.
 * The content lives in the static mRemindContent, shared by all reminder cards. It is seeded from
 * plugin argument 1 and cut to eight characters. Tapping it opens UserSayModifyActivity with that
 * text under request code 2000.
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

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class RemindPluginView extends PluginBaseView {
	/**
	 * The array is indexed by Calendar.DAY_OF_WEEK minus one, so Sunday, value 1, maps to index 0.
	 */
	public static String[] WEEK = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };
	public static String mRemindContent = "";
	public RemindPluginView(Context context, int nLayoutId,
			DetailEntity pluginData, Handler handler) {
		super(context, nLayoutId, pluginData, handler);
		TextView remindDate = (TextView)this.findViewById(R.id.remind_show_date);
		TextView remindWeekday = (TextView)this.findViewById(R.id.remind_show_weekday);
		TextView remindContent = (TextView)this.findViewById(R.id.remind_content);
		
		SimpleDateFormat   formatter   =   new   SimpleDateFormat   ("yyyy/MM/dd  HH:mm");     
		// The date shown is the moment the card is built, not a value taken from the entity.
		Date   remindTime   =   new   Date(System.currentTimeMillis());           	
		String   strTime   =   formatter.format(remindTime); 
		remindDate.setText(strTime);
		
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(remindTime);
		int dayIndex = calendar.get(Calendar.DAY_OF_WEEK);
		
		// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday)
		if(dayIndex >= 1 && dayIndex <= 7)
			remindWeekday.setText(WEEK[dayIndex - 1]);
		
		if(pluginData.getPluginArgs() != null && pluginData.getPluginArgs().size() > 1) {
			String arg = pluginData.getPluginArgs().get(1);
			// Argument 1 seeds the content when the card is first shown, so a rebuilt card keeps
			// an edited or used-up value.
			if(!pluginData.isDisplay()) {
				// At most eight characters are kept. A ten-character argument keeps its first
				// eight; one of eight or fewer characters is kept whole.
				if(arg.length() > 8)
					mRemindContent = arg.substring(0, 8);
				else
					mRemindContent = arg;
			}
			
			remindContent.setText(mRemindContent);
			// The text and this listener are set only when argument 1 exists. Otherwise the
			// content keeps its layout default and cannot be tapped.
			remindContent.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putString("modify_content", mRemindContent);
					Intent modifyIntent = new Intent(AlrobexHelper.getHelperInstance()
						.getActivityContext(), UserSayModifyActivity.class);
					modifyIntent.putExtras(bundle);
					((UI2Activity) AlrobexHelper.getHelperInstance().getActivityContext())
						.startActivityForResult(modifyIntent, 2000);
				}
			});
		}
	}		
}
