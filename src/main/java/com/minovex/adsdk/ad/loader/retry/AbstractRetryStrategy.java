/*
 * Keeps a per-ID failure count shared by the concrete retry strategies and leaves only the delay
 * rule to each subclass. calculateNextDelay increments the count and passes the new value,
 * starting at 1, to onCalculateNextDelay, while reset and resetAll clear it.
 */
package com.minovex.adsdk.ad.loader.retry;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public abstract class AbstractRetryStrategy implements RetryStrategy {

    protected final Map<String, Integer> mFailureCounts = new ConcurrentHashMap<>();

    @Override
    public final NextRetry calculateNextDelay(String id) {
        // A missing ID counts as zero failures, so the first call passes 1 to the subclass.
        int currentFailure = mFailureCounts.getOrDefault(id, 0) + 1;
        mFailureCounts.put(id, currentFailure);
        return onCalculateNextDelay(id, currentFailure);
    }

    /**
     * 子类在此实现具体的重试策略。
     *
     * @param id 失败的平台ID。
     * @param failureCount     当前第几次失败 (从 1 开始)。
     * @return NextRetry 实例。
     */
    protected abstract NextRetry onCalculateNextDelay(String id, int failureCount);

    @Override
    public void reset(String id) {
        mFailureCounts.remove(id);
    }

    @Override
    public Set<String> resetAll() {
        // The IDs are copied before clearing so the caller gets the ones that had recorded
        // failures.
        Set<String> ids = new HashSet<>(this.mFailureCounts.keySet());
        this.mFailureCounts.clear();
        return ids;
    }

    @Override
    public boolean isStrategyUpdate(RetryStrategy newStrategy) {
        // The base default reports no change, and subclasses compare their own settings.
        return false;
    }
}
