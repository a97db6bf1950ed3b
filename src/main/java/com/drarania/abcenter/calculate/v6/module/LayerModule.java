/*
 * Turns the reached flow domains into experiment tags, at most one per layer, in the config's
 * layer order. A single busy-layer set is shared across the loop: it is seeded from the keep-hit
 * result, and each pick adds its own layer plus each layer its combined experiment crosses. So the
 * order of the layer list decides which of two conflicting layers gets a tag.
 */
package com.drarania.abcenter.calculate.v6.module;

import android.content.Context;

import com.drarania.abcenter.AbCenterHelper;
import com.drarania.abcenter.check.ConfigChecker;
import com.drarania.abcenter.model.v6.AbCombinedLayer;
import com.drarania.abcenter.model.v6.AbConfigV6;
import com.drarania.abcenter.model.v6.AbLayer;
import com.drarania.abcenter.model.v6.AbResult;
import com.drarania.abcenter.util.AbCenterUtil;
import com.drarania.abcenter.util.CheckUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 流量层级计算: in each layer of a flow domain the user reached, picks one experiment tag by bucket.
 * A layer taken by a retained experiment, or crossed by a combined experiment hit before, is skipped.
 */
public class LayerModule extends BaseCalculateModule {

    public LayerModule(Context context, boolean isDyeing, AbCenterHelper.From from, ConfigChecker configChecker) {
        super(context, isDyeing, from, configChecker);
    }

    public List<String> calculate(AbConfigV6 config, List<AbResult.AbFlowDomainResult> flowDomainResultList,
                                  KeepHitExpModule.KeepHitExpResult keepHitExpResult) {
        // An empty list, not null, when the config has no layers.
        List<String> expTagList = new ArrayList<>();
        List<AbLayer> layerList = config.getLayerList();
        if (CheckUtil.isListNullOrEmpty(layerList)) {
            return expTagList;
        }
        ConfigChecker checker = getConfigChecker();
        // The ids of every reached flow domain, gathered by the base class.
        List<String> flowDomainIdList = getAllFlowDomainIdList(flowDomainResultList);
        Set<String> busyLayerIds = new HashSet<>();
        if (keepHitExpResult != null && keepHitExpResult.getLayerIdSet() != null) {
            busyLayerIds.addAll(keepHitExpResult.getLayerIdSet());
        }
        for (AbLayer layer : layerList) {
            // A layer is skipped when its id is empty, its flow domain was not reached, or it is
            // already busy.
            if (checker.checkStringNullOrEmpty(layer.getId())
                    || !flowDomainIdList.contains(layer.getFlowDomainId())
                    || busyLayerIds.contains(layer.getId())) {
                continue;
            }
            List<String> buckets = layer.getLayerBucketList();
            if (checker.checkListNullOrEmpty(buckets)) {
                continue;
            }
            // calculateIndex, from the layer id and the bucket count, chooses which bucket's tag
            // the user gets.
            String expTag = buckets.get(calculateIndex(layer.getId(), buckets.size()));
            // An empty tag adds nothing and leaves the layer out of the busy set.
            if (checker.checkStringNullOrEmpty(expTag)) {
                continue;
            }
            expTagList.add(expTag);
            // Marking the layer stops a later entry with the same id from picking a second tag.
            busyLayerIds.add(layer.getId());
            AbCombinedLayer combinedLayer = getCombinedLayer(config, expTag);
            // Only crossed layers later in the list are blocked; ones already handled keep their
            // tags. Example: L1 picks T, whose combined layer crosses L2; if L2 comes after L1 it
            // yields nothing.
            if (combinedLayer != null && combinedLayer.getCrossLayerIdList() != null) {
                busyLayerIds.addAll(combinedLayer.getCrossLayerIdList());
            }
        }
        return expTagList;
    }

    /**
     * First combined layer whose exp tag equals expTag by AbCenterUtil.equals; null when none
     * matches or the config has no combined list.
     */
    private AbCombinedLayer getCombinedLayer(AbConfigV6 config, String expTag) {
        if (config.getCombinedLayerList() == null) return null;
        for (AbCombinedLayer combinedLayer : config.getCombinedLayerList()) {
            if (AbCenterUtil.equals(expTag, combinedLayer.getExpTag())) return combinedLayer;
        }
        return null;
    }
}
