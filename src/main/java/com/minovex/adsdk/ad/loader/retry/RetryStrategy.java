/*
 * Defines how a failed load is judged, per key, for whether and when to retry it, with failure
 * state that can be cleared for one key or for all keys.
 */
package com.minovex.adsdk.ad.loader.retry;

import java.util.Set;

public interface RetryStrategy {


    NextRetry calculateNextDelay(String key);

    void reset(String key);

    Set<String> resetAll();

    /**
     * 判断新策略与当前策略的配置值是否不同。
     * 如果不同，说明是新的策略，调用方会调用resetAll重置失败计数并替换策略；
     * 如果相同，说明没有更新，保留原有的失败状态，
     * 继续下次失败时的重试状态。
     */
    boolean isStrategyUpdate(RetryStrategy newStrategyInstance);

    class NextRetry {
        public final boolean shouldRetry;
        public final long delayMillis;

        /**
         * Instances come only from the two factory methods below.
         */
        private NextRetry(boolean shouldRetry, long delayMillis) {
            this.shouldRetry = shouldRetry;
            this.delayMillis = delayMillis;
        }

        public static NextRetry withDelay(long delayMillis) {
            // A negative delay becomes 0, so a retry is not scheduled with a negative wait.
            return new NextRetry(true, Math.max(0, delayMillis));
        }

        public static NextRetry stop() {
            // The -1 only marks the stop case; MspModeLoader reads delayMillis only when
            // shouldRetry is true.
            return new NextRetry(false, -1);
        }
    }
}
