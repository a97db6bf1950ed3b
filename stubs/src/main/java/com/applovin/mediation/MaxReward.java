// Stand-in for AppLovin MAX's MaxReward (a type only here).
package com.applovin.mediation;

public interface MaxReward {
}
