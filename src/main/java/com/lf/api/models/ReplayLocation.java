/*
 * Extends an Android Location with public replay fields that callers read and write directly:
 * virtual distance, treadmill incline and elevation, x/y deltas, a range label, raw elevation and
 * a pause flag.
 */
package com.lf.api.models;

import android.location.Location;
import android.os.Parcelable;

public class ReplayLocation extends Location implements Parcelable {
	/** Distance travelled in the virtual world, in meters. */
	public double accumulatedMeter;
	
	public double treadmillIncline;
	public double treadMillElevation;


	public double deltaX;
	public double deltaY;
	
	public String range;
	
	/**Raw elevation of the vertices*/
	public double rawElev;


	
	public ReplayLocation(String provider) {
		super(provider);
		this.accumulatedMeter = 0.0D;
		this.treadmillIncline = 0.0;
		this.treadMillElevation = 0.0D;
		
		this.deltaX = 0;
		this.deltaY = 0;
		this.range = "";
		this.rawElev = 0;
		pauseAfter = false;
		
		
	}
	/**
	 * Copies only the Location state; even when the argument is a ReplayLocation, its extra fields
	 * are reset here rather than copied.
	 */
	public ReplayLocation(Location location){
		super(location);
		this.accumulatedMeter = 0.0D;
		this.treadmillIncline = 0.0;
		this.treadMillElevation = 0.0D;		
		this.deltaX = 0;
		this.deltaY = 0;
		this.range = "";
		this.rawElev = 0;
		pauseAfter = false;
	}
	/**Whether to pause after reaching this location.*/
	public boolean pauseAfter;
	
	@Override
	public String toString(){
		return "lat:" + this.getLatitude() 
                + ", lng:" + this.getLongitude() +  ", alt:" + this.getAltitude() ;
	}

}
