/*
 * Keeps one mode loader per mediation for a placement and routes load, reload and result callbacks
 * to it. load and reloadAll walk the placement's mediation mode map, skip mediations outside the
 * current config and create loaders lazily from each MediationGroup's mediation. Callbacks that
 * carry a mediation id look up the unit in DataRepository and forward to the loader stored for its
 * mediation; they do nothing when either is missing. reload moves onto the UI thread and widens to
 * reloadAll after an ad closes or fails to show.
 */
package com.minovex.adsdk.ad.loader;

import com.minovex.adsdk.ad.strategy.BaseLoadStrategy;
import com.minovex.adsdk.common.Mediation;
import com.minovex.adsdk.common.util.ThreadUtils;
import com.minovex.adsdk.core.DataRepository;
import com.minovex.adsdk.core.MediationGroup;
import com.minovex.adsdk.core.MediationUnit;
import com.minovex.adsdk.core.PlacementAdUnit;

import java.util.HashMap;
import java.util.Map;

public class MediationLoaderManager implements IMediationModeloader {

    /**
     * Keyed by Mediation and filled only by load and reloadAll, so callbacks for a mediation reach
     * no loader until one of those has run.
     */
    private final Map<Mediation, BaseModeLoader> mMediationLoaderMap;
    private final PlacementAdUnit mPlacementAdUnit;
    private final BaseLoadStrategy mLoadStrategy;


    public MediationLoaderManager(PlacementAdUnit placementAdUnit,
            BaseLoadStrategy loadStrategy) {
        mMediationLoaderMap = new HashMap<>();
        mPlacementAdUnit = placementAdUnit;
        mLoadStrategy = loadStrategy;
    }

    @Override
    public void load() {
        final Map<Mediation, MediationGroup> mediationModeMap = mPlacementAdUnit.getMediationModeMap();
        for (Map.Entry<Mediation, MediationGroup> entry : mediationModeMap.entrySet()) {
            final Mediation mediation = entry.getKey();
            MediationGroup modeData = entry.getValue();
            // load() skips mediations not in the current config; reloadAll() does the same.
            if (mPlacementAdUnit.isNotCurrentConfigMediationMode(mediation)) {
                continue;
            }
            BaseModeLoader modeLoader = mMediationLoaderMap.get(mediation);
            // An existing loader gets loadByUpdate and a new one gets plain load, so the first
            // pass and later passes take different paths inside each loader.
            if (modeLoader != null) {
                modeLoader.loadByUpdate();
            } else {
                modeLoader = getModeLoader(modeData);
                // Mediations with no case in the factory switch are skipped and never stored.
                if (modeLoader == null) {
                    continue;
                }
                mMediationLoaderMap.put(mediation, modeLoader);
                modeLoader.load();
            }
        }
    }

    @Override
    public void onLoadFail(String mediationId) {
        BaseModeLoader modeLoader = getModeLoader(mediationId);
        if (modeLoader != null) {
            modeLoader.onLoadFail(mediationId);
        }
    }

    @Override
    public void onLoadSuccess(String mediationId) {
        BaseModeLoader modeLoader = getModeLoader(mediationId);
        if (modeLoader != null) {
            modeLoader.onLoadSuccess(mediationId);
        }

    }
    @Override
    public void loadByUpdate() {
    }

    @Override
    public void onAdShow(String mediationId) {
        BaseModeLoader modeLoader = getModeLoader(mediationId);
        if (modeLoader != null) {
            modeLoader.onAdShow(mediationId);
        }
    }

    @Override
    public void reload(String mediationId, ReloadOpportunity opportunity) {
        // The work is posted to the UI thread, so both reloadAll and the forwarded reload run
        // there rather than on the caller's thread.
        ThreadUtils.runOnUiThread(() -> {
            if (needLoadAll(opportunity)) {
                reloadAll();
                return;
            }
            BaseModeLoader modeLoader = getModeLoader(mediationId);
            if (modeLoader != null) {
                modeLoader.reload(mediationId, opportunity);
            }
        });
    }

    private boolean needLoadAll(ReloadOpportunity opportunity) {
        // AD_CLOSE and SHOW_ERROR reload every mediation; LOAD_ERROR and other opportunities reach
        // only the loader of the unit's mediation.
        return opportunity == ReloadOpportunity.AD_CLOSE || opportunity == ReloadOpportunity.SHOW_ERROR;
    }

    @Override
    public void reloadAll() {
        final Map<Mediation, MediationGroup> mediationModeMap = mPlacementAdUnit.getMediationModeMap();
        for (Map.Entry<Mediation, MediationGroup> entry : mediationModeMap.entrySet()) {
            final Mediation mediation = entry.getKey();
            MediationGroup modeData = entry.getValue();
            if (mPlacementAdUnit.isNotCurrentConfigMediationMode(mediation)) {
                continue;
            }
            BaseModeLoader modeLoader = mMediationLoaderMap.get(mediation);
            if (modeLoader == null) {
                modeLoader = getModeLoader(modeData);
            }
            if (modeLoader == null) {
                continue;
            }
            // Putting an existing loader back leaves the map unchanged; a newly built loader is
            // stored here.
            mMediationLoaderMap.put(mediation, modeLoader);
            modeLoader.reloadAll();
        }
    }

    private BaseModeLoader getModeLoader(String mediationId) {
        MediationUnit mediationUnit = DataRepository.get().getMediationUnit(mediationId);
        // Returns null for an unknown id, and also for a known id whose mediation has no loader
        // yet.
        if (mediationUnit == null) {
            return null;
        }
        return mMediationLoaderMap.get(mediationUnit.getMediation());
    }

    private BaseModeLoader getModeLoader(MediationGroup group) {
        // Each call builds a new loader, and callers store it in mMediationLoaderMap so later
        // lookups reuse it.
        switch (group.getMediation()) {
            case MAX:
                return new MaxModeLoader(mPlacementAdUnit, group, mLoadStrategy);
            case MSP:
                return new MspModeLoader(mPlacementAdUnit, group, mLoadStrategy);
            case IN_HOUSE:
                return new InHouseModeLoader(mPlacementAdUnit, group, mLoadStrategy);
            case ADMOBMEDIATION:
                return new AdMobModeLoader(mPlacementAdUnit, group, mLoadStrategy);
            default:
                return null;
        }
    }

}
