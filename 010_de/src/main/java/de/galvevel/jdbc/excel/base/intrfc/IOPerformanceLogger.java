package de.galvevel.jdbc.excel.base.intrfc;

/**
 * The interface IOPerformanceLogger.
 */
public interface IOPerformanceLogger {

	/**
	 * Start io timer.
	 */
	void startIOTimer();

	/**
	 * Stop io timer.
	 */
	void stopIOTimer();

	/**
	 * Returns the io time.
	 *
	 * @return io time
	 *
	 */
	long getIOTime();

}
