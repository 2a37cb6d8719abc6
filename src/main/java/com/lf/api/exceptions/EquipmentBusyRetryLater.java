/*
 * Checked exception that may be created with or without a detail message.
 */
package com.lf.api.exceptions;

public class EquipmentBusyRetryLater extends Exception{

	public EquipmentBusyRetryLater()
    {
        super();
    }
    public EquipmentBusyRetryLater(String msg)
    {
        super(msg);
    }

}
