/*
 * Holds one time span's display label with its start and end times, all final and set once.
 */
package com.zalvovia.pay.aty.calenda;

public class TimeObject {

	public final CharSequence text;
	public final long startTime;
	public final long endTime;
	
	public TimeObject(CharSequence text, long startTime, long endTime){
		this.text = text;
		this.startTime = startTime;
		this.endTime = endTime;
	}
	
	
}
