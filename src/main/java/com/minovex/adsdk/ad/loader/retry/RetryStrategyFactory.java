/*
 * Builds the retry strategy for a mediation from the retry config held by DataRepository, falling
 * back to defaults when there is no config or its type is unknown.
 */
package com.minovex.adsdk.ad.loader.retry;

import com.minovex.adsdk.common.Mediation;
import com.minovex.adsdk.core.DataRepository;
import com.minovex.adsdk.core.config.model.RetryConfig;

import java.util.Locale;

public class RetryStrategyFactory {
    public static RetryStrategy createRetryStrategy(Mediation mediation) {
        RetryConfig config = DataRepository.get().getRetryConfig(mediation);
        // Without a config, MAX and ADMOBMEDIATION use exponential backoff and every other
        // mediation a 60 s fixed interval, and Integer.MAX_VALUE as the limit acts as no limit.
        if (config == null) {
            if (mediation == Mediation.MAX || mediation == Mediation.ADMOBMEDIATION) {
                return new ExponentialBackoffStrategy(Integer.MAX_VALUE);
            } else {
                // 无配置时的兜底策略
                return new FixedIntervalStrategy(60000, Integer.MAX_VALUE);
            }
        }
        // Matching ignores case under the root locale, so a type in upper case matches whatever
        // the device language is.
        switch (config.getType().toLowerCase(Locale.ROOT)) {
            case "fixed_interval":
                // The interval is configured in seconds, so 30 becomes 30000 ms through a long
                // multiplication.
                return new FixedIntervalStrategy(config.getInterval() * 1000L, config.getMaxRetryCount());
            case "exponential_backoff":
                return new ExponentialBackoffStrategy(config.getMaxRetryCount());
            default:
                // An unknown type gets the same 60 s fixed fallback with no retry limit.
                return new FixedIntervalStrategy(60_000, Integer.MAX_VALUE);
        }
    }
}
