/*
 * Describes an interval segment with a duration, a target speed and an incline; the constructor
 * stores the duration in the inherited durationSeconds field.
 */
package com.lf.api.models;

public class SpeedIntervalSegment extends IntervalSegment {
	//km/h(kph) for treadmill , spm for rower
	private double speed;
	private double incline;
	
	
	public SpeedIntervalSegment(double durationSeconds, double speedkphOrSPm, double incline) {
		super();
		this.speed= speedkphOrSPm;
		this.incline= incline;
		this.durationSeconds = durationSeconds;
	}
	@Override
	public double getDurationSeconds() {
		return durationSeconds;
	}
	public double getIncline() {
		return incline;
	}
	public double getSpeed() {
		return speed;
	}
	

}
