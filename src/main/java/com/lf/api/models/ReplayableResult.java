package com.lf.api.models;

/*This class can be used to represent a replayable result */
public class ReplayableResult  {
	
	/**
	 * Plain holder with public fields; they stay null or 0 until assigned.
	 */
	public String summary;
	public String detail;
	public int index;
	
}
