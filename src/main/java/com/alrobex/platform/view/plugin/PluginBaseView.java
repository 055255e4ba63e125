/*
 * Base class for plugin card views: a vertical LinearLayout that inflates the given layout into
 * itself, so subclasses can look up child views right after calling super.
 */
package com.alrobex.platform.view.plugin;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.alrobex.platform.data.dialogue.BaseEntity;

@SuppressLint("ViewConstructor")
public abstract class PluginBaseView extends LinearLayout {
	/**
	 * These fields are kept for subclasses: the entity, the context, the inflater used for extra
	 * rows, and the handler used to post UI work.
	 */
	protected BaseEntity mPluginData;
	protected Context mContext;
	protected LayoutInflater mVI;
	protected Handler mHandler;
	
	/**
	 * Plugin View基类<br/>
	 * @param context
	 * @param nLayoutId
	 * @param pluginData
	 */
	public PluginBaseView(Context context, int nLayoutId,
			BaseEntity pluginData,Handler handler) {
		super(context);

		this.setOrientation(LinearLayout.VERTICAL);
		mContext = context;
		mHandler = handler;
		mPluginData = pluginData;
		
		mVI = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mVI.inflate(nLayoutId,this,true);
	}
}
