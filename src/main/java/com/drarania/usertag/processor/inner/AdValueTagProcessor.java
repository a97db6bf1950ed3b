package com.drarania.usertag.processor.inner;

import android.content.Context;

import com.drarania.usertag.UserTagData;
import com.drarania.usertag.UserTagInitParameter;
import com.drarania.usertag.bridge.UserTagAdData;
import com.drarania.usertag.config.ConfigData;
import com.drarania.usertag.data.AdValueData;
import com.drarania.usertag.manager.LifeCycleManager;
import com.drarania.usertag.processor.BaseUserTagProcessor;

import java.util.HashMap;
import java.util.Map;

/**
 * The ad value tag: the level of the latest interstitial eCPM among the levels the tag server sends
 * (the highest level whose min_ecpm the eCPM reaches). The level name and the eCPM are stored, so the
 * tag holds from the next start on before the server answers.
 */
public class AdValueTagProcessor extends BaseUserTagProcessor {
    private static String sAdValueTagKey = "sp_key_ad_value_tag";
    private static String sAdInterEcpmKey = "sp_key_ad_inter_ecpm";

    private final Map<String, Double> mLevels = new HashMap<>();

    public AdValueTagProcessor(UserTagData userTagData) {
        super(userTagData);
    }

    /** Stores the tag under another key (set before init; the Unity build keeps its own). */
    public static void setAdValueTagKey(String spKey) {
        sAdValueTagKey = spKey;
    }

    public static void setAdInterEcpmKey(String spKey) {
        sAdInterEcpmKey = spKey;
    }

    @Override
    public void init(UserTagInitParameter parameter) {
        Context context = parameter.getContext();
        String name = getInnerSharedProxy(context).getString(sAdValueTagKey, "");
        getUserTagData().getInnerTagData().setAdValueData(AdValueData.generate(name, getLocalEcpm(context)));
    }

    @Override
    public void setConfig(ConfigData config) {
        if (config.getAdValueLevels().isEmpty()) {
            return;
        }
        mLevels.clear();
        mLevels.putAll(config.getAdValueLevels());
        updateAdValue(LifeCycleManager.get().getApplication());
    }

    @Override
    public void onAdImpression(UserTagAdData adData) {
        if (!adData.isValidInterEcpm()) {
            return;
        }
        Context context = LifeCycleManager.get().getApplication();
        getInnerSharedProxy(context).setString(sAdInterEcpmKey, String.valueOf(adData.getEcpm()));
        updateAdValue(context);
    }

    private void updateAdValue(Context context) {
        double ecpm = getLocalEcpm(context);
        String level = null;
        double levelMin = -1;
        for (Map.Entry<String, Double> entry : mLevels.entrySet()) {
            if (ecpm >= entry.getValue() && entry.getValue() > levelMin) {
                level = entry.getKey();
                levelMin = entry.getValue();
            }
        }
        if (ecpm <= 0 || level == null) {
            return;
        }
        getInnerSharedProxy(context).setString(sAdValueTagKey, level);
        getUserTagData().getInnerTagData().setAdValueData(AdValueData.generate(level, ecpm));
    }

    private static double getLocalEcpm(Context context) {
        try {
            return Double.parseDouble(getInnerSharedProxy(context).getString(sAdInterEcpmKey, "0"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
