/*
 * Holds the mediation units of one placement and chains such groups into a singly linked list
 * through mNextMediationGroup, which callers walk from the head with getNextMode.
 * addNextMediationMode appends a new group at the tail, and that group reuses this group's
 * mediation and placement id. sortByPrice reorders the unit list in place by descending ecpm. The
 * constructor stores the given list reference as is, so sorting also reorders the caller's list.
 */
package com.minovex.adsdk.core;

import com.drarania.abcenter.util.CheckUtil;
import com.minovex.adsdk.common.Mediation;
import com.minovex.adsdk.common.util.LogUtil;

import java.util.Collections;
import java.util.List;

public class MediationGroup {

    private final String mPlacementId;
    private final List<MediationUnit> mMediationUnits;
    private MediationGroup mNextMediationGroup;
    private static final String TAG = "ADSDK_AdGroup";
    private Mediation mMediation;

    public MediationGroup(Mediation mediation, String placementId, List<MediationUnit> units) {
        mMediationUnits = units;
        mMediation = mediation;
        mPlacementId = placementId;
    }

    public String getPlacementId() {
        return mPlacementId;
    }

    public List<MediationUnit> getMediationUnits() {
        return mMediationUnits;
    }

    /**
     * Null or empty lists are ignored. On any node, the new group goes after the last node
     * reachable from this one, found by walking the chain, so each append costs one pass over the
     * chain.
     */
    public void addNextMediationMode(List<MediationUnit> units) {
        if (CheckUtil.isListNullOrEmpty(units)) {
            return;
        }
        MediationGroup lastGroup = getLastMode();

        MediationGroup nextGroup = new MediationGroup(mMediation, mPlacementId, units);
        lastGroup.setNextMode(nextGroup);
    }


    public void setNextMode(MediationGroup nextGroup) {
        mNextMediationGroup = nextGroup;
    }

    public MediationGroup getNextMode() {
        return mNextMediationGroup;
    }

    /**
     * Returns this node itself when it has no successor.
     */
    public MediationGroup getLastMode() {
        MediationGroup result = this;

        while (result.getNextMode() != null) {
            result = result.getNextMode();
        }
        return result;
    }

    public void sortByPrice() {
        // Returning 1 when o1 is cheaper puts higher ecpm first; for example 1.2, 3.5, 0.8 become
        // 3.5, 1.2, 0.8. Equal ecpm returns 0 and Collections.sort is stable, so ties keep their
        // earlier order. The list must be modifiable.
        Collections.sort(mMediationUnits, (o1, o2) -> {
            if (o1.getEcpm() == o2.getEcpm()) {
                return 0;
            } else if (o1.getEcpm() < o2.getEcpm()) {
                return 1;//按 ecpm 降序
            } else {
                return -1;
            }
        });
        // The dump of the sorted order only runs when logging is switched on.
        if (LogUtil.isShowLog()) {
            for (MediationUnit mediationUnit : mMediationUnits) {
                LogUtil.i(TAG, "waterFall sortAdUnitByPrice mediationUnit  :" + mediationUnit.getMediation() + "  :  " +
                        mediationUnit.getMediationId() + " ecpm :" + mediationUnit.getEcpm());
            }
        }
    }



    public Mediation getMediation() {
        return mMediation;
    }

}
