/*
 * Keeps subtitle settings and the loaded captions in static fields, so the whole process shares
 * one subtitle state. init loads four settings from shared preferences. getSubtitlePath records an
 * .srt file found beside a channel's media file, and getSubtitle parses a file into timedText.
 * getCurrentContent then looks up the caption for a playback time, and isSubtitleAvailable needs
 * both a parsed file and subtitles switched on.
 */
package com.bridalio.subtitle;

import android.app.Activity;
import android.graphics.Color;

import com.bridalio.data.Channel;
import com.bridalio.utils.Tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Set;

public class SubtitleManager {

    public static final int[] supportedColorText = {Color.WHITE, 0xFFF00000, Color.RED, Color.BLUE, Color.YELLOW};
    public static final int[] supportedFontSize = {10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20};
    public static final String[] supportedSubtitleFormat = {".srt", ".SRT"};
    public static boolean bSubtitle = true;
    public static int textColor = Color.WHITE;
    public static int textColorOfShadow = Color.BLACK;
    public static int textSize = 15;
    public static TimedTextObject timedText;
    public static String currentContent;
    public static String textFont = "roboto_regular.ttf";
    public static int bottomPadding = 10;
    public static int leftRightPadding = 10;
    public static int delay = 0;

    public static void init(Activity context) {

        // Each stored value is cast straight to the field's type, and the defaults match the field
        // initializers.
        bSubtitle = (boolean)Tools.getSharedPreferences(context, "22", true);
        textColor = (int)Tools.getSharedPreferences(context, "23", Color.WHITE);
        textSize = (int)Tools.getSharedPreferences(context, "24", 15);
        delay = (int)Tools.getSharedPreferences(context, "25", 0);
    }

    public static boolean isSubtitleAvailable() {
        return bSubtitle && timedText != null;
    }

    /**
     * Returns the caption for mSecond, or an empty string when none covers it. It returns null
     * when nothing is loaded or when the text equals the previous result, so callers act only on
     * changes.
     */
    public static String getCurrentContent(int mSecond) {
        String content = null;
        if(timedText != null && timedText.captions != null) {
            Set<Integer> time = timedText.captions.keySet();
            Integer[] aTime = time.toArray(new Integer[0]);
            if(aTime != null) {
                int key = -1;
                for(int i = 0; i < aTime.length; ++i) {
                    // The first key in keySet order whose start is at or before mSecond and whose
                    // end is after it wins. For a caption running from 1000 to 3000, time 2000
                    // matches but 3000 does not.
                    if(aTime[i] <= mSecond && timedText.captions.get(aTime[i]).end.mseconds > mSecond) {
                        key = aTime[i];
                        break;
                    }
                }
                if(key != -1) {
                    content = timedText.captions.get(key).content;
                }
                else {
                    content = "";
                }
            }
        }
        // Calls at 2000 and then 2500 inside that caption return its text and then null.
        if(content != null && content.equals(SubtitleManager.currentContent)) {
            content = null;
        }
        else {
            SubtitleManager.currentContent = content;
        }
        return content;
    }

    // Looks for a subtitle file next to the channel's media file, with the same base name.
    public static void getSubtitlePath(Channel channel) {
        if(channel != null) {
            String url = channel.getUrl();
            if(url != null) {
                // Everything from the last dot on is dropped, so "movie.mp4" is tried as
                // "movie.srt" and then "movie.SRT".
                int index = url.lastIndexOf(".");
                if(index != -1) {
                    url = url.substring(0, index);
                    File subFile = null;
                    String subPath;
                    for(String subFormat : supportedSubtitleFormat) {
                        subPath = url + subFormat;
                        subFile = new File(subPath);
                        if(subFile.exists()) {
                            break;
                        }
                        else {
                            subFile = null;
                        }

                    }
                    // When neither file exists, the channel's subtitle path is left unchanged.
                    if(subFile != null) {
                        channel.setSubtitlePath(subFile.getPath());
                    }
                }
            }
        }
    }

    public static boolean getSubtitle(String url) {
        boolean bHasSubtitle = false;
        File subFile = null;

        if(url != null) {
            subFile = new File(url);

            // Other paths return false and leave timedText untouched.
            if (subFile.exists() && (url.endsWith(".srt") || url.endsWith(".SRT"))) {

                FormatSRT srt = new FormatSRT();
                InputStream is;
                try {
                    is = new FileInputStream(url);
                    // A null parse result clears timedText, which turns isSubtitleAvailable off.
                    // An IOException keeps the earlier timedText.
                    timedText = srt.parseFile(url, is);
                    if(timedText != null) {
                        bHasSubtitle = true;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return  bHasSubtitle;
    }
}
