package com.bridalio.menudrawer;

public interface IMenuDrawer {

	/**
	 * Implemented by whoever handles clicks on the left menu.
	 */
	public interface setOnItemClickListener {
		/**
		 * Call when user click menu item of {@link LeftMenuDrawerView}
		 * @param view : instance of {@link LeftMenuDrawerView}
		 * @param value : value of {@link Item} or {@link Category}
		 */
		void onItemMenuClick( LeftMenuDrawerView view, Object value );

	}
}
