/*
 * Checked exception that holds either a message or a numeric code. toString turns whichever one is
 * present into text.
 */
package com.lf.api.exceptions;

public class GeneralException extends Exception {

	private String message;
	public GeneralException(String pErrorMessage)
    {
        super(pErrorMessage);
        message=pErrorMessage;
    }
	/**
	 * Leaves message null, so toString falls back to the code: NO_INTERNET (0) gives the
	 * no-internet text, and any other code, such as 5, gives "general Error".
	 */
	public GeneralException(int code)
    {
        this.setCode(code);
    }

	private int code;
	public static final int NO_INTERNET=0;

	public String toString(){
		String returnString="";
		if(message!=null){
			returnString=message;
		}else{
			switch (getCode()) {
			case NO_INTERNET:
				returnString="not  connected to the internet";
				break;
			default:
				returnString="general Error";
				break;
			}
		}

		return returnString;
	}
	public int getCode() {
		return code;
	}
	public void setCode(int code) {
		this.code = code;
	}

}
