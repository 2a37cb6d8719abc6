/*
 * Checked exception with ready-made messages for a missing activity context and for a workout
 * result that has no strength sets. Pass them through the string constructor.
 */
package com.lf.api.exceptions;

public class InvalidUsageException extends Exception {

	/**
	 * Fixed so that serialized instances keep a stable class version.
	 */
	private static final long serialVersionUID = -3483477402842892424L;
	
	public static final  String MSG_CONTEXT_NOT_PASSED="The accessed method requires a reference of the activty context. Please pass the context through the setContext or in the getInstance. If in case you want to manage the storing of the access token, please use the other method which accepts  a string parameter ";
	public static final  String MSG_INVALID_STRENGTHWORKOUT_REPS="The workout result doesnt containt any WorkoutStrengthSet";
	public InvalidUsageException()
    {
        super();
    }
	
	public InvalidUsageException(String perrorMessage)
    {
        super(perrorMessage);
    }

}
