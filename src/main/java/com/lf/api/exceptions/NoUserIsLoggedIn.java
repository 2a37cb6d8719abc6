/*
 * Checked exception whose only constructor requires a message.
 */
package com.lf.api.exceptions;

public class NoUserIsLoggedIn extends Exception{
	public NoUserIsLoggedIn(String msg){
		super(msg);
	}

}
