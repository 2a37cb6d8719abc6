/*
 * Checked exception created without a message, caught by its type.
 */
package com.lf.api.exceptions;

public class NotConnectedToLfopen2CompatibleEquipment extends Exception{

	public NotConnectedToLfopen2CompatibleEquipment()
    {
        super();
    }
}
