/*
 * Keeps the single UserTagData for the process, decides whether a set of tags fits the user's
 * current tags, and spreads change notices. isMatch rebuilds each kind's current data from the
 * inner tag data on every call through currentData, so it reads the values stored at that moment.
 * notifyUserTagUpdate first writes the full tag map to the analytics event property, then calls
 * the plain listeners in the order added and after them the keyed listeners in key order. The one
 * instance is built lazily through the Holder class.
 */
package com.drarania.usertag;

import com.drarania.usertag.data.BaseTagData;
import com.drarania.usertag.data.CountryData;
import com.drarania.usertag.data.DeviceRamData;
import com.drarania.usertag.data.MediaSourceData;
import com.drarania.usertag.data.OptCateData;
import com.drarania.usertag.data.OptData;
import com.drarania.usertag.data.tag.AdValueTag;
import com.drarania.usertag.data.tag.CountryTag;
import com.drarania.usertag.data.tag.DeviceCategoryTag;
import com.drarania.usertag.data.tag.DeviceRamTag;
import com.drarania.usertag.data.tag.DeviceResolutionTag;
import com.drarania.usertag.data.tag.FoldStatusTag;
import com.drarania.usertag.data.tag.ITag;
import com.drarania.usertag.data.tag.MediaSourceTag;
import com.drarania.usertag.data.tag.OptCateTag;
import com.drarania.usertag.data.tag.OptTag;
import com.drarania.usertag.util.EventUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the one UserTagData, matches tags against it and tells the listeners of changes. The
 * listeners are used on the UI thread.
 */
public class UserTagDataManager {
    /**
     * Final and handed out by getUserTagData, so every caller shares this same object and a
     * reference kept elsewhere sees later changes.
     */
    private final UserTagData mUserTagData = new UserTagData();
    private final List<UserTagUpdateListener> mListeners = new ArrayList<>();
    /**
     * Insertion-ordered: replacing the listener under an existing key keeps that key's place in
     * the call order.
     */
    private final Map<String, UserTagUpdateListener> mKeyedListeners = new LinkedHashMap<>();

    private UserTagDataManager() {
    }

    public static UserTagDataManager get() {
        return Holder.singleton;
    }

    public UserTagData getUserTagData() {
        return mUserTagData;
    }

    /**
     * True when, for each kind of tag asked, the user's current tag of that kind is one of those
     * asked: kinds are and-ed, tags of one kind or-ed.
     */
    public boolean isMatch(ITag[] tags) {
        // The kind is the tag's runtime class. Example: CountryTag A, CountryTag B and OptTag X
        // while the user has country B and goal Y give Country false OR true = true and Opt false,
        // so the result is false. An empty array leaves the map empty and returns true.
        Map<Class<?>, Boolean> kindMatched = new HashMap<>();
        for (ITag tag : tags) {
            BaseTagData<?, ?> current = currentData(tag);
            // Compared by reference, so the data must hand back the very tag object asked for; a
            // kind currentData does not know gives null and counts as no match.
            boolean matched = current != null && current.getTag() == tag;
            kindMatched.merge(tag.getClass(), matched, Boolean::logicalOr);
        }
        return !kindMatched.containsValue(false);
    }

    private BaseTagData<?, ?> currentData(ITag tag) {
        UserTagData.InnerTagData inner = mUserTagData.getInnerTagData();
        if (tag instanceof CountryTag) {
            return CountryData.generate(inner.getCountry());
        } else if (tag instanceof MediaSourceTag) {
            return MediaSourceData.generate(inner.getMediaSource());
        } else if (tag instanceof OptTag) {
            return OptData.generate(inner.getOptimizeGoal());
        } else if (tag instanceof OptCateTag) {
            // The category has no stored value of its own; it is derived from the optimize goal's
            // data.
            return OptCateData.generate(OptData.generate(inner.getOptimizeGoal()));
        } else if (tag instanceof DeviceRamTag) {
            return DeviceRamData.generate(inner.getDeviceRam());
        } else if (tag instanceof AdValueTag) {
            return inner.getAdValueData();
        } else if (tag instanceof DeviceResolutionTag) {
            return inner.getDeviceResolutionData();
        } else if (tag instanceof DeviceCategoryTag) {
            return inner.getDeviceCategoryData();
        } else if (tag instanceof FoldStatusTag) {
            return inner.getFoldStatusData();
        }
        return null;
    }

    public void addUserTagUpdateListener(UserTagUpdateListener listener) {
        // Keeps each plain listener once, so adding it twice does not double its calls.
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeUserTagUpdateListener(UserTagUpdateListener listener) {
        mListeners.remove(listener);
    }

    /**
     * One listener per key: a new one replaces the one held under the same key.
     */
    public void addUserTagUpdateListener(String key, UserTagUpdateListener listener) {
        mKeyedListeners.put(key, listener);
    }

    public void removeUserTagUpdateListener(String key, UserTagUpdateListener listener) {
        // Removes only while the key still holds this listener, so a late remove after a
        // replacement leaves the newer listener in place.
        mKeyedListeners.remove(key, listener);
    }

    /**
     * Publishes the tags as the analytics event property and tells every listener.
     */
    public void notifyUserTagUpdate() {
        EventUtils.setEventProperty(mUserTagData.getAllTagMap());
        // Copied so a listener that adds or removes listeners during its call does not disturb the
        // loop; a listener held in both collections is called twice.
        List<UserTagUpdateListener> listeners = new ArrayList<>(mListeners);
        listeners.addAll(mKeyedListeners.values());
        for (UserTagUpdateListener listener : listeners) {
            listener.onUserTagUpdate(mUserTagData);
        }
    }

    private static class Holder {
        private static final UserTagDataManager singleton = new UserTagDataManager();
    }
}
