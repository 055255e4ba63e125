/*
 * A Serializable holder for one plug-in's description, filled through setters; only the name code,
 * version code, the two timestamps and the start class and method have getters, so the display
 * name, version string and update flag are written but not read back here.
 */
package com.drarolor.framework.pnp.plugin;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * 远程插件的描述：代码、版本、名称、是否更新、生效与失效时间、启动类与方法
 */
public class PluginBean implements Serializable {

	/**
	 * A fixed serialVersionUID keeps serialized copies readable after compatible edits to the
	 * class.
	 */
	private static final long serialVersionUID = 1L;

	private String nameCode;

	private int versionCode;

	private String displayName;

	private String version;

	private boolean update;

	private Timestamp liveTimestamp;

	private Timestamp loseTimestamp;

	/**
	 * Kept as plain strings; nothing here checks that they name a real class or method.
	 */
	private String startClass;

	private String startMethod;

	public String getNameCode() {
		return nameCode;
	}

	public void setNameCode(String nameCode) {
		this.nameCode = nameCode;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public void setUpdate(boolean update) {
		this.update = update;
	}

	public Timestamp getLiveTimestamp() {
		return liveTimestamp;
	}

	public void setLiveTimestamp(Timestamp liveTimestamp) {
		this.liveTimestamp = liveTimestamp;
	}

	public Timestamp getLoseTimestamp() {
		return loseTimestamp;
	}

	public void setLoseTimestamp(Timestamp loseTimestamp) {
		this.loseTimestamp = loseTimestamp;
	}

	public String getStartClass() {
		return startClass;
	}

	public void setStartClass(String startClass) {
		this.startClass = startClass;
	}

	public String getStartMethod() {
		return startMethod;
	}

	public void setStartMethod(String startMethod) {
		this.startMethod = startMethod;
	}
}
