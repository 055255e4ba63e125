/*
 * Serializable record for one plugin: its jar file name, a PluginBean with its descriptive fields,
 * a download flag, and a state code from the four constants below, starting at DEFAULT_STATE.
 */
package com.drarolor.framework.pnp.server;

import com.drarolor.framework.pnp.plugin.PluginBean;

import java.io.Serializable;

public class Plugin implements Serializable{
	
	/**
	 * 默认状态，从远程中XML获取
	 */
     public static final int 	DEFAULT_STATE = 0;
     /**
      * 禁止使用，失效状态
      */
     public static final int    INVALID_STATE = 1;
     /**
      * 正常已下载状态，可是使用
      */
     public static final int    NORMAL_STATE = 2;
     /**
      * 正常已下载状态，发现有新版本需要更新
      */
     public static final int   DOWNLOAD_UPDATE_STATE = 3;
   
	private static final long serialVersionUID = 4381063059016045321L;
	private int pluginState = DEFAULT_STATE;
	private String jarFileName;
	
	/**
	 * Starts as an empty bean, so the parser can fill fields through getBean without a null check.
	 */
	private PluginBean bean = new PluginBean();
	
	private boolean download = false;
	
	
	public int getPluginState() {
		return pluginState;
	}
	public void setPluginState(int pluginState) {
		this.pluginState = pluginState;
	}
	public String getJarFileName() {
		return jarFileName;
	}
	public void setJarFileName(String jarFileName) {
		this.jarFileName = jarFileName;
	}
	public PluginBean getBean() {
		return bean;
	}
	public void setBean(PluginBean bean) {
		this.bean = bean;
	}
	public boolean isDownload() {
		return download;
	}
	public void setDownload(boolean download) {
		this.download = download;
	} 
	
	/**
	 * Returns a fixed text listing what the codes 0 to 3 mean.
	 */
	public static  String pluginStateInfoToString(){
		return " ==========插件状态类型描述:===========\n" +
				"==========0:默认状态，从远程中XML获取 "+
				"==========1:禁止使用，失效状态==========" +
				"2:正常已下载状态，可是使用" +
				"==========3:正常已下载状态，发现有新版本需要更新";
	}
 
}
