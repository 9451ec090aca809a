// Stand-in for android.support.v7.media.MediaControlIntent (mediarouter-v7, not served): the
// action, category and extra names of media route control requests used by this project.
package android.support.v7.media;

public final class MediaControlIntent {
	public static final String CATEGORY_REMOTE_PLAYBACK = "android.media.intent.category.REMOTE_PLAYBACK";

	public static final String ACTION_PLAY = "android.media.intent.action.PLAY";
	public static final String ACTION_START_SESSION = "android.media.intent.action.START_SESSION";
	public static final String ACTION_GET_SESSION_STATUS = "android.media.intent.action.GET_SESSION_STATUS";

	public static final String EXTRA_SESSION_ID = "android.media.intent.extra.SESSION_ID";
	public static final String EXTRA_SESSION_STATUS = "android.media.intent.extra.SESSION_STATUS";
	public static final String EXTRA_SESSION_STATUS_UPDATE_RECEIVER = "android.media.intent.extra.SESSION_STATUS_UPDATE_RECEIVER";
	public static final String EXTRA_ITEM_ID = "android.media.intent.extra.ITEM_ID";
	public static final String EXTRA_ITEM_STATUS = "android.media.intent.extra.ITEM_STATUS";
	public static final String EXTRA_ITEM_STATUS_UPDATE_RECEIVER = "android.media.intent.extra.ITEM_STATUS_UPDATE_RECEIVER";
	public static final String EXTRA_ITEM_METADATA = "android.media.intent.extra.ITEM_METADATA";

	private MediaControlIntent() {
	}
}
