/*
 * Holds server-supplied settings such as the update and market URLs, edge server, version, message
 * and price in static fields. getLocalConfig reloads the three URL fields from a preference file
 * and saveLocalConfig writes them back; the other fields are only kept in memory.
 */
package com.bridalio.data;

import android.content.Context;

import com.bridalio.utils.Tools;

public class ServerConfig {

	public static String updateUrl, recentChanges, version, currentDate, message, edgeServer, marketUrl;

	public static double price;

	public static final String SHARE_UPDATE_URL = "0", SHARE_MARKET_URL = "1", SHARE_EDGE_SERVER = "2";

	/**
	 * Values absent from storage become null, except edgeServer, which has a built-in default.
	 */
	public static void getLocalConfig(Context context) {
		updateUrl = (String) Tools.getSharedPreferences(context, "share_reference_server_config", SHARE_UPDATE_URL, null);
		marketUrl = (String) Tools.getSharedPreferences(context, "share_reference_server_config", SHARE_MARKET_URL, null);
		edgeServer = (String) Tools.getSharedPreferences(context, "share_reference_server_config", "http://edge.server.example/");
	}

	/**
	 * Null fields are skipped, so a value saved earlier is kept rather than removed.
	 */
	public static void saveLocalConfig(Context context) {
		if (updateUrl != null) Tools.setSharedPreferences(context, "share_reference_server_config", SHARE_UPDATE_URL, updateUrl);
		if (marketUrl != null) Tools.setSharedPreferences(context, "share_reference_server_config", SHARE_MARKET_URL, marketUrl);
		if (edgeServer != null) Tools.setSharedPreferences(context, "share_reference_server_config", edgeServer);
	}

	public static String getMarketUrl() {
		return marketUrl;
	}

	public static String getUpdateUrl() {
		return updateUrl;
	}
}
