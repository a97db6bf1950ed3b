// Stand-in for Amazon APS's ApsAdNetwork (com.amazon.aps.ads.model): the mediation a bid is made for.
package com.amazon.aps.ads.model;

public enum ApsAdNetwork {
    GOOGLE_AD_MANAGER, ADMOB, MAX, OTHER
}
