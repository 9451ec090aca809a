/*
 * Callbacks invoked when a setting changes, covering video, connection timeout, brightness,
 * timers, login, decoding, recording, theme and subtitles. Most of them pass the new value as an
 * untyped Object that the receiver must cast. The decoding type arrives as an int and the theme as
 * a ThemeObject.
 */
package com.bridalio.Interface;

import com.bridalio.utils.ThemeManager;

public interface ISetting {
	public void onSettingDisableVideo(Object object);

	public void onSettingConnectionTimeOut(Object object);

	public void onSettingChangeBrightness(Object object);

	public void onSettingSleepTimer(Object object);

	public void onSettingAlarmChange(Object object);

	public void onSettingChangeAutomaticallyLogin(Object object);

	public void onSettingChangeDecodingType(int decodingType);

	public void onSettingChangeRecordingFormat(Object object);

	public void onSettingThemeChange(ThemeManager.ThemeObject data);

	public void onSettingChangeSubtitle(Object object);

	public void onSettingChangeSubtitleFontColor(Object object);

	public void onSettingChangeSubtitleFontSize(Object object);

	public void onSettingChangeSubtitleDelay(Object data);
}
