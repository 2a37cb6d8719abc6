/*
 * Checked exception that may carry an optional error message.
 */
package com.lf.api.exceptions;

public class GeneralEquipmentException extends Exception{
	public GeneralEquipmentException()
    {
        super();
    }
	
	public GeneralEquipmentException(String pErrormessage)
    {
        super(pErrormessage);
    }

}
