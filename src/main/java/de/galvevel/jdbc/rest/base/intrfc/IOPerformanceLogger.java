package de.galvevel.jdbc.rest.base.intrfc;

/**
 * This interface defines methods for measuring and get the time for the underlying I/O operations of a connection.
 *
 */
public interface IOPerformanceLogger {

    /**
     * Start timer for measuring the time needed for the underlying I/O operations of a connection.
     */
    void startIOTimer();

    /**
     * Stop timer for measuring the time needed for the underlying I/O operations of a connection.
     */
    void stopIOTimer();

    /**
     * Get the time needed for the underlying I/O operations of a connection.
     * 
     * @return The time for I/O operations of this connection.
     */
    long getIOTime();
}
