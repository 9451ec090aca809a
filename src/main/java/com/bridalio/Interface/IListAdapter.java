/*
 * Declares list callbacks: item click and long click with the position, the item and the list
 * type, plus click and long click on a playlist object.
 */
package com.bridalio.Interface;

import android.view.View;

public interface IListAdapter {
	public interface setOnItemClickListener {
		public void onClick(int position,Object object,int listType);
	}

	public interface setOnItemLongClickListener {
		public void onLongClick(View view, int position, Object object,int listType);
	}

	public interface setOnPlaylistClickListener {
		public void onLongClickPlaylist(Object object);

		public void onClickPlaylist(Object object);
	}
}
