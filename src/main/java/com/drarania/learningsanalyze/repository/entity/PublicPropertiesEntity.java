package com.drarania.learningsanalyze.repository.entity;

/**
 * A snapshot of the public (device and id) properties (table "public_properties"), in force from
 * its commit id on; its key is the snapshot's JSON text.
 */
public class PublicPropertiesEntity {
    public long id;
    public long commitId;
    public String key;

    public PublicPropertiesEntity(long id, long commitId, String key) {
        this.id = id;
        this.commitId = commitId;
        this.key = key;
    }

    public long getCommitId() {
        return commitId;
    }

    public String getKey() {
        return key;
    }
}
