/*
 * Pairs a country tag with a code string. generate keeps the code only when some CountryTag name
 * matches it.
 */
package com.drarania.usertag.data;

import androidx.annotation.NonNull;

import com.drarania.usertag.data.tag.CountryTag;
import com.drarania.usertag.util.DataProcessUtils;

/**
 * 国家
 */
public class CountryData extends BaseTagData<CountryTag, String> {

    public CountryData(@NonNull CountryTag mTag) {
        super(mTag, "");
    }

    public CountryData(@NonNull CountryTag mTag, String value) {
        super(mTag, value);
    }

    public static CountryData generate(String countryCode) {
        for (CountryTag tag : CountryTag.values()) {
            if (DataProcessUtils.equals(tag.getName(), countryCode)) {
                return new CountryData(tag, countryCode);
            }
        }
        // An unmatched code is not kept; the result is UNSET with an empty string from the
        // one-argument constructor.
        return new CountryData(CountryTag.UNSET);
    }
}
