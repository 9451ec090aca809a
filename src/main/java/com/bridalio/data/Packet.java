/*
 * Carries one command exchanged as JSON: its command id, a type code, a time string and the data
 * payload, set and read through plain accessors.
 */
package com.bridalio.data;

import org.json.JSONObject;

public class Packet {

	private String commandId, time;

	private int type;

	private JSONObject data;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getCommandId() {
		return commandId;
	}

	public void setCommandId(String command) {
		this.commandId = command;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String sendTime) {
		this.time = sendTime;
	}

	public JSONObject getData() {
		return data;
	}

	public void setData(JSONObject data) {
		this.data = data;
	}
}
