/*
 * Represents a chat message exchanged with the server as JSON and orders messages by time.
 * getMessageFromJson builds one from a server object and toJson writes it back, using the same key
 * names. compareTo lets lists of messages be sorted chronologically, using the tag as a fallback
 * when the time is missing.
 */
package com.bridalio.data;

import android.content.Context;

import com.bridalio.utils.ServerManager;
import com.bridalio.utils.Tools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Message implements Comparable<Message> {

	/**
	 * Values held in state; a message built without a State key keeps 0, which is STATE_PENDING.
	 */
	public static final int STATE_PENDING = 0, STATE_DELIVERED = 1, STATE_WATCHED = 2, STATE_ERROR = -1;

	private int messageId;

	private User from, to;

	private String message, time, tag;

	private int state, type;

	public int getChatId() {
		return messageId;
	}

	public void setChatId(int messageId) {
		this.messageId = messageId;
	}

	public User getFrom() {
		return from;
	}

	public void setFrom(User from) {
		this.from = from;
	}

	public User getTo() {
		return to;
	}

	public void setTo(User to) {
		this.to = to;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * Copies only the keys that are present, so any missing key leaves its field null or 0; the
	 * sender and recipient are decoded by ServerManager.userFromJSONObj.
	 */
	public static Message getMessageFromJson(Context context, JSONObject msgJson) throws JSONException {
		Message msg = new Message();
		if (msgJson.has("Message")) msg.setMessage(msgJson.getString("Message"));
		if (msgJson.has("FromUser")) msg.setFrom(ServerManager.userFromJSONObj(context, msgJson.getJSONObject("FromUser")));
		if (msgJson.has("ToUser")) msg.setTo(ServerManager.userFromJSONObj(context, msgJson.getJSONObject("ToUser")));
		if (msgJson.has("State")) msg.setState(msgJson.getInt("State"));
		if (msgJson.has("Time")) msg.setTime(msgJson.getString("Time"));
		if (msgJson.has("MessageId")) msg.setChatId(msgJson.getInt("MessageId"));
		if (msgJson.has("Tag")) msg.setTag(msgJson.getString("Tag"));

		return msg;
	}

	/**
	 * FromUser and ToUser are left out when null; with org.json, putting a null value removes the
	 * key, so a null message, time or tag is omitted as well.
	 */
	public JSONObject toJson() throws JSONException {
		JSONObject jsonobj = new JSONObject();

		jsonobj.put("MessageId", messageId);
		jsonobj.put("State", state);
		if (from != null) jsonobj.put("FromUser", from.toJson());
		if (to != null) jsonobj.put("ToUser", to.toJson());

		jsonobj.put("Message", message);
		jsonobj.put("Time", time);
		jsonobj.put("Tag", tag);
		jsonobj.put("Type", type);

		return jsonobj;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	@Override
	public int compareTo(Message another) {
		// Two parsed dates are ordered by time, and equal times give 0.
		// An unparseable time yields 0.
		SimpleDateFormat preFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		int result = 0;

		// fall back to the tag when no time is set
		String tag1 = time == null ? Tools.formatTimezoneBack(tag) : time;
		// Applies the same fallback to the other message: formatTimezoneBack converts its tag so
		// it can be parsed with the pattern above.
		String tag2 = another.getTime() == null ? Tools.formatTimezoneBack(another.getTag()) : another.getTime();

		// If either string fails to parse, or is null, the method returns 0 without comparing
		// further.
		try {
			Date date1 = preFormat.parse(tag1);
			Date date2 = preFormat.parse(tag2);

			// Earlier times sort first, for example a message one second older gives a negative
			// result.
			result = date1.compareTo(date2);
		} catch (ParseException e) {

			e.printStackTrace();

		}

		return result;
	}

}
