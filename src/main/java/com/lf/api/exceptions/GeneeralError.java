/*
 * Checked exception with a no-argument constructor only, so it has no message.
 */
package com.lf.api.exceptions;

public class GeneeralError extends Exception{

	public GeneeralError()
    {
        super();
    }
}
