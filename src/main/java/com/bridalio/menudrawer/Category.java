package com.bridalio.menudrawer;

/**
 * A section title of a menu list; it cannot be clicked.
 */
public class Category {

	private int id;

	private String mTitle;

	// 0 means unset: the list shows its default colour
	private int color;

	/**
	 * The colour starts at 0, so a new section uses the list's default colour until setColor is
	 * called.
	 */
	public Category(int id, String title) {
		this.id = id;
		this.mTitle = title;
	}

	public int getId() {
		return id;
	}

	public String getmTitle() {
		return mTitle;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}
}
