package com.drarania.uniqueid;

/**
 * type of unique id
 */
public enum IdType {
    /**
     * Google Advertising Id
     */
    GaId,
    /**
     * Id generated on the client when no valid gaid is available
     */
    ClientUUID
}
