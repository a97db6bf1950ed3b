/*
 * Ranks and filters area boundaries by country as one link in a priority chain. Whenever the
 * country lists tie in size or the country test passes, the decision goes to a MediaSourceCompare
 * built on the same tag data and checker. switchBoundary returns true when the current boundary
 * lists fewer countries than the other one. isBoundaryNotMatching returns true as soon as the
 * device country falls outside a non-empty list.
 */
package com.drarania.abcenter.calculate.v5.area.compare;

import android.content.Context;

import com.drarania.abcenter.bridge.AbUserTagData;
import com.drarania.abcenter.calculate.v5.area.AbsAreaCompare;
import com.drarania.abcenter.calculate.v5.area.IAreaCompare;
import com.drarania.abcenter.check.ConfigChecker;
import com.drarania.abcenter.model.v5.AbParamsBoundary;
import com.drarania.abcenter.util.AbCenterUtil;

import java.util.List;

/**
 * 国家地区比较
 */
public class CountryCompare extends AbsAreaCompare {

    public CountryCompare(AbUserTagData userTagData, ConfigChecker configChecker) {
        super(userTagData, configChecker);
    }

    @Override
    protected IAreaCompare getNextPriorityAreaCompare() {
        // A new comparer is created on every call, and none is cached.
        return new MediaSourceCompare(getAbUserTagData(), getConfigChecker());
    }

    @Override
    public boolean switchBoundary(AbParamsBoundary currentBoundary, AbParamsBoundary switchBoundary) {
        List<String> currentCountries = currentBoundary.getCountries();
        List<String> switchCountries = switchBoundary.getCountries();
        // An empty country list means no restriction and ranks as the widest (Integer.MAX_VALUE). So any
        // boundary naming countries beats one naming none.
        int currentSize = isListEmpty(currentCountries)? Integer.MAX_VALUE : currentCountries.size();
        int switchSize = isListEmpty(switchCountries)? Integer.MAX_VALUE : switchCountries.size();
        // Equal sizes, including both lists being empty, leave the choice to the next comparer.
        if(currentSize == switchSize) {
            return getNextPriorityAreaCompare().switchBoundary(currentBoundary, switchBoundary);
        } else {
            // For example, current [US, CA] against an empty list gives 2 < Integer.MAX_VALUE, so
            // the result is true.
            return currentSize < switchSize ? true : false;
        }
    }

    @Override
    public boolean isBoundaryNotMatching(Context context, AbParamsBoundary abParamsBoundary) {
        String country = AbCenterUtil.getCountry(context);
        List<String> countries = abParamsBoundary.getCountries();
        if(isListEmpty(countries))
            return getNextPriorityAreaCompare().isBoundaryNotMatching(context, abParamsBoundary);
        for(String c: countries) {
            if(equals(country, c))
                return getNextPriorityAreaCompare().isBoundaryNotMatching(context, abParamsBoundary);
        }
        // Reached only when the list is non-empty and no entry equals the device country.
        return true;
    }
}
