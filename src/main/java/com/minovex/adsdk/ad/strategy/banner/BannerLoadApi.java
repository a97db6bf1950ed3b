/*
 * Drives one banner placement's display inside a caller-supplied container that is held only
 * weakly. show records the container, renders the best cached unit through the subclass's
 * innerShow and starts a UI-thread refresh loop that re-shows on each tick and reschedules itself.
 * Activity pause, resume and destroy events act only when they come from the activity that owns
 * the container. They hide and show the container, stop and restart the loop, and report how long
 * the banner was visible. Every show attempt queues a reload, and so do load errors that allow a
 * retry.
 */
package com.minovex.adsdk.ad.strategy.banner;

import android.app.Activity;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.minovex.adsdk.ad.loader.ReloadOpportunity;
import com.minovex.adsdk.ad.strategy.BaseLoadStrategy;
import com.minovex.adsdk.common.CosmosAdapter;
import com.minovex.adsdk.common.TrackingContext;
import com.minovex.adsdk.common.util.AdError;
import com.minovex.adsdk.common.util.LogUtil;
import com.minovex.adsdk.common.util.ThreadUtils;
import com.minovex.adsdk.core.DataRepository;
import com.minovex.adsdk.core.MediationUnit;
import com.minovex.adsdk.core.Stats;
import com.minovex.adsdk.core.StatsIdStore;
import com.minovex.adsdk.repository.AdapterRepository;

import java.lang.ref.WeakReference;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public abstract class BannerLoadApi extends BaseLoadStrategy {
    private static final String TAG = "ADSDK_BannerLoadApi";
    /**
     * Weak so the placement does not keep the host container, and through it the activity, alive;
     * getParent reads it and treats a cleared reference as no container.
     */
    private WeakReference<ViewGroup> mWeakRefParent;

    /**
     * Start of the current visible period, in elapsedRealtime milliseconds; pauseBanner subtracts
     * it to get the reported duration.
     */
    private long mBannerShowTimestamp;

    /**
     * Set by pauseBanner so a second pause without an intervening show or resume does not stop the
     * loop again or report a second duration.
     */
    private boolean isBannerPause;

    /**
     * 自动刷新时长，单位秒
     */
    private int refreshSeconds = 0;

    public BannerLoadApi(String placementId) {
        super(placementId);
    }

    /**
     * The timestamp is reset before anything else, so a shown banner's visible duration is counted
     * from this call.
     */
    @Override
    public MediationUnit show(ViewGroup parent) {
        mBannerShowTimestamp = SystemClock.elapsedRealtime();
        // Switching position stats_id
        if (getParent() != parent) {
            mWeakRefParent = new WeakReference<>(parent);
            StatsIdStore.get().updatePositionAndShowId(getPlacementId(), StatsIdStore.get().getPosition(getPlacementId()), UUID.randomUUID().toString());
        }
        final MediationUnit mediationUnit = innerShow();

        // The refresh loop starts only when a unit was actually shown; a null result leaves any
        // earlier schedule as it was.
        if (mediationUnit != null) {
            refreshSeconds = getRefreshSeconds(mediationUnit);
            startAutoRefresh(refreshSeconds);
        }

        return mediationUnit;
    }

    /**
     * 获取刷新间隔
     *
     * @param mediationUnit 渠道unit，如果为null则使用默认的
     */
    private int getRefreshSeconds(MediationUnit mediationUnit) {

        if (mediationUnit == null) {
            return getPlacementAdUnit().getBannerRefreshSeconds();
        }

        final String network = mediationUnit.getNetwork();
        final Map<String, String> networkMapping = DataRepository.get().getNetworkMapping();
        final String platform = networkMapping.get(network.toLowerCase(Locale.ROOT));
        if (TextUtils.isEmpty(platform)) {
            return getPlacementAdUnit().getBannerRefreshSeconds();
        }
        final int overrideRefreshSeconds = getPlacementAdUnit().getOverrideRefreshSeconds(platform);
        return overrideRefreshSeconds > 0 ? overrideRefreshSeconds : getPlacementAdUnit().getBannerRefreshSeconds();
    }

    /**
     * Renders the given cached unit into the container with its adapter and returns the unit that
     * was shown; any throwable is caught by the private innerShow, which turns it into a show
     * error.
     */
    protected abstract MediationUnit innerShow(ViewGroup parent, CosmosAdapter adapter, MediationUnit mediationUnit);

    /**
     * 启用自动刷新
     */
    public void startAutoRefresh(int seconds) {
        if (LogUtil.isShowLog()) LogUtil.i(TAG, "startAutoRefresh " + getPlacementId());
        ThreadUtils.removeUiThreadCallbacks(mAutoRefreshRunnable);
        ThreadUtils.runOnUiThreadDelay(mAutoRefreshRunnable, seconds * 1000L);
    }

    /**
     * 停止自动刷新
     */
    public void stopAutoRefresh() {
        if (LogUtil.isShowLog()) LogUtil.i(TAG, "stopAutoRefresh " + getPlacementId());
        ThreadUtils.removeUiThreadCallbacks(mAutoRefreshRunnable);
    }

    /**
     * Each tick re-shows from cache and always reschedules itself, even on no fill, where
     * getRefreshSeconds(null) falls back to the placement default; the loop ends only through
     * stopAutoRefresh.
     */
    private final Runnable mAutoRefreshRunnable = () -> {
        final MediationUnit mediationUnit = innerShow();

        final String msg = mediationUnit != null ? "auto refresh to show new native banner:" + mediationUnit.getMediationId() : "auto refresh fail, ad no fill";
        LogUtil.i(TAG, msg);
        // 继续让他刷新
        refreshSeconds = getRefreshSeconds(mediationUnit);
        startAutoRefresh(refreshSeconds);
    };

    @Override
    public void onLoadSuccess(String mediationId, TrackingContext trackingContext, Bundle extraData, boolean destroyOldCache) {
        super.onLoadSuccess(mediationId, trackingContext, extraData, destroyOldCache);
        // An empty container, with no child at index 0, means a show found nothing to display, so
        // the newly loaded ad is shown at once.
        if (getParent() != null && getParent().getChildAt(0) == null) {
            show(getParent());
        }
    }

    /**
     * Returns null when there is no valid cached unit, and also when rendering throws, since
     * showUnit is still null then. The pause flag is cleared before rendering so the next pause
     * records a duration. The reload is posted to the UI thread after any rendering attempt,
     * successful or not, so the cache refills behind each show.
     */
    private MediationUnit innerShow() {
        MediationUnit validShowAdUnit = getValidShowAdUnit();
        MediationUnit showUnit = null;
        if (validShowAdUnit == null) {
            return null;
        }
        CosmosAdapter adapter = AdapterRepository.get()
                .getLoadAdapter(validShowAdUnit.getMediation());
        try {
            isBannerPause = false;
            notifyBidResult(validShowAdUnit);
            showUnit = innerShow(getParent(), adapter, validShowAdUnit);
        } catch (Throwable throwable) {
            throwable.printStackTrace();

            onShowError(validShowAdUnit.getMediationId(),
                    AdError.AdShowFail.createExtraMsgError(throwable.getMessage()));
        }
        ThreadUtils.runOnUiThread(() -> reLoad(validShowAdUnit.getMediationId(), ReloadOpportunity.BANNER_SHOW));

        return showUnit;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        super.onActivityPaused(activity);
        resetBannerRefreshStatus(activity, false);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        super.onActivityResumed(activity);
        resetBannerRefreshStatus(activity, true);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        super.onActivityDestroyed(activity);
        // Only the activity that hosts the container triggers teardown; other activities' destroys
        // are ignored.
        if (isBannerActivity(activity)) {
            destroy();
        }
    }

    private void resetBannerRefreshStatus(Activity activity, boolean resume) {
        if (!isBannerActivity(activity)) {
            return;
        }
        if (LogUtil.isShowLog()) {
            LogUtil.i(TAG, "resetBannerRefreshStatus : " + (resume ? "startAutoRefresh" : "stopAutoRefresh"));
        }
        if (resume) {
            resume();
        } else {
            pause();
        }
    }

    @Override
    public void destroy() {
        // pauseBanner runs before the views are removed, so the final visible duration is
        // reported; clearing the reference afterwards makes later resume calls log an error and
        // return.
        super.destroy();

        ViewGroup parent = getParent();
        if (parent != null) {
            pauseBanner();
            try {
                parent.removeAllViews();
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
            mWeakRefParent = null;
        }
    }

    @Override
    public void resume() {
        ViewGroup parent = getParent();
        if (parent == null) {
            Log.e("CosmosSDK", "Resume banner failed! Maybe you should call showBanner method.");
            return;
        }
        // An already visible container means no pause preceded this call, so the timer and
        // timestamp are left untouched.
        if (parent.getVisibility() == View.VISIBLE) {
            return;
        }
        parent.setVisibility(View.VISIBLE);
        resumeBanner();
    }

    @Override
    public void pause() {
        pauseBanner();
        ViewGroup parent = getParent();
        if (parent != null) {
            parent.setVisibility(View.INVISIBLE);
        }
    }

    private void resumeBanner() {
        isBannerPause = false;
        mBannerShowTimestamp = SystemClock.elapsedRealtime();
        // Reuses the interval computed at the last show or refresh tick.
        startAutoRefresh(refreshSeconds);
    }

    private void pauseBanner() {
        if (isBannerPause) {
            return;
        }
        isBannerPause = true;
        stopAutoRefresh();
        long bannerPauseTimestamp = SystemClock.elapsedRealtime();
        // For example, shown at 10000 ms and paused at 25000 ms gives 15000 ms reported for this
        // placement.
        long bannerDuration = Math.abs(bannerPauseTimestamp - mBannerShowTimestamp);
        Stats.statsBannerDuration(getPlacementId(), bannerDuration);
    }

    private boolean isBannerActivity(Activity activity) {
        return activity == getActivityFromView();
    }

    /**
     * Checks the container's context and then one ContextWrapper level beneath it; a context that
     * is not a ContextWrapper throws at the cast, and the catch turns that into null, as does a
     * missing container.
     */
    private Activity getActivityFromView() {
        try {
            final ViewGroup parent = getParent();

            if (parent == null) {
                return null;
            }
            if (parent.getContext() instanceof Activity) {
                return (Activity) parent.getContext();
            }
            if (((ContextWrapper) parent.getContext()).getBaseContext() instanceof Activity) {
                return (Activity) ((ContextWrapper) parent.getContext()).getBaseContext();
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return null;

    }

    private ViewGroup getParent() {
        if (mWeakRefParent != null && mWeakRefParent.get() != null) {
            return mWeakRefParent.get();
        }
        return null;
    }

    @Override
    public void onLoadError(String mediationId, TrackingContext trackingContext, AdError error) {
        super.onLoadError(mediationId, trackingContext, error);

        // Only errors marked as retryable trigger a reload; others leave the cache waiting for the
        // next reload opportunity.
        if (error.supportRetry()) {
            reLoad(mediationId, ReloadOpportunity.LOAD_ERROR);
        }
    }
}
