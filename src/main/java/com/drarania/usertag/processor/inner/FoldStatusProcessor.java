/*
 * Tracks the fold posture of a foldable device with the androidx WindowManager library and stores
 * it as the fold status in InnerTagData. registerActivityObserver either sets NOT_FOLDABLE on
 * other devices or hooks into activity lifecycles: an adapter is created per activity on create,
 * the single shared callback is attached between start and stop, and the adapter is dropped on
 * destroy. Each layout update is mapped to a FoldStatusData, from the folding feature's state or
 * else from screen width. setFoldStatus stores it and notifies the listener only when tag or value
 * changed.
 */
package com.drarania.usertag.processor.inner;

import android.app.Activity;
import android.content.Context;

import androidx.core.content.ContextCompat;
import androidx.core.util.Consumer;
import androidx.window.java.layout.WindowInfoTrackerCallbackAdapter;
import androidx.window.layout.DisplayFeature;
import androidx.window.layout.FoldingFeature;
import androidx.window.layout.WindowInfoTracker;
import androidx.window.layout.WindowLayoutInfo;

import com.drarania.usertag.UserTagData;
import com.drarania.usertag.UserTagInitParameter;
import com.drarania.usertag.data.FoldStatusData;
import com.drarania.usertag.data.tag.FoldStatusTag;
import com.drarania.usertag.manager.LifeCycleManager;
import com.drarania.usertag.processor.BaseUserTagProcessor;
import com.drarania.usertag.util.LogUtils;
import com.drarania.usertag.util.PackageUtils;

import java.util.HashMap;
import java.util.Map;

public class FoldStatusProcessor extends BaseUserTagProcessor {
    private static final String TAG = "UserTag_FoldStatusProcessor";

    /**
     * Keyed by activity so that onStart and onStop find the adapter created in onCreate;
     * activities created before registration have no entry and are skipped.
     */
    private final Map<Activity, WindowInfoTrackerCallbackAdapter> mAdapterMap;
    /**
     * One callback instance serves every activity, so removing it from an adapter on stop detaches
     * it by identity.
     */
    private final LayoutStateChangeCallback mCallback;
    /**
     * Optional; set it before layout updates arrive to be told of changes.
     */
    private IFoldStateChangeListener mFoldStateChangeListener;

    public FoldStatusProcessor(UserTagData userTagData) {
        super(userTagData);

        this.mAdapterMap = new HashMap<>();
        this.mCallback = new LayoutStateChangeCallback();
    }

    /**
     * Fold status is filled by registerActivityObserver and the layout callback, not at init.
     */
    @Override
    public void init(UserTagInitParameter parameter) {
        // Do nothing.
    }

    public void setFoldStateChangeListener(IFoldStateChangeListener listener) {
        this.mFoldStateChangeListener = listener;
    }

    public void registerActivityObserver(Context context) {
        // Only foldable devices observe window layout changes
        if (!PackageUtils.isFoldDevice(context)) {
            LogUtils.log(TAG, "skip not fold device");
            getUserTagData().getInnerTagData().setFoldStatusData(new FoldStatusData(FoldStatusTag.NOT_FOLDABLE, PackageUtils.getScreenWidth(context)));
            return;
        }

        LifeCycleManager.get().addAppStatusListener(new LifeCycleManager.AppStatusListener() {
            @Override
            public void onCreate(Activity activity) {
                mAdapterMap.put(activity, new WindowInfoTrackerCallbackAdapter(WindowInfoTracker.getOrCreate(activity)));
            }

            @Override
            public void onStart(Activity activity) {
                WindowInfoTrackerCallbackAdapter adapter = mAdapterMap.get(activity);
                if (adapter != null) {
                    // The main executor delivers layout updates on the main thread.
                    adapter.addWindowLayoutInfoListener(activity, ContextCompat.getMainExecutor(activity), mCallback);
                }
            }

            @Override
            public void onStop(Activity activity) {
                WindowInfoTrackerCallbackAdapter adapter = mAdapterMap.get(activity);
                if (adapter != null) {
                    adapter.removeWindowLayoutInfoListener(mCallback);
                }
            }

            @Override
            public void onDestroy(Activity activity) {
                mAdapterMap.remove(activity);
            }
        });
    }

    private FoldStatusData mapToFoldStatus(WindowLayoutInfo info) {
        Context context = LifeCycleManager.get().getApplication();
        // Without layout info, keep the current fold status.
        if (info == null) {
            // Null info returns the stored status, so setFoldStatus sees no change.
            return getUserTagData().getInnerTagData().getFoldStatusData();
        }

        // Only the first FoldingFeature is used; FLAT maps to UNFOLD, HALF_OPENED to HALF_FOLD and
        // any other state to FOLD.
        for (DisplayFeature displayFeature : info.getDisplayFeatures()) {
            if (displayFeature instanceof FoldingFeature) {
                FoldingFeature foldingFeature = (FoldingFeature) displayFeature;
                int screenWidth = PackageUtils.getScreenWidth(context);

                FoldingFeature.State state = foldingFeature.getState();

                if (state == FoldingFeature.State.FLAT) {
                    return new FoldStatusData(FoldStatusTag.UNFOLD, screenWidth);
                } else if (state == FoldingFeature.State.HALF_OPENED) {
                    return new FoldStatusData(FoldStatusTag.HALF_FOLD, screenWidth);
                } else {
                    return new FoldStatusData(FoldStatusTag.FOLD, screenWidth);
                }
            }
        }

        // No folding feature reported, derive the status from the screen width.
        return getFoldStatusByScreenWidth();
    }

    private FoldStatusData getFoldStatusByScreenWidth() {
        Context context = LifeCycleManager.get().getApplication();
        int smallestScreenWidthDp = context.getResources().getConfiguration().smallestScreenWidthDp;
        FoldStatusData currentFoldStatusData = getUserTagData().getInnerTagData().getFoldStatusData();

        FoldStatusTag foldStatusTag = FoldStatusTag.FOLD;

        // Example: 600 dp with a stored HALF_FOLD stays HALF_FOLD, 600 dp otherwise gives UNFOLD,
        // and 360 dp gives FOLD; this reads the stored tag, so a fold status must already be set
        // in InnerTagData.
        if (smallestScreenWidthDp >= 480) {
            foldStatusTag = currentFoldStatusData.getTag() == FoldStatusTag.HALF_FOLD ? FoldStatusTag.HALF_FOLD : FoldStatusTag.UNFOLD;
        }

        return new FoldStatusData(foldStatusTag, PackageUtils.getScreenWidth(context));
    }

    private void setFoldStatus(FoldStatusData foldStatusData) {
        FoldStatusData currentFoldData = getUserTagData().getInnerTagData().getFoldStatusData();

        // A new screen width with the same tag still counts as a change and triggers the listener.
        if (currentFoldData.getTag() != foldStatusData.getTag() || !currentFoldData.getValue().equals(foldStatusData.getValue())) {
            LogUtils.log(TAG, "setFoldStatus: " + foldStatusData);
            getUserTagData().getInnerTagData().setFoldStatusData(foldStatusData);

            if (mFoldStateChangeListener != null) {
                mFoldStateChangeListener.onFoldStateChange();
            }
        }
    }

    private class LayoutStateChangeCallback implements Consumer<WindowLayoutInfo> {
        @Override
        public void accept(WindowLayoutInfo windowLayoutInfo) {
            // Runs on each layout update delivered to any observed activity.
            setFoldStatus(mapToFoldStatus(windowLayoutInfo));
        }
    }

    public interface IFoldStateChangeListener {
        void onFoldStateChange();
    }
}
