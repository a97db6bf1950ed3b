// Stand-in for AppLovin MAX's MaxAd (com.applovin:applovin-sdk 13.x): the members the adapter reads.
package com.applovin.mediation;

public interface MaxAd {
    double getRevenue();

    String getRevenuePrecision();

    MaxAdFormat getFormat();

    String getCreativeId();

    String getNetworkName();

    String getNetworkPlacement();

    MaxAdWaterfallInfo getWaterfall();
}
