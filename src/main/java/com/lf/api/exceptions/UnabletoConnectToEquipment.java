/*
 * Checked exception whose only constructor requires a detail message.
 */
package com.lf.api.exceptions;

public class UnabletoConnectToEquipment extends Exception{
	public UnabletoConnectToEquipment(String msg)
    {
        super(msg);
    }
}
