/*
 * Retries after the same delay on every failure of an ID, stopping once the failure count exceeds
 * maxRetryCount; a limit of 0 or -1 means no limit.
 */
package com.minovex.adsdk.ad.loader.retry;

public class FixedIntervalStrategy extends AbstractRetryStrategy {

    /**
     * Already in milliseconds, because the factory multiplies the configured seconds by 1000.
     */
    private final long intervalMillis;
    private final int maxRetryCount;

    public FixedIntervalStrategy(long interval, int maxRetryCount) {
        this.intervalMillis = interval;
        this.maxRetryCount = maxRetryCount;
    }

    @Override
    protected NextRetry onCalculateNextDelay(String id, int currentFailureCount) {
        // With maxRetryCount 2, failures 1 and 2 retry after intervalMillis and failure 3 stops.
        if (maxRetryCount != 0 && maxRetryCount != -1 && currentFailureCount > maxRetryCount) {
            return NextRetry.stop();
        }
        return NextRetry.withDelay(intervalMillis);
    }

    @Override
    public boolean isStrategyUpdate(RetryStrategy newStrategy) {
        if (!(newStrategy instanceof FixedIntervalStrategy)) {
            return true;
        }
        FixedIntervalStrategy other = (FixedIntervalStrategy) newStrategy;
        // A change to either setting makes the caller drop the old failure counts.
        return this.intervalMillis != other.intervalMillis ||
                this.maxRetryCount != other.maxRetryCount;
    }
}
