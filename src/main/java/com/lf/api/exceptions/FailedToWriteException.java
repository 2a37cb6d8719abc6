/*
 * Checked exception built either from a message or from a numeric error code turned into text.
 */
package com.lf.api.exceptions;

public class FailedToWriteException extends Exception {
	public FailedToWriteException(String msg){
		super(msg);
	}
	/**
	 * Codes 1, 2 and 3 map to fixed texts; any other code, such as 0 or 4, gives "Unexpected
	 * error".
	 */
	public FailedToWriteException(int error){
		super(	error==1?"Invalid byteFormat":
				error==2?"Out of range":
				error==3?"invalid jsonFormat":
					"Unexpected error");
	}
}
