package de.galvevel.jdbc.rest.base;

import de.galvevel.jdbc.rest.base.intrfc.IOPerformanceLogger;

/**
 * performance measurement for the driver
 */
public interface PerformanceLogger extends IOPerformanceLogger{
	/**
	 * start timer for measure the total time spend in driver
	 */
	public void startTotalTimer();
	
	/**
	 * stop timer
	 */
	public void stopTotalTimer();

	/**
	 * increment row count
	 */
	public void incRowCount();
	
	/**
	 * total time spend in driver
	 */
	public long getTotalTime();
	
	/**
	 * row count measured for fetches
	 */
	public int getRowCount();
	
}
