/*
 * Shared base for per-mediation loaders. It holds the placement, the mediation group this loader
 * serves and the load strategy that receives results, and its helpers ask the adapter for a unit's
 * mediation whether that unit can load or is valid. Every IMediationModeloader method is an empty
 * default, so a subclass overrides only the events it handles.
 */
package com.minovex.adsdk.ad.loader;

import com.minovex.adsdk.ad.strategy.BaseLoadStrategy;
import com.minovex.adsdk.core.MediationGroup;
import com.minovex.adsdk.core.MediationUnit;
import com.minovex.adsdk.core.PlacementAdUnit;
import com.minovex.adsdk.repository.AdapterRepository;

public class BaseModeLoader implements IMediationModeloader {

    protected final PlacementAdUnit mPlacementAdUnit;
    /**
     * Group assigned at construction; a subclass reads its last mode when loading.
     */
    protected final MediationGroup mMediationModeData;
    protected final BaseLoadStrategy mLoadStrategy;
    /**
     * Assigned by a subclass's load and stays null until then.
     */
    protected MediationGroup mLastMediationModeData;

    protected BaseModeLoader(PlacementAdUnit placementAdUnit, MediationGroup group, BaseLoadStrategy loadStrategy) {
        mPlacementAdUnit = placementAdUnit;
        mMediationModeData = group;
        mLoadStrategy = loadStrategy;
    }

    /**
     * 判断当前配置模式 是否 不为当前模式
     *
     * @return boolean
     */
    protected boolean isNotCurrentConfigMode() {
        // Passes this loader's own group mediation to the placement, which decides whether that
        // mode is still the active one.
        return mPlacementAdUnit.isNotCurrentConfigMediationMode(mMediationModeData.getMediation());
    }

    /**
     * 判断广告商的单个广告单元是否满足加载条件
     *
     * @param mediationUnit 广告单元包装类
     * @return 如果可以加载返回true，否则返回false
     */
    protected boolean canLoad(MediationUnit mediationUnit) {
        // Looks up the adapter for the unit's mediation on every call and then asks it about this
        // specific mediation id.
        return AdapterRepository.get().getLoadAdapter(mediationUnit.getMediation()).canLoad(mediationUnit.getMediationId());
    }

    /**
     * 检查广告单元是否有效（是否可以被展示）
     *
     * @param unit 广告单元
     * @return 如果有效返回true，否则返回false
     */
    protected boolean isValid(MediationUnit unit) {
        // Uses the same adapter lookup as canLoad, but asks whether the unit's loaded ad can be
        // shown.
        return AdapterRepository.get().getLoadAdapter(unit.getMediation()).isValid(unit.getMediationId());
    }

    @Override
    public void load() {

    }

    @Override
    public void reload(final String mediationId, ReloadOpportunity opportunity) {

    }

    @Override
    public void loadByUpdate() {

    }

    @Override
    public void reloadAll() {

    }

    @Override
    public void onAdShow(String mediationId) {

    }

    @Override
    public void onLoadFail(String mediationId) {

    }

    @Override
    public void onLoadSuccess(String mediationId) {

    }
}
