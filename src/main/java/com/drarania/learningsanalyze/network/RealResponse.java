package com.drarania.learningsanalyze.network;

/**
 * The answer to an upload: the HTTP status (-1 when the request failed) and the batch it carried.
 */
public class RealResponse {
    public int code = -1;
    public long commitId;
}
