package de.galvevel.jdbc.rest.api;

/**
 * Keeps a minimum interval between the starts of two requests.
 */
public class RestRequestThrottle {

    private final long intervalMs;
    private long lastRequestMillis;

    /**
     * @param intervalMs minimum interval in milliseconds (0 for none)
     */
    public RestRequestThrottle(long intervalMs) {
        this.intervalMs = intervalMs;
    }

    /**
     * Waits until the interval since the previous request has passed.
     *
     * @throws InterruptedException if the wait is interrupted
     */
    public synchronized void awaitSlot() throws InterruptedException {
        // The method is synchronized, so concurrent callers queue and each waits a full interval
        // after the previous start.
        if (intervalMs > 0) {
            // Example: interval 500, last start 1000 and now 1200 give a wait of 300 ms.
            long waitMs = lastRequestMillis + intervalMs - System.currentTimeMillis();
            if (waitMs > 0) {
                Thread.sleep(waitMs);
            }
        }
        lastRequestMillis = System.currentTimeMillis();
    }
}
