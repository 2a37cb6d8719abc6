/*
 * Holds a results file name, an int-array table of chunks (null at first) and a count of received
 * chunks.
 */
package com.lf.api.controller.usb;

public class WorkoutResultData {

	public String mFileName;
	public int chunksReceived;
	public int[][] chunks;


	public WorkoutResultData(){
		chunks = null;
		chunksReceived = 0;
	}

}
