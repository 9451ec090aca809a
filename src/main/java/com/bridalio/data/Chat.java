/*
 * Models one chat message tied to a stream, with sender details and a time string, and builds it
 * from a JSON object in getMessageFromJson. Each JSON key is read only when present, so absent
 * keys leave the int fields at 0 and the strings null. The parser never sets owner or timeTag;
 * those change only through their setters.
 */
package com.bridalio.data;

import com.bridalio.utils.Tools;

import org.json.JSONException;
import org.json.JSONObject;

public class Chat {
    private int messageId;
    private String message;
    private String userName;
    private String avatarUrl;
    private String time;
    private String timeTag;
    private int owner;
    private int streamId;
    private int userId;

    public int getMessageId() {
        return messageId;
    }

    public void setMessageId(int id) {
        this.messageId = id;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getOwner() {
        return owner;
    }

    public void setOwner(int owner) {
        this.owner = owner;
    }

    public int getStreamId() {
        return streamId;
    }

    public void setStreamId(int streamId) {
        this.streamId = streamId;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    /**
     * Example: {"ChatId":5,"Message":"hi"} gives messageId 5 and message "hi", with streamId and
     * userId 0 and userName, avatarUrl and time null. A present ChatId or StreamId whose value is
     * not a number makes getInt throw JSONException, which reaches the caller.
     */
    public static Chat getMessageFromJson(JSONObject chatObject) throws JSONException {
        Chat chat = new Chat();
        if (chatObject.has("ChatId")) {
            chat.setMessageId(chatObject.getInt("ChatId"));
        }
        if (chatObject.has("Avatar")) {
            chat.setAvatarUrl(chatObject.getString("Avatar"));
        }
        if (chatObject.has("Time")) {
            chat.setTime(chatObject.getString("Time"));
        }
        if (chatObject.has("StreamId")) {
            chat.setStreamId(chatObject.getInt("StreamId"));
        }
        if (chatObject.has("UserName")) {
            chat.setUserName(chatObject.getString("UserName"));
        }
        if (chatObject.has("Message")) {
            chat.setMessage(chatObject.getString("Message"));
        }
        if (chatObject.has("UserId")) {
            // UserId alone goes through Tools.getIntFromJson rather than getInt.
            chat.setUserId(Tools.getIntFromJson(chatObject,"UserId"));
        }
        return chat;
    }

    public String getTimeTag() {
        return timeTag;
    }

    public void setTimeTag(String timeTag) {
        this.timeTag = timeTag;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }
}
