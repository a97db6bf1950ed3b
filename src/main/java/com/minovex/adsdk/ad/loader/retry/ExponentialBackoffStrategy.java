/*
 * Doubles the retry delay with each failure of an ID, capped at 64 seconds, and stops after a
 * configurable number of failures unless that limit is 0 or -1.
 */
package com.minovex.adsdk.ad.loader.retry;

import java.util.concurrent.TimeUnit;

public class ExponentialBackoffStrategy extends AbstractRetryStrategy {

    protected final int maxRetryCount;

    public ExponentialBackoffStrategy(int maxRetryCount) {
        this.maxRetryCount = maxRetryCount;
    }

    @Override
    protected NextRetry onCalculateNextDelay(String id, int currentFailureCount) {
        // With maxRetryCount 3 the fourth failure stops; a limit of 0 or -1 skips this check and
        // keeps retrying.
        if (maxRetryCount != 0 && maxRetryCount != -1 && currentFailureCount > maxRetryCount) {
            return NextRetry.stop();
        }
        // Failure 1 waits 2 s and failure 2 waits 4 s; from failure 6 on the exponent stays at 6,
        // giving 64000 ms.
        long delayInSeconds = (long) Math.pow(2, Math.min(6, currentFailureCount)); // Cap at 64s
        long delayInMillis = TimeUnit.SECONDS.toMillis(delayInSeconds);
        return NextRetry.withDelay(delayInMillis);
    }

    @Override
    public boolean isStrategyUpdate(RetryStrategy newStrategyInstance) {
        if (!(newStrategyInstance instanceof ExponentialBackoffStrategy)) {
            return true;
        }

        ExponentialBackoffStrategy other = (ExponentialBackoffStrategy) newStrategyInstance;
        // Only the limit is configurable, so it alone decides whether the rebuilt strategy
        // replaces this one.
        return this.maxRetryCount != other.maxRetryCount;
    }
}
