/*
 * Checked exception that may carry an optional message, which is also kept in a private field.
 */
package com.lf.api.exceptions;

public class NotinitializedException extends Exception{

	private String mssg="";
	public NotinitializedException()
    {
        super();
    }
	public NotinitializedException(String msg)
    {
        super(msg);
        mssg=msg;
    }

}
