/*
 * Declares a callback fired with an info object when a local folder entry is clicked.
 */
package com.bridalio.Interface;

public interface IFragmentAdapter {
	public interface setOnLocalFolderClickListener {
		public void onLocalFolderClick(Object info);
	}
}
