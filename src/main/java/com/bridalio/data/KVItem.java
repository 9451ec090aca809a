package com.bridalio.data;

/**
 * A list entry with a tag id, a key and a value; the list that shows it decides what key and value
 * hold (ListAdapter's icon rows: a String title and an Integer drawable id).
 */
public class KVItem {

	private int id;

	private Object key;

	private Object value;

	/**
	 * There are no setters, so an entry is changed only by replacing it.
	 */
	public KVItem(int id, Object key, Object value) {
		this.id = id;
		this.key = key;
		this.value = value;
	}

	public int getId() {
		return id;
	}

	public Object getKey() {
		return key;
	}

	public Object getValue() {
		return value;
	}
}
