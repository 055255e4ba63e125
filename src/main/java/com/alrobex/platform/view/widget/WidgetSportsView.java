/*
 * Passes the context, layout id, detail entity and handler straight to PluginBaseView, and adds no
 * views, fields or listeners of its own.
 */
package com.alrobex.platform.view.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;

import com.alrobex.platform.data.dialogue.DetailEntity;
import com.alrobex.platform.view.plugin.PluginBaseView;

@SuppressLint("ViewConstructor")
public class WidgetSportsView extends PluginBaseView {

    public WidgetSportsView(Context context, int nLayoutId, DetailEntity plugin, Handler handler) {
        super(context, nLayoutId, plugin, handler);
    }

}
