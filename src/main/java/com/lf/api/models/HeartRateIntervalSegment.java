/*
 * An interval segment that pairs a duration in seconds with a heart rate. The constructor writes
 * the inherited duration field directly.
 */
package com.lf.api.models;

public class HeartRateIntervalSegment extends IntervalSegment {
	private double heartRate;

	public HeartRateIntervalSegment(double durationSeconds, double heartRate) {
		super();
		this.durationSeconds = durationSeconds;
		this.heartRate = heartRate;
	}

	public double getHeartRate() {
		return heartRate;
	}

	@Override
	public double getDurationSeconds() {
		return durationSeconds;
	}
}
