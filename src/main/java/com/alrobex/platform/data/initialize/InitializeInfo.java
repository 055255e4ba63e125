/*
 * Holder for the server's initialization data. welcomeMessage and dtm are public fields; the other
 * fields are reached only through their setters, plus getters for quality and dtm.
 */
package com.alrobex.platform.data.initialize;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 服务器初始化信息
 */
public class InitializeInfo {

	public String welcomeMessage;

	public ModeInfo dtm;

	private String serverList;

	private String keys;

	private String quality;

	/**
	 * Keeps packages in the order they were added; adding a name that already exists replaces its
	 * url.
	 */
	private Map<String, String> ttsPackages = new LinkedHashMap<String, String>();

	public void setWelcomeMessage(String welcomeMessage) {
		this.welcomeMessage = welcomeMessage;
	}

	public void setServerList(String serverList) {
		this.serverList = serverList;
	}

	public void setKeys(String keys) {
		this.keys = keys;
	}

	public void addTtsPackage(String name, String url) {
		ttsPackages.put(name, url);
	}

	public String getQuality() {
		return quality;
	}

	public void setQuality(String quality) {
		this.quality = quality;
	}

	public ModeInfo getDtm() {
		return dtm;
	}

	public void setDtm(ModeInfo dtm) {
		this.dtm = dtm;
	}
}
