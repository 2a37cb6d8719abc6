/*
 * Checked exception that collects one line per faulty field and appends those lines to its message
 * in toString.
 */
package com.lf.api.exceptions;

import java.util.ArrayList;

public class InvalidUserRegistrationException extends Exception{
	public static final String  MSG_MISSINGFIELD="Missing the Required fields. please see the documentation for the required fields.";
	public static final String  MSG_Malformed="Please adhere to the requirment of each field";
	private ArrayList<String>  fieldErrors;
	private String _message;
	public InvalidUserRegistrationException()
    {
        super();
        fieldErrors=new ArrayList<String>();

    }
	
	public InvalidUserRegistrationException(String pErrorMessage)
    {
        super(pErrorMessage);
        _message=pErrorMessage;
        fieldErrors=new ArrayList<String>();
    }

	/**
	 * Lines are kept in the order added, and duplicates are kept as well.
	 */
	public void addErrorLine(String errorString){
		fieldErrors.add(errorString);
	}
	/**
	 * Joins the message and each error line with newlines: message M with lines A and B gives M, A
	 * and B on three lines. The no-argument constructor leaves the message null, which string
	 * concatenation prints as "null".
	 */
	public String toString(){
		String errorstring=_message;
		for (int ctr=0;ctr<fieldErrors.size();ctr++){
			errorstring+="\n"+fieldErrors.get(ctr);
		}
		return errorstring;
	}
	
}
