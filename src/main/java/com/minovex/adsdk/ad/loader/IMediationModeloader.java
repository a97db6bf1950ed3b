/*
 * Contract for a loader of one mediation mode: start, reload or refresh loading, and receive
 * per-unit success, failure and show events.
 */
package com.minovex.adsdk.ad.loader;

public interface IMediationModeloader {

    void load();

    void reload(final String mediationId, ReloadOpportunity opportunity);

    void loadByUpdate();

    void reloadAll();

    void onLoadSuccess(String mediationId);

    void onLoadFail(String mediationId);

    void onAdShow(String mediationId);
}
