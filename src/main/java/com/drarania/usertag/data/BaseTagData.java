package com.drarania.usertag.data;

import androidx.annotation.NonNull;

import com.drarania.usertag.data.tag.ITag;

/**
 * A tag of one kind with the value it was derived from.
 */
public class BaseTagData<T extends ITag, V> {
    private final T mTag;
    private final V mValue;

    public BaseTagData(@NonNull T tag, @NonNull V value) {
        this.mTag = tag;
        this.mValue = value;
    }

    public T getTag() {
        return mTag;
    }

    public V getValue() {
        return mValue;
    }

    @NonNull
    @Override
    public String toString() {
        return "{tag=" + mTag.getName() + ", value=" + mValue + "}";
    }
}
