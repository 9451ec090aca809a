/*
 * Holds one account's profile, preferences and counts, and keeps the signed-in account in the
 * shared static field user. Most string setters turn the literal text "null" into a real null, so
 * later null checks such as those in toJson and getFullName see a missing value. toJson builds a
 * JSON object for this account and mixes in the current channel's id. The static methods replace
 * or clear the signed-in account. loginMDC starts a background login from the email and password
 * stored in shared preferences and reports the outcome through a callback.
 */
package com.bridalio.data;

import android.content.Context;

import com.bridalio.Interface.IAsyncTask;
import com.bridalio.Interface.IUser;
import com.bridalio.activity.MainActivity;
import com.bridalio.utils.AsyncTask;
import com.bridalio.utils.ServerManager;
import com.bridalio.utils.Tools;

import org.json.JSONException;
import org.json.JSONObject;

public class User {

    public static final int ACCOUNT_MDC = 0;
    public static final int ACCOUNT_FACEBOOK = 1;
    public static final int LOAD_NUMBER = 20;

    /**
     * The signed-in account, shared by the whole process. Either setUser replaces it and logout
     * sets it to null, so callers must handle null before any setUser call and after logout.
     */
    public static User user;
    private int userId;
    private String nickName;
    private String fullName;
    private String email;
    private String avatarUrl;
    private String facebookId;
    private String phone;
    private String youtubeId;
    private int type;
    private int status;
    private String statusMessage;
    private String birthday;
    private String sex;
    /**
     * Starts at -1, and the setters only replace it with a parsed String or an Integer value.
     */
    private int nowPlayingSongId = -1;
    private int nowPlayingPlaylistId = -1;
    private String nowPlayingTime;
    private String countryCode;
    private String languageCode;
    private String token;
    private int role;
    private String password;

    /**
     * Neither constructor sets the four counters, so they stay at 0 until their setters run.
     */
    private int playlistNumber;
    private int pinnedPlaylistNumber;
    private int friendNumber;
    private int channelNumber;

    public User() {
    }

    /**
     * Stores every argument exactly as given, so here the text "null" is kept as is, unlike in the
     * setters. The password and the four counters keep their defaults.
     */
    public User(int userId, String nickName, String fullName, String email, String avatarUrl,
                String facebookId, String phone, String youtubeId, int type, int status, String statusMessage,
                String birthday, String sex, int nowPlayingSongId, int nowPlayingPlaylistId, String nowPlayingTime,
                String countryCode, String languageCode, String token, int role) {
        this.userId = userId;
        this.nickName = nickName;
        this.fullName = fullName;
        this.email = email;
        this.avatarUrl = avatarUrl;
        this.facebookId = facebookId;
        this.phone = phone;
        this.youtubeId = youtubeId;
        this.type = type;
        this.status = status;
        this.statusMessage = statusMessage;
        this.birthday = birthday;
        this.sex = sex;
        this.nowPlayingSongId = nowPlayingSongId;
        this.nowPlayingPlaylistId = nowPlayingPlaylistId;
        this.nowPlayingTime = nowPlayingTime;
        this.countryCode = countryCode;
        this.languageCode = languageCode;
        this.token = token;
        this.role = role;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject object = new JSONObject();
        // UserName is filled from nickName, not from fullName or getFullName.
        object.put("UserName", nickName);
        // A missing avatar is sent as an empty string rather than as null.
        if (avatarUrl == null) {
            object.put("Avatar", "");
        } else {
            object.put("Avatar", avatarUrl);
        }
        object.put("UserId", userId);
        object.put("Email", email);
        object.put("FacebookId", facebookId);
        // StreamId carries the current channel's id, or 0 when Channel.currentChannel is null. It
        // reflects global channel state at call time, not a field of this account.
        if (Channel.currentChannel == null)
            object.put("StreamId", 0);
        else object.put("StreamId", Channel.currentChannel.getChannelId());
        return object;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    /**
     * Falls back to the nick name, so a full name set to the text "null" (which setFullName stores
     * as null) still yields the nick name.
     */
    public String getFullName() {
        return fullName != null ? fullName : nickName;
    }

    public void setFullName(String fullName) {
        // Only the exact text "null" is mapped to null; "NULL" or "" are stored unchanged. The
        // other string setters repeat the same rule.
        if (fullName != null && fullName.equals("null")) {
            this.fullName = null;
        } else {
            this.fullName = fullName;
        }
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        if (email != null && email.equals("null")) {
            this.email = null;
        } else {
            this.email = email;
        }
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        if (avatarUrl != null && avatarUrl.equals("null")) {
            this.avatarUrl = null;
        } else {
            this.avatarUrl = avatarUrl;
        }
    }

    public String getFacebookId() {
        return facebookId;
    }

    public void setFacebookId(String facebookId) {
        if (facebookId != null && facebookId.equals("null")) {
            this.facebookId = null;
        } else {
            this.facebookId = facebookId;
        }
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        if (phone != null && phone.equals("null")) {
            this.phone = null;
        } else {
            this.phone = phone;
        }
    }

    public String getYoutubeId() {
        return youtubeId;
    }

    public void setYoutubeId(String youtubeId) {
        if (youtubeId != null && youtubeId.equals("null")) {
            this.youtubeId = null;
        } else {
            this.youtubeId = youtubeId;
        }
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    public void setStatusMessage(String statusMessage) {
        if (statusMessage != null && statusMessage.equals("null")) {
            this.statusMessage = null;
        } else {
            this.statusMessage = statusMessage;
        }
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        if (birthday != null && birthday.equals("null")) {
            this.birthday = null;
        } else {
            this.birthday = birthday;
        }
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        if (sex != null && sex.equals("null")) {
            this.sex = null;
        } else {
            this.sex = sex;
        }
    }

    public int getNowPlayingSongId() {
        return nowPlayingSongId;
    }

    /**
     * Accepts either a String or an Integer. A String is parsed, so "42" gives 42, and an Integer
     * is stored as is. An unparsable string such as "abc", a null, or any other type such as a
     * Long leaves the previous value in place, which is -1 by default.
     */
    public void setNowPlayingSongId(Object nowPlayingSongId) {
        if (nowPlayingSongId instanceof String) {
            try {
                this.nowPlayingSongId = Integer.parseInt((String) nowPlayingSongId);
            } catch (NumberFormatException e) {
            }
        } else if (nowPlayingSongId instanceof Integer) {
            this.nowPlayingSongId = (Integer) nowPlayingSongId;
        }
    }

    public int getNowPlayingPlaylistId() {
        return nowPlayingPlaylistId;
    }

    /**
     * Follows the same rules as setNowPlayingSongId: "7" or Integer 7 both give 7, and anything
     * else keeps the old value.
     */
    public void setNowPlayingPlaylistId(Object nowPlayingPlaylistId) {
        if (nowPlayingPlaylistId instanceof String) {
            try {
                this.nowPlayingPlaylistId = Integer.parseInt((String) nowPlayingPlaylistId);
            } catch (NumberFormatException e) {
            }
        } else if (nowPlayingPlaylistId instanceof Integer) {
            this.nowPlayingPlaylistId = (Integer) nowPlayingPlaylistId;
        }
    }

    public String getNowPlayingTime() {
        return nowPlayingTime;
    }

    public void setNowPlayingTime(String nowPlayingTime) {
        if (nowPlayingTime != null && nowPlayingTime.equals("null")) {
            this.nowPlayingTime = null;
        } else {
            this.nowPlayingTime = nowPlayingTime;
        }
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        if (countryCode != null && countryCode.equals("null")) {
            this.countryCode = null;
        } else {
            this.countryCode = countryCode;
        }
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public void setLanguageCode(String languageCode) {
        if (languageCode != null && languageCode.equals("null")) {
            this.languageCode = null;
        } else {
            this.languageCode = languageCode;
        }
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        if (password != null && password.equals("null")) {
            this.password = null;
        } else {
            this.password = password;
        }
    }

    public static User getUser() {
        return user;
    }

    public static void setUser(User newUser) {
        user = newUser;
    }

    public static void setUser(int userId, String nickName, String fullName, String email, String avatarUrl,
                               String facebookId, String phone, String youtubeId, int type, int status, String statusMessage,
                               String birthday, String sex, int nowPlayingSongId, int nowPlayingPlaylistId, String nowPlayingTime,
                               String countryCode, String languageCode, String token, int role) {
        // Builds a fresh User through the full constructor and makes it the signed-in one.
        // Whatever the previous instance held, including its password and counters, is dropped.
        user = new User(userId, nickName, fullName, email, avatarUrl, facebookId, phone, youtubeId, type,
                status, statusMessage, birthday, sex, nowPlayingSongId, nowPlayingPlaylistId, nowPlayingTime,
                countryCode, languageCode, token, role);
    }

    /**
     * Clears the signed-in account and removes preference keys "1", "2", "3" and "28". loginMDC
     * reads the email from "1" and the password from "2", so after this it returns false until
     * both are stored again.
     */
    public static void logout(Context context) {
        user = null;
        Tools.removeSharedPreferences(context, "1");
        Tools.removeSharedPreferences(context, "2");
        Tools.removeSharedPreferences(context, "3");
        Tools.removeSharedPreferences(context, "28");
    }

    /**
     * Returns true once a login task has been started. It returns false when either stored
     * credential is missing, and then loginAuto is never called. The outcome arrives later through
     * loginAuto: false on cancel, or whatever ServerManager.loginMDC returned on completion.
     */
    public static boolean loginMDC(final Context context, final IUser.setOnLoginAutoResult loginAuto) {
        final String email = (String) Tools.getSharedPreferences(context, "1", null);
        final String pass = (String) Tools.getSharedPreferences(context, "2", null);
        if (email != null && pass != null) {

            // Any earlier login task still held in Global.taskLogin is stopped before the field is
            // overwritten, so only the newest task stays referenced there.
            if (Global.taskLogin != null)
                Global.taskLogin.stop();
            Global.taskLogin = new AsyncTask(context);
            Global.taskLogin.setRunImmediately(true);
            Global.taskLogin.setOnCancelListener(new IAsyncTask.setOnCancelListener() {
                @Override
                public void onCancelListener(Object obj) {
                    loginAuto.onLoginAutoResult(false);
                }
            });
            Global.taskLogin.setOnCompleteTaskListener(new IAsyncTask.setOnCompeteTask() {
                @Override
                public void onComplete(int command, MainActivity controller, Object obj) {
                    // The server result is forwarded unchanged, so the object the callback
                    // receives depends on what ServerManager.loginMDC returns.
                    loginAuto.onLoginAutoResult(obj);
                }
            });
            Global.taskLogin.start(null, new IAsyncTask.ITask() {
                @Override
                public Object executeTask(Object obj) {
                    // email and pass are final locals read before the task started, so preference
                    // changes made afterwards do not affect this attempt.
                    return ServerManager.loginMDC(context, email, pass);
                }
            });
            return true;
        } else
            return false;
    }

    public int getFriendNumber() {
        return friendNumber;
    }

    public void setFriendNumber(int friendNumber) {
        this.friendNumber = friendNumber;
    }

    public int getPlaylistNumber() {
        return playlistNumber;
    }

    public void setPlaylistNumber(int playlistNumber) {
        this.playlistNumber = playlistNumber;
    }

    public int getPinnedPlaylistNumber() {
        return pinnedPlaylistNumber;
    }

    public void setPinnedPlaylistNumber(int pinnedPlaylistNumber) {
        this.pinnedPlaylistNumber = pinnedPlaylistNumber;
    }

    @Override
    public boolean equals(Object o) {
        // Two users are equal whenever their ids match, whatever their other fields hold; two
        // instances with id 5 but different names compare equal.
        return o instanceof User && ((User) o).getUserId() == userId;
    }

    public int getChannelNumber() {
        return channelNumber;
    }

    public void setChannelNumber(int channelNumber) {
        this.channelNumber = channelNumber;
    }
}
