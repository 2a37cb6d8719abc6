/*
 * Checked exception with only a no-argument constructor, so it carries no message.
 */
package com.lf.api.exceptions;

public class EquipmentBluetoothNotEnabledException  extends Exception{

	public EquipmentBluetoothNotEnabledException()
    {
        super();
    }
}
