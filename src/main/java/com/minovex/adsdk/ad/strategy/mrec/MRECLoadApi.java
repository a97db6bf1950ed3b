/*
 * Drives display of MREC ads into a container the caller supplies. show stores the container
 * weakly, takes a ready unit from the base strategy and hands it to the subclass's innerShow. It
 * then schedules a refresh on the UI thread that repeats itself; each refresh shows the next ready
 * unit and picks its interval from a per-network override or the placement default. Activity
 * lifecycle callbacks pause, resume or destroy the banner only when that activity hosts the
 * container, and pausing reports how long the banner was on screen. Any show that finds a ready
 * unit queues a reload two seconds later, and load errors that allow a retry reload at once.
 */
package com.minovex.adsdk.ad.strategy.mrec;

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
import java.util.UUID;

public abstract class MRECLoadApi extends BaseLoadStrategy {

    private static final String TAG = "ADSDK_MRECLoadApi";

    /**
     * Held weakly so the strategy does not keep the container, and through it the activity, alive;
     * once the container is collected, getParent returns null.
     */
    private WeakReference<ViewGroup> mWeakRefParent;

    /**
     * Set by pauseBanner so that a second pause neither stops refresh again nor reports the
     * duration twice. It is cleared when a unit is shown or the banner resumes.
     */
    private boolean isBannerPause;
    /**
     * elapsedRealtime of the last show or resume; pauseBanner reports the time elapsed since this
     * value.
     */
    private long mBannerShowTimestamp;

    /**
     * Last interval chosen by getRefreshSeconds, reused by resumeBanner to restart the refresh
     * cycle.
     */
    private int refreshSeconds = 0;

    /**
     * Reschedules itself even when nothing was shown, falling back to the placement's default
     * interval, so refresh keeps polling until stopAutoRefresh removes it.
     */
    private final Runnable mAutoRefreshRunnable = () -> {

        MediationUnit showUnit = innerShow();

        if (LogUtil.isShowLog()) {
            LogUtil.i(TAG, showUnit != null ? "auto refresh to show new native banner:" + showUnit.getMediationId() : "auto refresh fail, ad no fill");
        }

        refreshSeconds = getRefreshSeconds(showUnit);
        startAutoRefresh(refreshSeconds);
    };

    public MRECLoadApi(String placementId) {
        super(placementId);
    }

    @Override
    public MediationUnit show(ViewGroup parent) {
        // Restarting the timer here means the duration reported later by pauseBanner counts from
        // this show.
        mBannerShowTimestamp = SystemClock.elapsedRealtime();
        // A different container gets a fresh random show id for stats but keeps the stored
        // position. Repeated shows into the same container keep the old id.
        if (getParent() != parent) {
            mWeakRefParent = new WeakReference<>(parent);
            StatsIdStore.get().updatePositionAndShowId(getPlacementId(), StatsIdStore.get()
                    .getPosition(getPlacementId()), UUID.randomUUID().toString());
        }
        MediationUnit unit = innerShow();
        // Refresh is scheduled only when something was shown; a null result leaves any refresh
        // that was already pending as it is.
        if (unit != null) {
            refreshSeconds = getRefreshSeconds(unit);
            startAutoRefresh(refreshSeconds);
        }
        return unit;
    }

    /**
     * Maps the shown unit's network, lowercased, through the network mapping, then asks the
     * placement for an override for the mapped name. A null unit, an unmapped network, or an
     * override of zero or less all fall back to the placement's banner interval. For example, an
     * override of 0 yields the default, while an override of 45 yields 45.
     */
    private int getRefreshSeconds(MediationUnit showUnit) {

        if (showUnit == null) {

            return getPlacementAdUnit().getBannerRefreshSeconds();
        }

        String networkName = showUnit.getNetwork();

        String name = DataRepository.get().getNetworkMapping().get(networkName.toLowerCase(Locale.ROOT));

        if (TextUtils.isEmpty(name)) {
            return getPlacementAdUnit().getBannerRefreshSeconds();
        }

        int refreshSeconds = getPlacementAdUnit().getOverrideRefreshSeconds(name);

        return refreshSeconds <= 0 ? getPlacementAdUnit().getBannerRefreshSeconds() : refreshSeconds;

    }


    /**
     * Removing before posting means repeated show or resume calls replace the pending refresh
     * instead of adding another. Seconds become milliseconds as a long, so 30 gives a 30000 ms
     * delay.
     */
    public void startAutoRefresh(int refreshSeconds) {
        if (LogUtil.isShowLog()) {
            LogUtil.i(TAG, "startAutoRefresh " + getPlacementId());
        }
        ThreadUtils.removeUiThreadCallbacks(mAutoRefreshRunnable);
        ThreadUtils.runOnUiThreadDelay(mAutoRefreshRunnable, refreshSeconds * 1000L);
    }

    public void stopAutoRefresh() {
        if (LogUtil.isShowLog()) {
            LogUtil.i(TAG, "stopAutoRefresh " + getPlacementId());
        }
        ThreadUtils.removeUiThreadCallbacks(mAutoRefreshRunnable);
    }

    /**
     * After the base handling, an attached container with no child views is shown at once. An ad
     * that arrives after an empty show therefore fills the slot without another call from the app.
     */
    @Override
    public void onLoadSuccess(String mediationId, TrackingContext trackingContext, Bundle bundle, boolean destroyOldCache) {
        super.onLoadSuccess(mediationId, trackingContext, bundle, destroyOldCache);
        if (getParent() != null && getParent().getChildAt(0) == null) {
            show(getParent());
        }
    }

    /**
     * Shared by show and the refresh task. With no ready unit it returns null and schedules
     * nothing. Otherwise an error from the subclass becomes a show-fail event with a null result,
     * and in either case a reload for that unit's id is posted two seconds later.
     */
    private MediationUnit innerShow() {
        MediationUnit validShowAdUnit = getValidShowAdUnit();
        MediationUnit unit = null;

        if (validShowAdUnit == null) {
            return null;
        }

        CosmosAdapter loadAdapter = AdapterRepository.get().getLoadAdapter(validShowAdUnit.getMediation());

        try {

            // Cleared before showing so that the next pauseBanner stops refresh and reports the
            // duration again.
            isBannerPause = false;

            notifyBidResult(validShowAdUnit);

            // getParent can be null once the container is collected; that value is passed on
            // unchanged.
            unit = innerShow(getParent(), loadAdapter, validShowAdUnit);

        } catch (Throwable e) {
            e.printStackTrace();
            onShowError(validShowAdUnit.getMediationId(), AdError.AdShowFail.createExtraMsgError(e.getMessage()));
        }


        ThreadUtils.runOnUiThreadDelay(() -> {
            reLoad(validShowAdUnit.getMediationId(), ReloadOpportunity.BANNER_SHOW);
        }, 2000);

        return unit;
    }

    /**
     * Subclass hook that attaches the unit to the container through the adapter and returns the
     * unit shown. Any exception it throws is reported by the caller as a show error.
     */
    protected abstract MediationUnit innerShow(ViewGroup parent, CosmosAdapter loadAdapter, MediationUnit unit);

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

    /**
     * Only the activity that hosts the container triggers destroy; when any other activity is
     * destroyed, the banner keeps running.
     */
    @Override
    public void onActivityDestroyed(Activity activity) {
        super.onActivityDestroyed(activity);
        if (isBannerActivity(activity)) {
            destroy();
        }
    }

    /**
     * Ignores activities other than the one hosting the container, then maps paused to pause and
     * resumed to resume.
     */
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

    /**
     * Stops refresh and reports the shown duration before clearing the views and dropping the
     * container reference. After that, lifecycle callbacks find no hosting activity and do
     * nothing.
     */
    @Override
    public void destroy() {
        super.destroy();
        if (getParent() != null) {
            pauseBanner();
            try {
                getParent().removeAllViews();
            } catch (Throwable e) {
                e.printStackTrace();
            }
            mWeakRefParent = null;
        }
    }



    /**
     * Acts only when the container is not visible: it makes the container visible and restarts
     * timing and refresh. An already visible container returns without restarting refresh.
     */
    @Override
    public void resume() {
        ViewGroup parent = getParent();
        if (parent == null) {
            Log.e("CosmosSDK", "Resume MREC failed! Maybe you should call showBanner method.");
            return;
        }

        if (parent.getVisibility() != View.VISIBLE) {
            parent.setVisibility(View.VISIBLE);
        } else {
            return;
        }

        resumeBanner();
    }

    /**
     * Stops refresh and reports the duration even when the container is gone, then hides the
     * container with INVISIBLE so its layout space is kept.
     */
    @Override
    public void pause() {
        pauseBanner();

        ViewGroup parent = getParent();
        if (parent == null) {
            return;
        }

        parent.setVisibility(View.INVISIBLE);
    }


    private void resumeBanner() {
        isBannerPause = false;
        mBannerShowTimestamp = SystemClock.elapsedRealtime();
        startAutoRefresh(refreshSeconds);
    }

    /**
     * The guard ensures one report per shown period; the value reported is the milliseconds since
     * the last show or resume.
     */
    private void pauseBanner() {
        if (isBannerPause) {
            return;
        }
        isBannerPause = true;
        stopAutoRefresh();
        Stats.statsBannerDuration(getPlacementId(), Math.abs(SystemClock.elapsedRealtime() - mBannerShowTimestamp));
    }



    private boolean isBannerActivity(Activity activity) {
        return activity == getActivityFromView();
    }

    /**
     * Returns the container's context if it is an activity, otherwise the base context of that
     * context taken as a ContextWrapper when that is an activity. Any other context, or a cast
     * that fails, gives null, which never equals a non-null activity.
     */
    private Activity getActivityFromView() {

        try {
            View parent = getParent();
            if (parent == null) {
                return null;
            } else {
                if (parent.getContext() instanceof Activity) {
                    return ((Activity) parent.getContext());
                } else {
                    if (((ContextWrapper) parent.getContext()).getBaseContext() instanceof Activity) {
                        return (Activity) ((ContextWrapper) parent.getContext()).getBaseContext();
                    }
                }
            }
            return null;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            return null;
        }

    }

    private ViewGroup getParent() {
        return mWeakRefParent != null && mWeakRefParent.get() != null ? mWeakRefParent.get() : null;
    }

    /**
     * Only errors that allow a retry reload at once; any other error gets just the base handling.
     */
    @Override
    public void onLoadError(String mediationId, TrackingContext trackingContext, AdError error) {
        super.onLoadError(mediationId, trackingContext, error);
        if (error.supportRetry()) {
            reLoad(mediationId, ReloadOpportunity.LOAD_ERROR);
        }
    }
}
