/*
 * Checked exception whose ready-made message MSG_INVALIDLICENSE is built by appending a private
 * contact constant. Pass it through the string constructor.
 */
package com.lf.api.exceptions;

public class InvalidLicenseException extends Exception{
	private static final String CONTACT_FOR_LICENSE = "https://vendor-support.example/web/guest/home";
	public static final String  MSG_INVALIDLICENSE="Invalid developer license. Please contact "+CONTACT_FOR_LICENSE;
	public InvalidLicenseException()
    {
        super();
    }
	
	public InvalidLicenseException(String pErrorMessage)
    {
        super(pErrorMessage);
    }

}
