/*
 * Shows one dialogue text row, filtered for display, with optional buttons below it. A row of user
 * speech that is also the last text item gets an edit icon and opens UserSayModifyActivity with
 * the raw content under request code 1000. A non-empty button list adds a ButtonsView built on the
 * same entity and handler.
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
import com.alrobex.platform.data.dialogue.BaseEntity;

/**
 * 文本View<br/>
 * 
 */
public class TextContentView extends PluginBaseView {
    /**
     * 文本View<br/>
     * 
     */
    public TextContentView(Context context, int nLayoutId,
	    BaseEntity pluginData, Handler handler) {
	super(context, nLayoutId, pluginData, handler);
	TextView tvText = (TextView) findViewById(R.id.messagedetail_row_text);

	// Only user text that is also the last text item gets the edit icon. In that case the
	// whole row opens the editor.
	if (pluginData.getEntityType() == BaseEntity.USERSPEAKCONTENT) {
	    if (pluginData.isLastTextItem()) {
		findViewById(R.id.main_modify_user_word).setVisibility(View.VISIBLE);
		setOnClickListener(new OnClickListener() {
		    @Override
		    public void onClick(View v) {
			Bundle bundle = new Bundle();
			// The editor receives the unfiltered content, while the row shows the text as filtered
			// by filterDisplayWord.
			bundle.putString("modify_content", mPluginData
				.getContent());
			Intent modifyIntent = new Intent(AlrobexHelper
				.getHelperInstance().getActivityContext(),
				UserSayModifyActivity.class);
			modifyIntent.putExtras(bundle);
			((UI2Activity) AlrobexHelper.getHelperInstance()
				.getActivityContext()).startActivityForResult(
				modifyIntent, 1000);
		    }
		});
	    }

	}
	if (tvText != null) {
	    tvText.setText(AlrobexHelper.getHelperInstance().filterDisplayWord(
		    pluginData.getContent()));
	}

	// The ButtonsView is added after the inflated content, so in this vertical layout the buttons
	// sit below the text.
	if (pluginData.getButtons() != null && pluginData.getButtons().size() > 0) {
	    ButtonsView bv = new ButtonsView(mContext, mPluginData, mHandler);
	    addView(bv);
	}
    }
}
