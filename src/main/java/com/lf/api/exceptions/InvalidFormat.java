/*
 * Checked exception whose only constructor requires a message.
 */
package com.lf.api.exceptions;

public class InvalidFormat extends Exception {
	public InvalidFormat(String msg){
		super(msg);
	}

}
