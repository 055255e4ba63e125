/*
 * Client command from an answer: its name plus arguments appended in order. AlrobexHelper passes
 * both to the command executor.
 */
package com.alrobex.platform.data.voice;

import java.util.ArrayList;
import java.util.List;

/**
 * 应答中的客户端命令：命令名与参数
 */
public class CallCmd {

	private String callCmd;

	private List<String> args = new ArrayList<String>();

	public String getCallCmd() {
		return callCmd;
	}

	public void setCallCmd(String callCmd) {
		this.callCmd = callCmd;
	}

	public void addArg(String arg) {
		args.add(arg);
	}

	public List<String> getArgs() {
		return args;
	}
}
