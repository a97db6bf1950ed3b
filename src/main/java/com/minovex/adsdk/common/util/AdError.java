/*
 * Models SDK failures as fixed template errors whose code, message and retry flag never change.
 * Callers derive copies that carry extra detail. Readers turn an error into display text, a bundle
 * value or a JSON-style string. The retry flag is copied unchanged into every derived error, so
 * the template alone decides it.
 */
package com.minovex.adsdk.common.util;

import android.os.Bundle;

/**
 * SDK error: a code, a message, and optional extra text or bundle (network error details). The
 * constants are templates; createExtra* and extra return new errors.
 */
public class AdError {

    public static final AdError AdsdkInitFail = new AdError(1001, "adsdk init fail", false);
    public static final AdError PlatformInitFail = new AdError(1002, "platform init fail", true);
    public static final AdError AdapterInitFail = new AdError(1003, "adapter init fail", true);
    /**
     * Codes are grouped by stage, as the constants show: 1xxx for init, 2xxx for load and 3xxx for
     * show.
     */
    public static final AdError AdLoadFail = new AdError(2001, "ad load fail", true);
    public static final AdError NoFill = new AdError(2002, "no fill", true);
    public static final AdError Timeout = new AdError(2003, "timeout", true);
    public static final AdError NetwrokError = new AdError(2004, "network error", true);
    public static final AdError AdTypeNotSupport = new AdError(2005, "ad type not support", false);
    public static final AdError AppInBackground = new AdError(2006, "app in background", false);
    public static final AdError AdShowFail = new AdError(3001, "ad show fail", false);
    public static final AdError AdNotAvailable = new AdError(3002, "ad not available", false);

    private final int mCode;
    private final String mMsg;
    private final boolean mSupportRetry;
    private String mExtraMsg;
    private Bundle mExtraBundle;

    private AdError(int code, String msg, boolean supportRetry) {
        mCode = code;
        mMsg = msg;
        mSupportRetry = supportRetry;
    }

    public AdError createExtraMsgError(String extraMsg) {
        // A new object is built, so the shared template constant never gets extra text, and each
        // call returns a distinct error.
        AdError error = new AdError(mCode, mMsg, mSupportRetry);
        error.mExtraMsg = extraMsg;
        return error;
    }

    public AdError createExtraBundleError(Bundle bundle) {
        AdError error = new AdError(mCode, mMsg, mSupportRetry);
        error.mExtraBundle = bundle;
        return error;
    }

    public AdError extra(String extraMsg) {
        return createExtraMsgError(extraMsg);
    }

    public int getCode() {
        return mCode;
    }

    public String getMsg() {
        return mMsg;
    }

    public String getMessage() {
        return getErrorMessage();
    }

    /**
     * The message with the extra text or bundle appended.
     */
    public String getErrorMessage() {
        // Extra text takes precedence over the bundle. An error made by createExtraBundleError has
        // no text, so its bundle's toString is appended instead.
        if (mExtraMsg != null) {
            return mMsg + ": " + mExtraMsg;
        }
        if (mExtraBundle != null) {
            return mMsg + ": " + mExtraBundle;
        }
        return mMsg;
    }

    /**
     * A string value of the extra bundle, "" when absent.
     */
    public String getExtraBundleValue(String key) {
        // The lookup runs twice; the second call only formats a value the first call has already
        // found to be non-null.
        if (mExtraBundle == null || mExtraBundle.get(key) == null) {
            return "";
        }
        return String.valueOf(mExtraBundle.get(key));
    }

    /**
     * Whether a load that failed with this error is worth retrying.
     */
    public boolean supportRetry() {
        return mSupportRetry;
    }

    @Override
    public String toString() {
        // Double quotes in the message become single quotes so the msg field's quoting stays
        // intact. For example, NoFill.extra("\"x\"") gives {"code":2002,"msg":"no fill: 'x'"}.
        return "{\"code\":" + mCode + ",\"msg\":\"" + getErrorMessage().replace("\"", "'") + "\"}";
    }
}
