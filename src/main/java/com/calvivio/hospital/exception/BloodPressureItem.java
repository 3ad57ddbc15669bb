/*
 * Holds one blood-pressure reading: a long time with high and low int values, filled through the
 * constructor or the public fields.
 */
package com.calvivio.hospital.exception;

/** 
*
* 类名称：包括时间、高压以及低压
*/
public class BloodPressureItem {

	public BloodPressureItem()
	{
		
	}
	
	public BloodPressureItem(long time, int high, int low)
	{
		this.time = time;
		this.high = high;
		this.low = low;
	}
	
	public long time;
	public int high;
	public int low;

	
	
}
