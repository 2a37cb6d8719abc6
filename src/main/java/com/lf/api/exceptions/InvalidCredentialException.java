/*
 * Checked exception with ready-made messages for a missing or an invalid access token; these are
 * passed through the string constructor.
 */
package com.lf.api.exceptions;

public class InvalidCredentialException extends Exception{
	public static final String  MSG_TOKEN="The Access token is not set. please set the it through login(Accesstoken) or calling the login() to get another token";
	public static final String  MSG_INVALIDTOKEN="The Access token is invalid";
	public InvalidCredentialException()
    {
        super();
    }
	
	public InvalidCredentialException(String pErrorMessage)
    {
        super(pErrorMessage);
    }

}
