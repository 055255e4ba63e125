package com.alrobex.platform.view.widget;

import android.content.Context;
import android.os.Handler;

import com.alrobex.platform.data.dialogue.BaseEntity;
import com.alrobex.platform.view.plugin.PluginBaseView;

/**
 * ExpressWidget.
 * 
 */
public class ExpressWidget extends PluginBaseView {

    /**
     * default constructor.
     * 
     * @param context
     *            Context
     * @param nLayoutId
     *            int
     * @param pluginData
     *            BaseEntity
     * @param handler
     *            Handler
     */
    public ExpressWidget(final Context context, final int nLayoutId,
            final BaseEntity pluginData, final Handler handler) {
        // Adds nothing to PluginBaseView. The layout id, data and handler pass straight through.
        super(context, nLayoutId, pluginData, handler);
    }
}
