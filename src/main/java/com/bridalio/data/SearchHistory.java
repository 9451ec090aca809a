/*
 * Keeps recent search strings, newest first, in a static list that is saved to preferences as one
 * newline-joined string. addHistory saves after each change, and getHistorys loads from
 * preferences only when the in-memory list does not exist yet.
 */
package com.bridalio.data;

import android.content.Context;

import com.bridalio.utils.Tools;

import java.util.ArrayList;
import java.util.Arrays;

public class SearchHistory {

	public static ArrayList<String> historys;

	public static final int MAX_HISTORY = 20;

	/**
	 * Null and duplicate entries are ignored, and a duplicate is not moved to the front. With 20
	 * entries stored, the list is cut to the first 19 before insertion, so the size stays 20 and
	 * the oldest entry is dropped.
	 */
	public static void addHistory(Context context, String his) {
		if (his != null) {
			if (SearchHistory.historys == null) SearchHistory.historys = new ArrayList<String>();
			if (!historys.contains(his)) {
				if (historys.size() >= MAX_HISTORY) historys = new ArrayList<String>(historys.subList(0, MAX_HISTORY - 1));
				historys.add(0, his);
				saveHistory(context);
			}
		}
	}

	public static void clear(Context context) {
		if (historys != null) historys.clear();
		Tools.removeSharedPreferences(context, "6");
	}

	/**
	 * Each entry gets a trailing newline; split later drops the final empty piece, so entries
	 * survive a round trip as long as none contains a newline.
	 */
	public static void saveHistory(Context context) {
		if (historys != null) {
			// stored as one newline-separated string
			StringBuilder sHis = new StringBuilder();
			for (String s : historys)
				sHis.append(s + "\n");
			Tools.setSharedPreferences(context, "6", sHis.toString());
		}
	}

	/**
	 * Replaces the in-memory list only when something was saved; otherwise the current list,
	 * possibly null, is returned unchanged.
	 */
	public static ArrayList<String> getHistoryFromMemory(Context context) {
		String sHis = (String) Tools.getSharedPreferences(context, "6", null);
		if (sHis != null) {
			historys = new ArrayList<String>();
			String[] aHis = sHis.split("\n");
			historys.addAll(Arrays.asList(aHis));
		}
		return historys;
	}

	/**
	 * Returns null only when nothing is in memory and nothing is saved.
	 */
	public static String[] getHistorys(Context context) {
		// When historys is empty toArray returns an empty array.
		if (historys != null) return historys.toArray(new String[0]);
		else {
			getHistoryFromMemory(context);
			if (historys != null) {
				return historys.toArray(new String[0]);
			} else return null;
		}
	}
}
