/*
 * Checked exception that may be created with or without a detail message.
 */
package com.lf.api.exceptions;

public class PhoneHardwareNotCompatibleException  extends Exception{

	public PhoneHardwareNotCompatibleException(String msg)
    {
        super(msg);
    }
	
	public PhoneHardwareNotCompatibleException()
    {
        super();
    }

}
