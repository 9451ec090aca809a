/*
 * Callback that receives the user name and password after a successful registration.
 */
package com.bridalio.Interface;

public interface IRegister {
	public void onSuccessRegister(String userName, String password);
}
