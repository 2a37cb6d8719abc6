/*
 * Checked exception carrying no message; callers catch it by type.
 */
package com.lf.api.exceptions;

public class EquipmentOfflineException extends Exception{

	public EquipmentOfflineException()
    {
        super();
    }
}
