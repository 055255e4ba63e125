/*
 * Holds the reply for a single round: a numeric type, text content, a command, plugin and button
 * nodes, a recording parameter and two flags. It is a plain mutable bean with no logic.
 * ExpressActivity reads only its command, and it treats a null command as a reply with no tracking
 * result.
 */
package com.alrobex.platform.data.voice;

/**
 * 单轮应答对象
 */
public class WordAnswer {

    // 返回的类型，文本类型或者是命令类型
    private int type;

    private PluginNode plugin;

    // 返回的文本
    private String content;

    // 返回的命令
    private CallCmd cmd;
    
    private ButtonsGroupsNode buttons;

    /**
     * Starts true, while nextRecord starts false; both keep these defaults until a setter changes
     * them.
     */
    private boolean tts = true;
    
    private boolean nextRecord = false;

    // 返回的录音控制
    private String recordParam;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * @return the plugin
     */
    public PluginNode getPlugin() {
        return plugin;
    }

    /**
     * @param plugin
     *            the plugin to set
     */
    public void setPlugin(PluginNode plugin) {
        this.plugin = plugin;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public CallCmd getCmd() {
        return cmd;
    }

    public void setCmd(CallCmd cmd) {
        this.cmd = cmd;
    }
    
    public ButtonsGroupsNode getButtons() {
    	return buttons;
    }
    
    public void setButtons(ButtonsGroupsNode buttons) {
    	this.buttons = buttons;
    }
    
	/**
	 * @return the nextRecord
	 */
	public boolean isNextRecord() {
		return nextRecord;
	}

	/**
	 * @param nextRecord the nextRecord to set
	 */
	public void setNextRecord(boolean nextRecord) {
		this.nextRecord = nextRecord;
	}

	public String getRecordParam() {
        return recordParam;
    }

    public void setRecordParam(String recordParam) {
        this.recordParam = recordParam;
    }

    public boolean isTts() {
        return tts;
    }

    public void setTts(boolean tts) {
        this.tts = tts;
    }
}
