/*
 * Checked exception that can be created with or without a detail message.
 */
package com.lf.api.exceptions;

public class DeviceNotAttachedException extends Exception{

	
	public DeviceNotAttachedException(String pErrorMessage)
    {
        super(pErrorMessage);
    }
	public DeviceNotAttachedException()
    {
        super();
    }
}
