/*
 * Checked exception that may carry an optional detail message.
 */
package com.lf.api.exceptions;

public class PermissionsException extends Exception {
	public PermissionsException(){
		super();
	}
	
	public PermissionsException(String msg){
		super(msg);
	}

}
