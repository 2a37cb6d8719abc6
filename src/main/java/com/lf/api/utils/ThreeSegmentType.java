/*
 * Mutable holder of a duration and two further doubles, set together by the constructor.
 */
package com.lf.api.utils;

public class ThreeSegmentType {
	public double duration;
	public double data1;
	public double data2;
	public ThreeSegmentType(double duration, double data1, double data2) {
		super();
		this.duration = duration;
		this.data1 = data1;
		this.data2 = data2;
	}
	
	
}
