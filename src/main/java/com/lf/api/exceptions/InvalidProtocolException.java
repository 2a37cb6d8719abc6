/*
 * Checked exception that may carry an optional error message.
 */
package com.lf.api.exceptions;

public class InvalidProtocolException extends Exception {

	public InvalidProtocolException()
    {
        super();
    }
	
	public InvalidProtocolException(String pErrorMessage)
    {
        super(pErrorMessage);
    }
}
