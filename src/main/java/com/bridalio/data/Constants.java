/*
 * Holds app-wide int codes, shared-preference file names and keys, streaming ranges, colors, font
 * file names and file or server paths as statics, plus setPath, which rebuilds the storage paths
 * from external storage and creates their folders. The final constants are fixed at compile time,
 * while the path fields are mutable statics: PATH_FOLDER and pathRecordingFolder keep their
 * defaults until setPath replaces them, and PATH_THUMB and PATH_SDCARD stay null until it runs.
 * Device reads the orientation, CPU, error and device-type codes defined here.
 */
package com.bridalio.data;

import android.os.Environment;

import com.example.lib.nanohttpserver.NanoHTTPDManager;
import com.bridalio.utils.Log;

import java.io.File;
import java.io.IOException;

public class Constants {
    // type engine
    public static final int ENGINE_IDLE = 0;
    /**
     * Engine states count up from ENGINE_IDLE = 0, so a state int left at Java's default 0 reads
     * as idle.
     */
    public static final int ENGINE_CONNECTING = 1;
    public static final int ENGINE_PLAYING = 2;
    public static final int ENGINE_STOPPING = 3;
    public static final int ENGINE_HLS_READY = 4;
    public static final int ENGINE_TS_READY = 5;

    // type streaming
    public static final int STREAMING_IDLE = 0;
    /**
     * Publishing states also start at idle 0, so a fresh int field begins in STREAMING_IDLE.
     */
    public static final int STREAMING_CONNECTING = 1;
    public static final int STREAMING_PUBLISHING = 2;
    public static final int STREAMING_STOPPING = 3;

    //type preview engine
    public static final int PREVIEWENGINE_IDLE = 0;
    /**
     * The idle codes of engine, streaming and preview all equal 0, so these sets can't be told
     * apart by value and belong in separate fields.
     */
    public static final int PREVIEWENGINE_START_REFRESH = 1;
    public static final int PREVIEWENGINE_STOPPING_REFRESH = 2;

    //type error
    public static final int ERROR_NONE = 0;
    /**
     * ERROR_NONE (0) means success; Device.init returns it after a full setup and returns
     * ERROR_NOT_SUPPORT_CPU when no known CPU string matches.
     */
    public static final int ERROR_CONNECTIONTIMEOUT = 1;
    public static final int ERROR_EOF = 2;
    public static final int ERROR_STREAM = 3;
    public static final int ERROR_AUDIOCODEC = 4;
    public static final int ERROR_VIDEOCODEC = 5;
    public static final int ERROR_NETWORK = 6;
    public static final int ERROR_WIFIREQUIRED = 7;
    public static final int ERROR_HARDWARE = 8;
    public static final int ERROR_RECORD = 9;
    public static final int ERROR_AUTHENTICATION_REQUIRED = 10;
    public static final int ERROR_AUTHENTICATION_FAILED = 11;
    public static final int ERROR_OTHER = 12;
    public static final int ERROR_NOT_SUPPORT_CPU = 13;

    // type orientation
    public static final int ORIENTATION_PORT = 0;
    /**
     * Device stores ORIENTATION_LAND when the display is wider than tall and ORIENTATION_PORT
     * otherwise, square displays included.
     */
    public static final int ORIENTATION_LAND = 1;

    // type channel
    public static final int CHANNEL_LIVE = 1;
    /**
     * Channel kinds start at 1, so an int left at 0 matches neither.
     */
    public static final int CHANNEL_LOCAL = 2;

    // type decoding
    public static final int DECODE_NONE = -1;
    /**
     * DECODE_NONE is -1, outside the 0 to 2 range of the decoding modes.
     */
    public static final int DECODING_FULL_HARDWARE = 0;
    public static final int DECODING_HARDWARE = 1;
    public static final int DECODING_SOFTWARE = 2;

    /**
     * Values for Device.cpuType; Device.init assigns CPU_ARMV7_NEON or CPU_X86, and in every other
     * case returns an error instead of picking CPU_ARMV7 or CPU_ARMV6.
     */
    public static final int CPU_ARMV7_NEON = 0;
    public static final int CPU_ARMV7 = 1;
    public static final int CPU_ARMV6 = 2;
    public static final int CPU_X86 = 3;

    // type message
    public static final int COMMAND_NEXT_CHANNEL = 0;
    public static final int COMMAND_NEXT_RECORD = 1;
    public static final int COMMAND_OPEN_BROADCAST_LAYOUT = 2;
    public static final int COMMAND_BROADCAST_SETTING_DONE = 3;
    public static final int COMMAND_NEXT_CHANNEL_WITH_ID = 4;
    public static final int COMMAND_SHOW_MESSAGE = 5;
    public static final int COMMAND_SEND_CHAT = 6;
    public static final int COMMAND_NEXT_CHANNEL_VIA_CHROMECAST = 6;
    public static final int COMMAND_NEXT_CHANNEL_VIA_DLNA = 7;
    public static final int COMMAND_LOGIN=8;
    public static final int COMMAND_GET_CHATS=7;
    public static final int COMMAND_GET_MESSAGES=9;
    public static final int COMMAND_SEND_MESSAGE=10;

    // type zoom

    public static final int ZOOM_FULL_SCREEN = 0;
    /**
     * ZOOM_FULL_SCREEN is 0, so a zoom int that was never assigned means full screen.
     */
    public static final int ZOOM_CROP = 1;
    public static final int ZOOM_FIT_TO_SCREEN = 2;

    // type audio channel
    public static final int AUDIO_MONO = 0;
    /**
     * AUDIO_MONO is 0, the same as the index of "Mono" in STREAMING_AUDIO_CHANNEL_SUPPORT.
     */
    public static final int AUDIO_STEREO = 1;

    // type camera
    public static final int CAMERA_BACK = 0;
    public static final int CAMERA_FRONT = 1;

    // type share preferences
    public static final String SHARE_FILE = "share_reference_file";
    /**
     * File names for SharedPreferences, kept apart from the short key strings that follow.
     */
    public static final String SHARE_FILE_URL_NOT_HWPLUS = "share_reference_url_not_hwplus";
    public static final String SHARE_FILE_DURATION = "share_reference_duration";
    public static final String SHARE_FILE_TIME_UPDATE_PREVIEW = "share_reference_time_update_preview";
    public static final String SHARE_FILE_SERVER_CONFIG = "share_reference_server_config";

    /**
     * Keys are short digit strings rather than descriptive names; every key in this class,
     * including the streaming and showcase groups below, is a different string, so a new key needs
     * a string not used here.
     */
    public static final String SHARE_EMAIL = "1";
    public static final String SHARE_PASS = "2";
    public static final String SHARE_ACCOUNT_TYPE = "3";
    public static final String SHARE_LOCAL_FAV_CHANNEL = "4";
    public static final String SHARE_LIVE_FAV_CHANNEL = "5";
    public static final String SHARE_SEARCH_HISTORY = "6";
    public static final String SHARE_FAV_LOCACL_CHANNEL = "7";
    public static final String SHARE_LOCAL_PLAYLIST_PATH = "8";
    public static final String SHARE_DECODING_TYPE = "15";
    public static final String SHARE_ZOOM_TYPE = "16";
    public static final String SHARE_RECORDING_FORMAT = "17";
    public static final String SHARE_CONNECTION_TIMEOUT = "18";
    public static final String SHARE_MSG_FORM_SERVER = "19";
    public static final String SHARE_AUTOMATICLLY_LOGIN = "20";
    public static final String SHARE_OPEN_GREETING = "21";
    public static final String SHARE_SUBTITLE = "22";
    public static final String SHARE_SUBTITLE_COLOR = "23";
    public static final String SHARE_SUBTITLE_FONT_SIZE = "24";
    public static final String SHARE_SUBTITLE_DELAY = "25";
    public static final String SHARE_CURRENT_CHANNEL_SUBTITLE = "26";
    public static final String SHARE_PRO_VERSION_KEY = "27";
    public static final String SHARE_PRO_VERSION_ORDER = "30";
    public static final String SHARE_FAEBOOK_ID = "28";
    public static final String SHARE_PUBLIC_KEY = "29";
    public static final String SHARE_GCM_ID = "39";
    public static final String SHARE_VERSION_CODE = "40";
    public static final String SHARE_ALARM_CLOCK = "41";
    public static final String SHARE_SCHEDULE_CHANNEL = "42";
    public static final String SHARE_SLEEP_TIMER = "43";
    public static final String SHARE_STARTUP_LOGIN = "44";
    public static final String SHARE_CUSTOM_URL = "45";
    public static final String SHARE_CURRENT_VOLUME = "46";
    public static final String SHARE_REMOTE_CONFIG = "47";
    public static final String SHARE_CURRENT_CHANNEL = "48";

    // streaming
    public static final String SHARE_STREAMING_CAMERA = "31";
    /**
     * Streaming keys take 31 to 38, between the general keys 30 and 39.
     */
    public static final String SHARE_STREAMING_VIDEO_BIT_RATE = "32";
    public static final String SHARE_STREAMING_VIDEO_FRAME_RATE = "33";
    public static final String SHARE_STREAMING_VIDEO_SIZE = "34";
    public static final String SHARE_STREAMING_AUDIO_BITRATE = "35";
    public static final String SHARE_STREAMING_AUDIO_SAMPLE_RATE = "36";
    public static final String SHARE_STREAMING_AUDIO_CHANNEL = "37";
    public static final String SHARE_STREAMING_CHANNEL = "38";

    // showcase
    public static final String SHARE_SHOWCASE_RIGHTMENU = "49";
    /**
     * Showcase keys take 49 to 52, after the last general key 48.
     */
    public static final String SHARE_SHOWCASE_LEFTMENU = "50";
    public static final String SHARE_SHOWCASE_HOME = "51";
    public static final String SHARE_SHOWCASE_CHROMECAST= "52";

    //values share reference
    public static final int STARTUP_LOGIN_NONE = 0;
    /**
     * STARTUP_LOGIN_NONE is 0, so a zero read back means neither automatic nor requested login.
     */
    public static final int STARTUP_LOGIN_AUTO = 1;
    public static final int STARTUP_LOGIN_REQUEST = 2;

    public static final int VERSION_FREE = 0;
    /**
     * VERSION_FREE is 0, so an unset edition int reads as the free version.
     */
    public static final int VERSION_PRO = 1;

    // device vendors
    public static final String DEVICE_GOOGLE = "google";
    /**
     * Lowercase vendor strings; Device.init takes its own vendor string from a string resource, so
     * any comparison with these depends on that resource's spelling.
     */
    public static final String DEVICE_SAMSUNG = "samsung";
    public static final String DEVICE_AMAZON = "amazon";
    public static final String DEVICE_MDC = "mdc";

    public static final int DEVICE_PHONE = 0;
    /**
     * Device.init stores DEVICE_TABLE in Device.deviceType when DisplayUtils.isTablet is true and
     * DEVICE_PHONE otherwise.
     */
    public static final int DEVICE_TABLE = 1;

    //STATUS
    public static final int STATUS_DEFAULT = 0;
    public static final int STATUS_AVAILABLE = 1;
    public static final int STATUS_UNAVAILABLE = 2;
    public static final int STATUS_WAITING = 3;
    public static final int STATUS_IDLE=4;
    public static final int STATUS_RADIO_AVAILABLE=5;

    // RANGE VALUE of streaming
    public static final int STREAMING_VIDEO_BITRATE_DEFAULT = 256; // in kb
    /**
     * Each default in this block is one of its own supported values: 256 is in the bitrate list,
     * 25 lies in the 15 to 30 frame-rate run, 64 is in the audio bitrate list and 44100 is the
     * last sample rate.
     */
    public static final int[] STREAMING_VIDEO_BITRATE_SUPPORT = {128, 256, 512, 1024, 2048};
    public static final int STREAMING_VIDEO_FRAMERATE_DEFAULT = 25;// in fps.
    public static final int[] STREAMING_VIDEO_FRAMERATE_SUPPORT = {15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30};
    public static final int STREAMING_AUDIO_BITRATE_DEFAULT = 64; // in kb
    public static final int[] STREAMING_AUDIO_BITRATE_SUPPORT = {32, 64, 128};
    public static final int[] STREAMING_AUDIO_SAMPLE_RATE_SUPPORT = {11025, 22050, 44100}; // in hz
    public static final int STREAMING_AUDIO_SAMPLERATE_DEFAULT = 44100;
    /**
     * Only mono is offered, which matches STREAMING_AUDIO_CHANNEL_DEFAULT.
     */
    public static final String[] STREAMING_AUDIO_CHANNEL_SUPPORT = {"Mono"};
    public static final int STREAMING_AUDIO_CHANNEL_DEFAULT = AUDIO_MONO;

    // color
    public static final int COLOR_BACKGROUND = 0xff292930;
    /**
     * Packed ARGB ints in Android's color format with alpha in the top byte, so the values
     * starting 0xaa are drawn partly transparent and those starting 0xff are opaque.
     */
    public static final int COLOR_TITLE_NAME = 0xffffffff;
    public static final int COLOR_TITLE_CODE = 0xaaffffff;
    public static final int COLOR_COPYRIGHT = 0xff4890be;
    public static final int COLOR_d3d3d3 = 0xaad3d3d3;
    public static final int COLOR_84d6f4 = 0xff84d6f4;
    public static final int COLOR_257897 = 0xff257897;
    public static final int COLOR_317dd4 = 0xff317dd4;

    // font
    public static final String FONT_ARIAL = "arial.ttf";
    /**
     * File names with extensions, mixing .ttf and .otf, so each has to match its font file
     * exactly.
     */
    public static final String FONT_ARIAL_BOLD = "arial_bold.ttf";
    public static final String FONT_ROBOTO_REGULAR = "roboto_regular.ttf";
    public static final String FONT_ROBOTO_BOLD = "roboto_bold.ttf";
    public static final String FONT_LITHOSPRO = "LithosPro-Bold.otf";
    public static final String FONT_DIGITAL = "digital.ttf";
    public static final String FONT_board_directors = "board_directors.otf";

    // path and configuration server
    public static String PATH_FOLDER = "/data/com.synerex.livemedia/";
    /**
     * Null until setPath sets it to PATH_FOLDER plus "thumb/".
     */
    public static String PATH_THUMB;
    /**
     * Server addresses are non-final statics, so code can reassign them at runtime, unlike
     * PATH_ASSET.
     */
    public static String PATH_CONFIG_SERVER = "http://vendor.example/viettv/get_livemedia_config.php";
    /**
     * Null until setPath stores the external storage path here.
     */
    public static String PATH_SDCARD;
    /**
     * setPath replaces this relative default with PATH_SDCARD plus "/Recordings/".
     */
    public static String pathRecordingFolder = "/Recording/";
    /**
     * The standard Android URL prefix that lets a WebView load files from the app's assets folder.
     */
    public static final String PATH_ASSET = "file:///android_asset/";
    public static String PATH_FORUM = "http://store.vendor.example/forums/";
    public static String PATH_HELP = "http://edge.vendor.example/livemedia/help/help.html";
    public static String PATH_TERM_AND_CONDITION = "http://edge.vendor.example/livemedia/help/terms.php";
    public static String PATH_RESET_PASSWORD = "http://edge.vendor.example/livemedia/user/reset_password.html";
    public static String PATH_MDC_STORE = "http://store.vendor.example";
    public static String PATH_MANAGE_STREAM = "http://edge.vendor.example/livemedia/web/";
    public static String PATH_AVATAR_FOLDER;
    // facebook
    public static final String FACEBOOK_PAGE_ID = "YOUR_FACEBOOK_PAGE_ID";

    public static final String TAG_FRAGMENT_DLNA="fragment_1";
    public static final String APPLICATION_ID="Live Media Player";

    /**
     * Empty, so any loop over languages does nothing.
     */
    public static final String[] languages={};

    /**
     * Non-final, so the decoding mode can be changed at runtime; it starts as
     * DECODING_FULL_HARDWARE (0).
     */
    public static int DEFAULT_DECODING=DECODING_FULL_HARDWARE;
    /**
     * Call before reading PATH_SDCARD or PATH_THUMB, which are null until then. Example: with
     * external storage at /sdcard, pathRecordingFolder becomes /sdcard/Recordings/ and PATH_THUMB
     * becomes the new PATH_FOLDER plus thumb/.
     */
    public static void setPath() {
        File sdcard = Environment.getExternalStorageDirectory();
        PATH_SDCARD = sdcard.getPath();
        Log.i("SDCARD PATH = "+PATH_SDCARD);
        // PATH_FOLDER must be set before PATH_THUMB, which is built from it.
        PATH_FOLDER = PATH_SDCARD + "/data/com.synerex.livemedia/";
        PATH_THUMB = PATH_FOLDER + "thumb/";
        pathRecordingFolder = PATH_SDCARD + "/Recordings/";
        File file = new File(PATH_FOLDER);
        // mkdirs also creates missing parents, and the exists checks let repeat calls leave
        // existing folders as they are.
        if (!file.exists()) file.mkdirs();
        file = new File(PATH_THUMB);
        if (!file.exists()) file.mkdirs();
        file = new File(pathRecordingFolder);
        if (!file.exists()) file.mkdirs();
        // An empty .nomedia file makes Android's media scanner skip this folder and its
        // subfolders, thumb included.
        file = new File(PATH_FOLDER + ".nomedia");
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // The folder named by NanoHTTPDManager.PATH_LIVE_DICTIONARY gets the same treatment:
        // created if absent and given its own .nomedia file.
        file = new File(NanoHTTPDManager.PATH_LIVE_DICTIONARY);
        if (!file.exists()) file.mkdirs();
        file = new File(NanoHTTPDManager.PATH_LIVE_DICTIONARY + "/.nomedia");
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

}
