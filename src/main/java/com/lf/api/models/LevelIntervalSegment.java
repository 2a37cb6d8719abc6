/*
 * An interval segment that pairs a duration in seconds with an integer level. The constructor sets
 * the inherited duration field.
 */
package com.lf.api.models;

public class LevelIntervalSegment extends IntervalSegment {
	private int level;

	public LevelIntervalSegment(double durationSeconds, int level) {
		super();
		this.durationSeconds = durationSeconds;
		this.level = level;
	}

	@Override
	public double getDurationSeconds() {
		return durationSeconds;
	}

	public int getLevel() {
		return level;
	}
}
