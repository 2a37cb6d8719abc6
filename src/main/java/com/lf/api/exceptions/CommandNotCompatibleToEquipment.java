/*
 * Checked exception without a message, caught by its type alone.
 */
package com.lf.api.exceptions;

public class CommandNotCompatibleToEquipment extends Exception{

	public CommandNotCompatibleToEquipment()
    {
        super();
    }
}
