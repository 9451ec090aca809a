/*
 * Callback that receives the result data of an automatic login attempt.
 */
package com.bridalio.Interface;

public interface IUser {

	public interface setOnLoginAutoResult{
		public void onLoginAutoResult(Object data);
	}
}
