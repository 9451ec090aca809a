/*
 * Keeps a list of named UI themes whose images live in a local folder and on a server, split by
 * screen density. sharedInstant must run first, because it sets the local theme path and the
 * density folder that ThemeObject and the folder check read. loadThemeConfig fills themes from the
 * cached JSON in shared preferences and may then refresh it from the server in the background.
 * downloadTheme then fetches a theme's missing images into its local folder.
 */
package com.bridalio.utils;

import android.content.Context;

import com.bridalio.Interface.IAsyncTask;
import com.bridalio.data.Constants;
import com.bridalio.data.Device;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThemeManager {
	public static final String DEFAULT_THEME = "Default";
	public static String PATH_LOCAL_THEME;
	public static final String PATH_SERVER_THEME = "http://media-cdn.example/livemedia/themes/";
	public static final String PATH_CONFIG = PATH_SERVER_THEME + "config.json";
	public static String dpi;
	
	public static final String SHARE_PREFERENCE_FILE = "SHARE_PREFERENCE_FILE" + ThemeManager.class.getSimpleName();
	public static final String SHARE_PREFERENCE_CURRENT_THEME = "0";
	public static final String SHARE_PREFERENCE_ALL_THEMES = "1";
	
	private static ThemeManager sharedInstant;
	/**
	 * Picks the density folder once, on the first call. A Device.deviceType of 1 gives xxhdpi.
	 * Otherwise a Device.dpi of 240 or less gives hdpi, up to 320 gives xhdpi, and anything above
	 * gives xxhdpi, so 280 gives xhdpi.
	 */
	public static ThemeManager sharedInstant() {
		if (sharedInstant == null) {
			sharedInstant = new ThemeManager();
			PATH_LOCAL_THEME = Constants.PATH_FOLDER + "themes/";
			if (Device.deviceType == 1)
				dpi = "xxhdpi";
			else if (Device.dpi <= 240) 
				dpi = "hdpi";
			else if (Device.dpi <= 320) 
				dpi = "xhdpi";
			else dpi = "xxhdpi";
		}
		return sharedInstant;
	}
	
	public ArrayList<ThemeObject> themes;
	
	/**
	 * Entries without a "Name" key, or whose name does not resolve inside the local theme folder,
	 * are skipped. Building each ThemeObject also creates its folder, and null input gives an
	 * empty list.
	 */
	public ArrayList<ThemeObject> themesFromJsonArray(JSONArray jsonArray) throws JSONException {
		ArrayList<ThemeObject> themes = new ArrayList<ThemeObject>();
		if (jsonArray != null) {
			int length = jsonArray.length();
			for (int i = 0; i < length; i++) {
				JSONObject jsonObj = jsonArray.getJSONObject(i);
				if (jsonObj.has("Name")) {
					String themeName = jsonObj.getString("Name");
					if (!isInThemeFolder(themeName))
						continue;
					ThemeObject theme = new ThemeObject(themeName);
					if (theme != null)
						themes.add(theme);
				}
			}
		}
		return themes;
	}
	
	/**
	 * Builds a fresh object from the stored name on each call, falling back to DEFAULT_THEME when
	 * none is saved.
	 */
	public ThemeObject currentTheme(Context context) {
		String currentTheme = (String) Tools.getSharedPreferences(context, SHARE_PREFERENCE_FILE, SHARE_PREFERENCE_CURRENT_THEME, null);
		if (currentTheme == null) 
			// return default theme: 
			currentTheme = DEFAULT_THEME;
		return new ThemeObject(currentTheme);
	}

	public void loadThemeConfig(final Context context, boolean fromServer) throws JSONException {
		// The cached config is parsed first and synchronously, so themes is set before any server
		// reply. Bad cached JSON leaves themes unchanged.
		String sTheme = (String) Tools.getSharedPreferences(context, SHARE_PREFERENCE_FILE, SHARE_PREFERENCE_ALL_THEMES, null);
		if (sTheme != null) 
			try {
				themes = themesFromJsonArray(new JSONArray(sTheme));
			} catch (JSONException e) {
			}
		if (fromServer) {
			AsyncTask task = new AsyncTask(context);
			task.setRunImmediately(true);
			task.start(null, new IAsyncTask.ITask() {
				
				@Override
				public Object executeTask(Object task) {
					if (Tools.checkInternetConnection(context)) {
						Object result = ConnectionManager.connectToServer(ThemeManager.PATH_CONFIG, 120,120);
						if (result instanceof String) {
							String json = (String)result;
							Log.i("Theme Config: " + json);
							// The raw reply is cached before parsing, so the next call starts from
							// it even if parsing here fails. Because themes is replaced from the
							// background task, readers may see the old list until the task
							// finishes.
							Tools.setSharedPreferences(context, SHARE_PREFERENCE_FILE, SHARE_PREFERENCE_ALL_THEMES, json);
							try {
								themes = themesFromJsonArray(new JSONArray(json));
								Log.i("Load " + (themes == null ? 0: themes.size()) + " theme");
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
					return null;
				}
			});
		}
	}

	/**
	 * Resolves both paths canonically and requires the theme path to sit strictly below the base,
	 * so a name like ../other, or one that resolves to the base itself, is rejected.
	 */
	private static boolean isInThemeFolder(String themeName) {
		try {
			String base = new File(PATH_LOCAL_THEME).getCanonicalPath();
			String path = new File(PATH_LOCAL_THEME + themeName).getCanonicalPath();
			return path.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	public boolean downloadTheme (AsyncTask task, ThemeObject theme) throws JSONException {
		if (!isInThemeFolder(theme.getName()))
			return false;
		
		File dic = new File(PATH_LOCAL_THEME);
		if (!dic.exists()) dic.mkdirs();
		boolean result = true;
		
		// The header image is appended here because it is not in imageNames. It is the only file
		// whose failed download does not abort the method.
		ArrayList<String> names = new ArrayList<String>();
		names.addAll(theme.imageNames);
		names.add(ThemeObject.kHeaderBg);
		int size = names.size();
		int count = 0;
		for (String name: names) {
			String pathServer = PATH_SERVER_THEME + theme.getName() + "/" + dpi + "/" + name;
			String pathLocal = PATH_LOCAL_THEME + theme.getName() + "/" + name;
			// Files already on disk are not downloaded again but still count toward progress.
			if (!new File(pathLocal).exists())
				if (!ConnectionManager.downloadFile(pathServer, pathLocal))
					if (!name.equals(ThemeObject.kHeaderBg))
						return false;
			count++;
			// Progress is a percentage of the 11 names, so after 3 files it is 3*100/11 = 27.
			task.updateProgress(count*100/size);
		}
		
		return result;
	}
	
	public static class ThemeObject {
		public String pathImageFolder;
		public ArrayList<String> imageNames;
		public static final String kIntroBg = "IntroBg.png";
		public static final String kPosterPortBg = "PosterPortBg.png";
		public static final String kPosterLandBg = "PosterLandBg.png";
		public static final String kControlBg = "ControlBg.png";
		public static final String kLeftMenuBg = "LeftMenuBg.png";
		public static final String kRightMenuBg = "RightMenuBg.png";
		public static final String kHeaderBg = "HeaderBg.png";
		public static final String kPlayNormal = "PlayNormal.png";
		public static final String kPlayActive = "PlayActive.png";
		public static final String kPauseNormal = "PauseNormal.png";
		public static final String kPauseActive = "PauseActive.png";

		/**
		 * Starts with the ten standard image names, and the header is kept out of this list.
		 */
		public ThemeObject(String name) {
			setName(name);
			imageNames = new ArrayList<String>();
			imageNames.add(kIntroBg);
			imageNames.add(kPosterPortBg);
			imageNames.add(kPosterLandBg);
			imageNames.add(kControlBg);
			imageNames.add(kLeftMenuBg);
			imageNames.add(kRightMenuBg);
			imageNames.add(kPlayNormal);
			imageNames.add(kPlayActive);
			imageNames.add(kPauseNormal);
			imageNames.add(kPauseActive);
		}

		private String name;
		public void setName(String name) {
			this.name = name;
			pathImageFolder = PATH_LOCAL_THEME + name + "/";
			File dic = new File(pathImageFolder);
			// A missing folder is created here, so merely building an object touches storage.
			if (dic.isFile() || !dic.exists())
				dic.mkdirs();
		}
		
		/**
		 * Returns true only when every listed image exists locally, and the header is not checked.
		 */
		public boolean exist() {
			boolean result = true;
			if (imageNames != null) 
				for (String fileName: imageNames) {
					File file = new File(PATH_LOCAL_THEME + name + "/" + fileName);
					if (!file.exists()) {
						result = false;
						break;
					}
				}
			return result;
		}
		
		public String pathServer(String imageName) {
			return PATH_SERVER_THEME + name + "/" + dpi + "/" + imageName;
		}
		
		public String pathLocal(String imageName) {
			return PATH_LOCAL_THEME + name + "/" + imageName;
		}
		public String getName() {
			return name;
		}
		
		@Override
		public boolean equals(Object o) {
			// Two objects with equal non-null names match, and otherwise it falls back to
			// identity.
			return ((o instanceof ThemeObject) && (name != null) && name.equals(((ThemeObject)o).name)) ? true:super.equals(o);
		}
	}
}
