/*
 * Checked exception type with no message, distinguished only by its class.
 */
package com.lf.api.exceptions;

public class EquipmentLoginNotSupported extends Exception{
	public EquipmentLoginNotSupported()
    {
        super();
    }
}
