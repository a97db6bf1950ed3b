/*
 * Converts a list of per-failure delays from seconds to milliseconds once, then looks up the delay
 * for each failure by its position. isStrategyUpdate lets a rebuilt strategy with the same list
 * keep the existing failure counts.
 */
package com.minovex.adsdk.ad.loader.retry;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/**
 * 按自定义的间隔序列（秒）重试，
 * 例如 5,10,30：第一次失败后 5 秒重试，第二次 10 秒，第三次 30 秒，
 * 失败次数超出序列长度后停止重试。
 */
public class CustomIntervalStrategy extends AbstractRetryStrategy {

    /**
     * Index i holds the delay in milliseconds after failure i + 1.
     */
    protected final long[] mIntervalMillis;

    public CustomIntervalStrategy(long[] intervalSeconds) {
        // With no intervals the array is empty, so the first failure already exceeds its length
        // and retrying stops.
        if (intervalSeconds == null || intervalSeconds.length == 0) {
            mIntervalMillis = new long[0];
        } else {
            this.mIntervalMillis = new long[intervalSeconds.length];
            for (int i = 0; i < intervalSeconds.length; i++) {
                this.mIntervalMillis[i] = TimeUnit.SECONDS.toMillis(intervalSeconds[i]);
            }
        }
    }

    @Override
    protected NextRetry onCalculateNextDelay(String id, int currentFailureCount) {
        if (currentFailureCount > mIntervalMillis.length) {
            return NextRetry.stop();
        }
        // Failure counts start at 1, so failure 3 of [5000, 10000, 30000] reads index 2 and waits
        // 30000 ms.
        int index = currentFailureCount - 1;
        return NextRetry.withDelay(mIntervalMillis[index]);
    }

    @Override
    public boolean isStrategyUpdate(RetryStrategy newStrategy) {
        if (!(newStrategy instanceof CustomIntervalStrategy)) {
            return true;
        }
        CustomIntervalStrategy other = (CustomIntervalStrategy) newStrategy;
        // Compared element by element, so a new instance with the same intervals counts as
        // unchanged.
        return !Arrays.equals(this.mIntervalMillis, other.mIntervalMillis);
    }
}
