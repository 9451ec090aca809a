/*
 * Models a playlist with its owner, counts, view statistics and channels, and builds the list of
 * local items shown to the user. Shared static state, Channel.favLocalChannels and localPlaylists,
 * feeds both builders: one returns a flat list or null, the other a list split into sections with
 * headers and placeholders. Two playlists are treated as equal when their ids match.
 */
package com.bridalio.data;

import android.content.Context;

import com.bridalio.menudrawer.Category;
import com.bridalio.player.R;
import com.bridalio.utils.ListAdapter;

import java.util.ArrayList;

public class Playlist {

	private int userId, aritistId, playlistId, likeCount, type, privacy, viewAllTime, viewThisWeek, viewThisMonth, viewThisYear, channelNumber;

	private String countryCode, description, name, url, thumbnail, publishedDate, userName;

	private ArrayList<Channel> channels;

	/**
	 * Local folders shared across the app; read by both list builders below and may be null.
	 */
	public static ArrayList<Playlist> localPlaylists;

	public static final int LOAD_NUMBER = 20;

	/**
	 * Thumbnail, publishedDate, userName, channelNumber and channels are not set here and keep
	 * null or 0.
	 */
	public Playlist(int userId, int aritistId, int playlistId, int likeCount, int type, int privacy, String countryCode, String description, String name, String url, int viewAllTime, int viewThisWeek, int viewThisMonth, int viewThisYear) {
		super();
		this.userId = userId;
		this.aritistId = aritistId;
		this.playlistId = playlistId;
		this.likeCount = likeCount;
		this.type = type;
		this.privacy = privacy;
		this.countryCode = countryCode;
		this.description = description;
		this.name = name;
		this.url = url;
		this.viewAllTime = viewAllTime;
		this.viewThisWeek = viewThisWeek;
		this.viewThisMonth = viewThisMonth;
		this.viewThisYear = viewThisYear;
	}

	public Playlist() {
		super();
	}

	/**
	 * Favorite channels come first, then local playlists; if both are null or empty, null is
	 * returned instead of an empty list.
	 */
	public static ArrayList<Object> getLocalPlaylistAndFavChannel() {
		ArrayList<Object> objects = new ArrayList<Object>();

		if (Channel.favLocalChannels != null) objects.addAll(Channel.favLocalChannels);
		if (localPlaylists != null) objects.addAll(localPlaylists);
		if (objects.isEmpty()) objects = null;
		return objects;
	}

	/**
	 * Never returns null or an empty list: each section is a Category header followed by its items
	 * or one placeholder. For example, with no favorites and two folders the result is the
	 * favorites header, the no-favorites text, the folder header, then the two playlists.
	 */
	public static ArrayList<Object> getLocalPlaylistAndFavChannelWithCategory(Context context) {
		ArrayList<Object> objects = new ArrayList<Object>();
		
		objects.add(new Category(-1, context.getString(R.string.fav_video)));
		if (Channel.favLocalChannels != null && !Channel.favLocalChannels.isEmpty()) {
			objects.addAll(Channel.favLocalChannels);
		} else {
			// A plain text row stands in for the empty favorites section.
			objects.add(new ListAdapter.Text(context.getString(R.string.no_fav_video)));
		}
		
		objects.add(new Category(-1, context.getString(R.string.folder)));
		if (localPlaylists != null && !localPlaylists.isEmpty()) {
			objects.addAll(localPlaylists);
		} else {
			// The empty folder section gets a ScanLocalVideo row rather than a plain text row.
			objects.add(new ListAdapter.ScanLocalVideo(context.getString(R.string.no_folder)));
		}
		
		return objects;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public int getAritistId() {
		return aritistId;
	}

	public void setAritistId(int aritistId) {
		this.aritistId = aritistId;
	}

	public int getPlaylistId() {
		return playlistId;
	}

	public void setPlaylistId(int playlistId) {
		this.playlistId = playlistId;
	}

	public int getLikeCount() {
		return likeCount;
	}

	public void setLikeCount(int likeCount) {
		this.likeCount = likeCount;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getPrivacy() {
		return privacy;
	}

	public void setPrivacy(int privacy) {
		this.privacy = privacy;
	}

	public String getCountryCode() {
		return countryCode;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getViewAllTime() {
		return viewAllTime;
	}

	public void setViewAllTime(int viewAllTime) {
		this.viewAllTime = viewAllTime;
	}

	public int getViewThisWeek() {
		return viewThisWeek;
	}

	public void setViewThisWeek(int viewThisWeek) {
		this.viewThisWeek = viewThisWeek;
	}

	public int getViewThisMonth() {
		return viewThisMonth;
	}

	public void setViewThisMonth(int viewThisMonth) {
		this.viewThisMonth = viewThisMonth;
	}

	public int getViewThisYear() {
		return viewThisYear;
	}

	public void setViewThisYear(int viewThisYear) {
		this.viewThisYear = viewThisYear;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	public String getPublishedDate() {
		return publishedDate;
	}

	public void setPublishedDate(String publishedDate) {
		this.publishedDate = publishedDate;
	}

	public int getChannelNumber() {
		return channelNumber;
	}

	public void setChannelNumber(int channelNumber) {
		this.channelNumber = channelNumber;
	}

	public String getUserName() {
		// Both a real null and the literal string "null" fall back to a fixed default name.
		return (userName == null || userName.equals("null")) ? "DemoStudio" : userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public ArrayList<Channel> getChannels() {
		return channels;
	}

	public void setChannels(ArrayList<Channel> channels) {
		this.channels = channels;
	}

	// index -1 appends at the end
	public void addChannels(ArrayList<Channel> channels, int index) {
		if (channels != null) {
			if (this.channels == null) this.channels = new ArrayList<Channel>();
			if (index == -1) this.channels.addAll(channels);
			else this.channels.addAll(index, channels);
		}
	}

	/**
	 * Matches on playlistId alone, so list calls such as contains and indexOf find a playlist by
	 * id even when other fields differ.
	 */
	@Override
	public boolean equals(Object o) {
		return o instanceof Playlist && ((Playlist) o).getPlaylistId() == playlistId;
	}
}
