// Stand-in for AppLovin MAX's MaxSegment.
package com.applovin.mediation;

import java.util.List;

public class MaxSegment {
    private final int key;
    private final List<Integer> values;

    /**
     * Key and values are stored without getters, unlike the SDK's getKey and getValues.
     */
    public MaxSegment(int key, List<Integer> values) {
        this.key = key;
        this.values = values;
    }
}
