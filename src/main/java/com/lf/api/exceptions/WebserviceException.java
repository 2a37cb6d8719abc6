/*
 * Checked exception that may carry an optional detail message.
 */
package com.lf.api.exceptions;

public class WebserviceException extends Exception {
	
	public WebserviceException(){
		super();
	}
	public WebserviceException(String msg){
		super(msg);
	}

}
