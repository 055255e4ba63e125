/*
 * Event object a plugin view sends: a type fixed at creation plus an ordered list of string values
 * that can be appended or inserted at a position.
 */
package com.drarolor.framework.pnp.plugin;

import java.util.ArrayList;
import java.util.List;

public class ViewEvent {
   
	private List<String> data = new ArrayList<String>();
	public  EnumViewEventType eventType;
	
	public ViewEvent(EnumViewEventType  eventType) {
		this.eventType = eventType;
	}
	
	public void addData(String param){
		data.add(param);
	}
	public void addData(int location, String param){
		data.add(location,param);
	}
	/**
	 * 返回 插件的 放送的数据
	 * @return
	 */
	public List<String> getData(){
		// Returns the live list, so changes made by the caller show up in the event.
		return data;
	}
	
	public EnumViewEventType getEventType() {
		return eventType;
	}

	public String  toStringParmas() {
		if(data!=null){
			StringBuilder sb = new StringBuilder();
				for (String str : data) { 
					sb.append("========[value=" + str + "]=========\n");
				}
			return sb.toString();
		}else{
			return "";
		}
	}
}
