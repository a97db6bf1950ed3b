package com.drarania.usertag.luid;

/**
 * LUID回调
 */
public interface LuidListener {

    /**
     * 生成LUID回调
     */
    void onLUIDGenerated(String luid);
}
