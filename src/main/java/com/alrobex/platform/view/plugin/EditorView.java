/*
 * Shows an editable text card whose text lives in the static mEditorText, shared by all editor
 * cards. The constructor seeds that text from plugin argument 1 and displays it. Tapping the text
 * opens UserSayModifyActivity from the current UI2Activity with that text, under request code
 * 2002.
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
import com.alrobex.platform.data.dialogue.DetailEntity;

public class EditorView extends PluginBaseView {
    /**
     * Being static, this value carries over to new cards. When argument 1 is absent it keeps its
     * previous value and the text view is left unset.
     */
    public static String mEditorText = "";

    public EditorView(Context context, int nLayoutId, BaseEntity pluginData,
	    Handler handler) {
	super(context, nLayoutId, pluginData, handler);
	TextView contentText = (TextView) findViewById(R.id.plugin_editor_content);

	DetailEntity entity = (DetailEntity) pluginData;
	if (entity.getPluginArgs().size() > 1) {
	    // Argument 1 seeds the text when the card is first shown, so an edited or used-up value
	    // survives a rebuild of the view.
	    if (!entity.isDisplay()) {
		mEditorText = entity.getPluginArgs().get(1);
	    }
	    contentText.setText(mEditorText);
	}
	contentText.setOnClickListener(new OnClickListener() {
	    @Override
	    public void onClick(View v) {
		Bundle bundle = new Bundle();
		bundle.putString("modify_content", mEditorText);
		// Request code 2002 differs from the 1000, 2000 and 2001 used by the text, remind and SMS
		// cards. The cast requires the helper's activity context to be a UI2Activity.
		Intent modifyIntent = new Intent(AlrobexHelper.getHelperInstance()
			.getActivityContext(), UserSayModifyActivity.class);
		modifyIntent.putExtras(bundle);
		((UI2Activity) AlrobexHelper.getHelperInstance()
			.getActivityContext()).startActivityForResult(
			modifyIntent, 2002);
	    }
	});
    }
}
