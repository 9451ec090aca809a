package com.bridalio.menudrawer;

/**
 * A clickable entry of a menu: the id tells the handler which action it is, the title is shown and
 * mIconRes is the drawable shown beside it.
 */
public class Item {

	private int id;

	private String mTitle;

	private int mIconRes;

	/**
	 * iconRes is a drawable resource id. There are no setters, so an entry is fixed once built.
	 */
	public Item(int id, String title, int iconRes) {
		this.id = id;
		this.mTitle = title;
		this.mIconRes = iconRes;
	}

	public int getId() {
		return id;
	}

	public String getmTitle() {
		return mTitle;
	}

	public int getmIconRes() {
		return mIconRes;
	}
}
