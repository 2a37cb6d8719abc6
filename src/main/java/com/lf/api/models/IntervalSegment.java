/*
 * Abstract base that gives every interval segment a duration in seconds.
 */
package com.lf.api.models;

public abstract class IntervalSegment {
	protected double durationSeconds;  //in seconds

	public double getDurationSeconds() {
		return durationSeconds;
	}
}
