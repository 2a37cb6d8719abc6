/*
 * A GeneralException subtype whose only constructor requires a message.
 */
package com.lf.api.exceptions;

public class CannotFindBleException extends GeneralException {
	public CannotFindBleException(String pErrorMessage) {
	        super(pErrorMessage);
	    }
}
