/*
 * Click callback for a StateView that passes the view and a boolean isHandle flag.
 */
package com.bridalio.Interface;

import com.bridalio.view.control.StateView;

public interface IStateView {
	public void onclick(StateView view, boolean isHandle);
}
