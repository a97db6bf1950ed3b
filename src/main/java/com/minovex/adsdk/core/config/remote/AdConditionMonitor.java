/*
 * Applies remotely delivered frequency rules per ad type through one process-wide instance.
 * createByJson builds, or merges into, a RequestControl and a ShieldControl from a config object.
 * addShowToReqCondition and calcShowTiming then count shows per type against those limits in two
 * in-memory maps. shouldUpdateOnFg clears the request counts when the app has stayed in the
 * background longer than the configured duration. Until createByJson has delivered a section, its
 * counting method returns a neutral default: false for request counting, true for show timing.
 */
package com.minovex.adsdk.core.config.remote;

import android.text.TextUtils;
import android.util.Pair;

import com.minovex.adsdk.common.AdType;
import com.minovex.adsdk.common.util.LogUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AdConditionMonitor {


    /**
     * Both controls stay null until createByJson sees the matching section; later configs merge
     * into the same instance rather than replacing it.
     */
    private RequestControl mRequestControl;
    private ShieldControl mShieldControl;
    /**
     * Overwritten on every non-null config, and optBoolean yields false when the key is absent.
     */
    private boolean allowStorage = false;

    /**
     * Shows counted toward the request limit, keyed by ad type name. An entry is removed when its
     * limit is reached, and the whole map is cleared by shouldUpdateOnFg.
     */
    private final Map<String, Integer> reqShowCountMap = new HashMap<>();//计数
    /**
     * Shows counted toward the shield limit per ad type; entries are reset to 0 rather than
     * removed.
     */
    private final Map<String, Integer> shieldCountMap = new HashMap<>();


    /**
     * 记录请求展示次数，判断是否达到上限
     */
    public boolean addShowToReqCondition(String adType) {
        // Returns true only on the show that reaches the limit, then restarts the count. Example
        // with times=3: the calls give false (count 1), false (count 2), then true (count 3, entry
        // removed), so the next call starts again at 1.
        if (mRequestControl == null || mRequestControl.getFreqOverLimit() == null) {
            return false;
        }
        Pair<Boolean, Integer> pair = mRequestControl.getFreqOverLimit().get(adType);

        // A disabled rule or a times value of zero or less never triggers.
        if (pair == null || !pair.first || pair.second <= 0) return false;
        int limit = pair.second.intValue();
        // A type outside sAdTypes is neither counted nor triggers, even when a rule exists for it.
        if (isSupportAdType(adType)) {
            Integer value = reqShowCountMap.get(adType);
            int current = value == null ? 1 : value + 1;
            if (current >= limit) {
                reqShowCountMap.remove(adType);
                return true;
            } else {
                LogUtil.i("IBM", "current request count: " + current + "  adType: " + adType + "  limit:" + limit);
                reqShowCountMap.put(adType, current);
            }
        }
        return false;
    }

    /**
     * 记录展示次数，判断是否达到上限
     */
    public boolean calcShowTiming(String adType) {
        // True means the show passes the shield rule. With no shield config, or no enabled
        // positive rule for the type, it always passes and the type's count is reset to 0.
        if (mShieldControl == null || mShieldControl.getShieldMap().isEmpty()) {
            return true;
        }

        Pair<Boolean, Integer> pair = mShieldControl.getShieldMap().get(adType);

        if (pair == null || !pair.first || pair.second <= 0) {
            shieldCountMap.put(adType, 0);
            return true;
        }

        int limit = pair.second.intValue();

        // An unsupported type with an enabled rule falls through to false without being counted.
        if (isSupportAdType(adType)) {
            Integer value = shieldCountMap.get(adType);
            int current = value == null ? 1 : value + 1;
            // The comparison is strict. Example with times=2: the first and second calls count 1
            // and 2 and return false. The third exceeds the limit, resets the count and replaces
            // the rule with a disabled one, so every later call returns true until a new config
            // enables it again.
            if (current > limit) {
                shieldCountMap.put(adType, 0);
                mShieldControl.getShieldMap().put(adType, new Pair<>(false, 0));
                return true;
            } else {
                LogUtil.i("IBM", "current show count: " + current + "  adType: " + adType + "  limit:" + limit);
                shieldCountMap.put(adType, current);
            }
        }
        return false;

    }

    public boolean isAllowStorage() {
        return allowStorage;
    }

    /**
     * Ad type names read from each config section and the only ones isSupportAdType accepts.
     */
    private static final String[] sAdTypes = new String[]{AdType.INTERSTITIAL.getName(), AdType.REWARDED.getName(), AdType.BANNER.getName()};

    private boolean isSupportAdType(String adType) {
        if (TextUtils.isEmpty(adType))
            return false;
        for (String type : sAdTypes) {
            if (adType.equals(type))
                return true;
        }
        return false;
    }

    /**
     * Holder idiom: the instance is created on the first call to get, and class initialization
     * makes that creation happen exactly once across threads.
     */
    public static AdConditionMonitor get() {
        return Holder.instance;
    }

    private static class Holder {
        private static final AdConditionMonitor instance = new AdConditionMonitor();
    }

    /**
     * The first config that carries a section creates its control. Later configs merge only the
     * entry named by adType, or every entry for CONFIG_TYPE_ALL. Any exception while parsing is
     * swallowed, and whatever was applied before it stays in place.
     */
    public void createByJson(JSONObject jsonObject, AdConfigLoader.ConfigType adType) {
        if (jsonObject != null) {
            try {
                JSONObject requestControlJson = jsonObject.optJSONObject("requestControl");
                if (requestControlJson != null) {
                    if (mRequestControl == null) {
                        mRequestControl = RequestControl.createByJson(requestControlJson);
                    } else {
                        mRequestControl.updateFreqOverLimit(requestControlJson, adType);
                    }
                }
                JSONObject shieldControlJson = jsonObject.optJSONObject("shieldControl");
                if (shieldControlJson != null) {
                    if (mShieldControl == null) {
                        mShieldControl = ShieldControl.createByJson(shieldControlJson);
                    } else {
                        mShieldControl.updateShieldControl(shieldControlJson, adType);
                    }
                }
                allowStorage = jsonObject.optBoolean("allowStorage");
            } catch (Throwable throwable) {

            }
        }
    }

    /**
     * interval is in milliseconds and backgroundDuration in seconds, hence the multiplication.
     * Example: with a duration of 30 and an interval of 45000, 45000 > 30000, so request counts
     * are cleared and true is returned; an interval of exactly 30000 returns false.
     */
    public boolean shouldUpdateOnFg(long interval) {
        if (mRequestControl == null || mRequestControl.getForegroundSwitch() == null) {
            return false;
        }
        Pair<Boolean, Long> pair = mRequestControl.getForegroundSwitch();
        LogUtil.i("IBM","background time: "+ pair.second +"s current: "+interval/1000+"s");

        boolean should = false;
        if (pair.first && interval > pair.second * 1000) {
            should = true;
        }
        if (should) {
            reqShowCountMap.clear();
        }
        return should;
    }

    /**
     * Per-type shield rules held as (allowed, times) pairs. The map is handed out mutably so that
     * calcShowTiming can disable a rule in place.
     */
    public static class ShieldControl {
        private final Map<String, Pair<Boolean, Integer>> shieldMap = new HashMap<>();

        public Map<String, Pair<Boolean, Integer>> getShieldMap() {
            return shieldMap;
        }

        public static ShieldControl createByJson(JSONObject jsonObject) {
            if (jsonObject == null) return null;

            ShieldControl shieldControl = new ShieldControl();

            for (String type : sAdTypes) {
                JSONObject jsonItem = jsonObject.optJSONObject(type);
                if (jsonItem != null) {
                    Pair<Boolean, Integer> pair = new Pair<>(jsonItem.optBoolean("allowed", false), jsonItem.optInt("times"));
                    shieldControl.getShieldMap().put(type, pair);
                }
            }

            return shieldControl;
        }

        /**
         * Unlike updateFreqOverLimit, a type missing from the JSON is removed here, so its rule is
         * dropped and calcShowTiming then always allows it.
         */
        public void updateShieldControl(JSONObject jsonObject, AdConfigLoader.ConfigType adType) {
            if (jsonObject != null) {
                for (String type : sAdTypes) {
                    // Only the type whose name matches adType is touched, unless adType is
                    // CONFIG_TYPE_ALL.
                    if (adType == AdConfigLoader.ConfigType.CONFIG_TYPE_ALL || type.equals(adType.getName())) {
                        JSONObject jsonItem = jsonObject.optJSONObject(type);
                        if (jsonItem == null) {
                            shieldMap.remove(type);
                        } else {
                            Pair<Boolean, Integer> pair = new Pair<>(jsonItem.optBoolean("allowed", false), jsonItem.optInt("times"));
                            shieldMap.put(type, pair);
                        }
                    }
                }

            }
        }
    }

    /**
     * Request-limit rules per type, plus the foreground switch as (allowed, background duration in
     * seconds).
     */
    static class RequestControl {
        private final Map<String, Pair<Boolean, Integer>> freqOverLimit = new HashMap<>();
        private Pair<Boolean, Long> foregroundSwitch;

        public Map<String, Pair<Boolean, Integer>> getFreqOverLimit() {
            return freqOverLimit;
        }

        public Pair<Boolean, Long> getForegroundSwitch() {
            return foregroundSwitch;
        }

        public void setForegroundSwitch(Pair<Boolean, Long> foregroundSwitch) {
            this.foregroundSwitch = foregroundSwitch;
        }

        public static RequestControl createByJson(JSONObject jsonObject) {
            if (jsonObject == null) return null;

            RequestControl requestControl = new RequestControl();

            if (jsonObject.has("freqOverLimit")) {
                JSONObject freqOverLimitJson = jsonObject.optJSONObject("freqOverLimit");
                if (freqOverLimitJson != null) {
                    for (String type : sAdTypes) {
                        JSONObject jsonItem = freqOverLimitJson.optJSONObject(type);
                        if (jsonItem != null) {
                            Pair<Boolean, Integer> pair = new Pair<>(jsonItem.optBoolean("allowed", false), jsonItem.optInt("times"));
                            requestControl.getFreqOverLimit().put(type, pair);
                        }
                    }
                }
            }

            if (jsonObject.has("foregroundSwitch")) {
                JSONObject switchJson = jsonObject.optJSONObject("foregroundSwitch");
                if (switchJson != null) {
                    Pair<Boolean, Long> pair = new Pair<>(switchJson.optBoolean("allowed", false), switchJson.optLong("backgroundDuration"));
                    requestControl.setForegroundSwitch(pair);
                }
            }
            return requestControl;
        }

        /**
         * A type missing from freqOverLimit keeps its previous rule, and foregroundSwitch is
         * replaced only when present. jsonObject must not be null; the monitor's createByJson only
         * calls this with a non-null section.
         */
        public void updateFreqOverLimit(JSONObject jsonObject, AdConfigLoader.ConfigType adType) {
            if (jsonObject.has("freqOverLimit")) {
                JSONObject freqOverLimitJson = jsonObject.optJSONObject("freqOverLimit");
                if (freqOverLimitJson != null) {
                    for (String type : sAdTypes) {
                        if (adType == AdConfigLoader.ConfigType.CONFIG_TYPE_ALL || type.equals(adType.getName())) {
                            JSONObject jsonItem = freqOverLimitJson.optJSONObject(type);
                            if (jsonItem != null) {
                                Pair<Boolean, Integer> pair = new Pair<>(jsonItem.optBoolean("allowed", false), jsonItem.optInt("times"));
                                freqOverLimit.put(type, pair);
                            }
                        }
                    }
                }
            }

            if (jsonObject.has("foregroundSwitch")) {
                JSONObject switchJson = jsonObject.optJSONObject("foregroundSwitch");
                if (switchJson != null) {
                    Pair<Boolean, Long> pair = new Pair<>(switchJson.optBoolean("allowed", false), switchJson.optLong("backgroundDuration"));
                    foregroundSwitch = pair;
                }
            }
        }
    }


}
