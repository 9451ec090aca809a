package com.lib.cling;

public final class R
{
	public static final class string
	{
		public static final int app_name = 0x7f070016;
	}

	public static final class style
	{
		public static final int AppBaseTheme = 0x7f0e0009;
		public static final int AppTheme = 0x7f0e000a;
	}

	public static final class drawable
	{
		public static final int ic_action_collection = 0x7f020113;
		public static final int ic_action_headphones = 0x7f020114;
		public static final int ic_action_music = 0x7f020115;
		public static final int ic_action_pause = 0x7f020116;
		public static final int ic_action_picture = 0x7f020117;
		public static final int ic_action_play = 0x7f020118;
		public static final int ic_action_refresh = 0x7f020119;
		public static final int ic_action_search = 0x7f02011a;
		public static final int ic_action_stop = 0x7f02011b;
		public static final int ic_action_video = 0x7f02011c;
		public static final int ic_action_volume_muted = 0x7f02011d;
		public static final int ic_action_volume_on = 0x7f02011e;
		public static final int ic_file = 0x7f02014d;
		public static final int ic_folder = 0x7f02014e;
	}
}
