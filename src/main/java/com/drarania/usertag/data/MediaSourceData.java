/*
 * Pairs an ad-channel tag with its source string. generate keeps the string only when it matches
 * some MediaSourceTag name.
 */
package com.drarania.usertag.data;

import androidx.annotation.NonNull;

import com.drarania.usertag.data.tag.MediaSourceTag;
import com.drarania.usertag.util.DataProcessUtils;

/**
 * 广告渠道
 */
public class MediaSourceData extends BaseTagData<MediaSourceTag, String> {

    public MediaSourceData(@NonNull MediaSourceTag mTag) {
        super(mTag, "");
    }

    public MediaSourceData(@NonNull MediaSourceTag mTag, String value) {
        super(mTag, value);
    }

    public static MediaSourceData generate(String mediaSource) {
        for (MediaSourceTag tag : MediaSourceTag.values()) {
            if (DataProcessUtils.equals(tag.getName(), mediaSource)) {
                return new MediaSourceData(tag, mediaSource);
            }
        }
        // An unmatched source is not kept; the result is UNSET with an empty string from the
        // one-argument constructor.
        return new MediaSourceData(MediaSourceTag.UNSET);
    }
}
