/*
 * Answer plugin identified by an id, with an optional command and an ordered argument list that
 * starts empty. The id is set at construction and can be replaced later.
 */
package com.alrobex.platform.data.voice;

import java.util.ArrayList;
import java.util.List;

/**
 * 应答中的插件：插件名与参数
 */
public class PluginNode {

	private String id;

	private String cmd;

	private List<String> args = new ArrayList<String>();

	public PluginNode(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCmd() {
		return cmd;
	}

	public void setCmd(String cmd) {
		this.cmd = cmd;
	}

	public void addArg(String arg) {
		args.add(arg);
	}

	public List<String> getArgs() {
		return args;
	}
}
