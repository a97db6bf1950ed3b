/*
 * Receives the resolved id and its type string from GetUniqueIdTask.
 */
package com.drarania.uniqueid;

public interface UniqueIdCallback {
    void OnGetUniqueIdResult(String id, String idType);
}
