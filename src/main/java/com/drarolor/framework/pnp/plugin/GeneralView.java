/*
 * Abstract LinearLayout base for plugin views. It keeps the Context and optional string
 * parameters, and leaves listener wiring and instance creation to subclasses. It also lets every
 * key event pass through unhandled.
 */
package com.drarolor.framework.pnp.plugin;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

/** 
 * 只能通过子类构造
 */
public abstract class GeneralView extends LinearLayout implements View.OnKeyListener {
	
	public static final String TAG = "ControlLinearLayout";	 
	
	private String[] params;
	private Context context;    
	
	public GeneralView(Context context) {  
		super(context); 
		this.context = context;
		
	}
	
    public GeneralView(Context context, String... params ) {  
		super(context); 
		this.context = context;
		this.params = params;
	}
	/** 
	   * 设置窗体事件监听器，用于多窗体数据返回、显示等操作
	   * 窗体中需要产生事件处调用 iGeneralViewListener.onEventView(ViewEvent viewEvent)
	   * @param iGeneralViewListener
	   */ 
	public abstract void setViewListener(IGeneralViewListener iGeneralViewListener);  
    public abstract GeneralView getGeneralViewObject( String ... params); 

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) { 
		// Returning false leaves the key event to other handlers.
		return false;
	}
}
