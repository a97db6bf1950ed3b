package com.minovex.adsdk.core;

import com.minovex.adsdk.common.AdType;
import com.minovex.adsdk.common.Mediation;
import com.minovex.adsdk.core.config.model.AdConfigResult.StrategyResult;
import com.minovex.adsdk.core.config.model.Plan;
import com.minovex.adsdk.utils.SampleUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * One placement of the config: its plan and strategy ids, every mediation unit it has held (sorted
 * by ecpm, highest first), the units of the latest config, and per mediation a chain of unit groups
 * (one group per config; the loaders use the last).
 */
public class PlacementAdUnit {

    private static final int DEFAULT_SAMPLE_SIZE = 2000;

    private StrategyResult mStrategyResult;
    private final List<MediationUnit> mMediationUnits = new ArrayList<>();
    private List<MediationUnit> mCurrentMediationUnits;
    private final Map<Mediation, MediationGroup> mMediationModeMap = new LinkedHashMap<>();

    public PlacementAdUnit(StrategyResult strategyResult, List<MediationUnit> mediationUnits) {
        update(strategyResult, mediationUnits);
    }

    /**
     * A new config for this placement: its units join the list and form each mediation's next group.
     */
    public synchronized void update(StrategyResult strategyResult, List<MediationUnit> mediationUnits) {
        mStrategyResult = strategyResult;
        mCurrentMediationUnits = new ArrayList<>(mediationUnits);
        Map<Mediation, List<MediationUnit>> byMediation = new LinkedHashMap<>();
        for (MediationUnit unit : mediationUnits) {
            if (!mMediationUnits.contains(unit)) {
                mMediationUnits.add(unit);
            }
            byMediation.computeIfAbsent(unit.getMediation(), m -> new ArrayList<>()).add(unit);
        }
        for (Map.Entry<Mediation, List<MediationUnit>> entry : byMediation.entrySet()) {
            MediationGroup group = mMediationModeMap.get(entry.getKey());
            if (group == null) {
                mMediationModeMap.put(entry.getKey(),
                        new MediationGroup(entry.getKey(), getPlacementId(), entry.getValue()));
            } else {
                group.addNextMediationMode(entry.getValue());
            }
        }
        sortAdUnitByPrice();
    }

    private Plan getPlan() {
        return mStrategyResult.getPlan();
    }

    public String getPlacementId() {
        return getPlan().getPlacementName();
    }

    public AdType getAdType() {
        return AdType.fromStr(getPlan().getPlacementType());
    }

    public String getStrategyId() {
        return mStrategyResult.getStrategyId();
    }

    public String getDomainId() {
        return mStrategyResult.getDomainId();
    }

    public String getPlanId() {
        return mStrategyResult.getPlanId();
    }

    public String getPlanGroupId() {
        return mStrategyResult.getPlanGroupId();
    }

    public String getPlanGroupConditionId() {
        return mStrategyResult.getPlanGroupConditionId();
    }

    public List<MediationUnit> getMediationUnits() {
        return mMediationUnits;
    }

    public List<MediationUnit> getCurrentMediationUnits() {
        return mCurrentMediationUnits;
    }

    public Map<Mediation, MediationGroup> getMediationModeMap() {
        return mMediationModeMap;
    }

    /**
     * True when the latest config has no unit of this mediation.
     */
    public boolean isNotCurrentConfigMediationMode(Mediation mediation) {
        for (MediationUnit unit : mCurrentMediationUnits) {
            if (unit.getMediation() == mediation) {
                return false;
            }
        }
        return true;
    }

    public boolean containsAdType(AdType adType) {
        for (MediationUnit unit : mMediationUnits) {
            if (unit.getAdType() == adType) {
                return true;
            }
        }
        return false;
    }

    /**
     * Drops the units of every other ad type, from the lists and the groups.
     */
    public synchronized void keepOnlyAdUnits(AdType adType) {
        mMediationUnits.removeIf(unit -> unit.getAdType() != adType);
        mCurrentMediationUnits.removeIf(unit -> unit.getAdType() != adType);
        for (Iterator<MediationGroup> it = mMediationModeMap.values().iterator(); it.hasNext(); ) {
            MediationGroup group = it.next();
            for (MediationGroup g = group; g != null; g = g.getNextMode()) {
                g.getMediationUnits().removeIf(unit -> unit.getAdType() != adType);
            }
            if (group.getLastMode().getMediationUnits().isEmpty()) {
                it.remove();
            }
        }
    }

    /**
     * Highest ecpm first; equal ecpm keeps the order.
     */
    public synchronized void sortAdUnitByPrice() {
        Collections.sort(mMediationUnits, (o1, o2) -> Double.compare(o2.getEcpm(), o1.getEcpm()));
    }

    public int getBannerRefreshSeconds() {
        return getPlan().getBannerRefreshSeconds();
    }

    /**
     * The plan's refresh seconds for this network (lowercased), 0 when it has none.
     */
    public int getOverrideRefreshSeconds(String network) {
        Map<String, Integer> map = getPlan().getRefreshOverrideMap();
        if (map == null || network == null) {
            return 0;
        }
        Integer seconds = map.get(network.toLowerCase(Locale.ROOT));
        return seconds == null ? 0 : seconds;
    }

    /**
     * Whether this install is in the plan's sample (sampleSize of 10000).
     */
    public boolean isSampleChoose() {
        int sampleSize = getPlan().getSampleSize() > 0 ? getPlan().getSampleSize() : DEFAULT_SAMPLE_SIZE;
        return SampleUtils.getRandomNumberForSample() < sampleSize;
    }
}
