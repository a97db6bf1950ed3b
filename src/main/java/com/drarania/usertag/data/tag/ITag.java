package com.drarania.usertag.data.tag;

/**
 * A tag value of one kind; the name is the string the tag is stored and matched under.
 */
public interface ITag {
    String getName();
}
