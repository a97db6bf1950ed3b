/*
 * Describes a failed config request as a string error code plus the exception's message. generate
 * classifies a Throwable by its type, and the is-helpers let callers test that code without the
 * private constants. Subclasses follow their parent's branch, so every IOException subclass gets
 * the network code.
 */
package com.minovex.adsdk.core.config.remote;

import android.text.TextUtils;

import java.io.IOException;

import org.json.JSONException;

/**
 * 请求遭遇的错误
 * 用来传输诊断信息的，作为中继
 */
public class RemoteConfigError {

    /**
     * 网络问题
     */
    private static final String ERROR_CODE_NET = "0";

    /**
     * 解析问题
     */
    private static final String ERROR_CODE_PARSE = "1";

    /**
     * 其它问题
     */
    private static final String ERROR_CODE_OTHER = "2";

    /**
     * 配置未更新
     */
    private static final String ERROR_CODE_NOT_UPDATE = "3";

    /**
     * Used for BackGroundException, which requestConfig throws when called while the app is in the
     * background.
     */
    private static final String ERROR_CODE_IN_BACKGROUND = "4";


    private String mErrorCode;

    private String mErrorMessage;

    /**
     * 获取错误码
     */
    public String getErrorCode() {
        return mErrorCode;
    }

    public void setErrorCode(String errorCode) {
        mErrorCode = errorCode;
    }

    /**
     * 获取错误信息
     */
    public String getErrorMessage() {
        return mErrorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        mErrorMessage = errorMessage;
    }

    /**
     * The constants are never null, so an error whose code was never set matches none of these
     * helpers.
     */
    public boolean isConfigNotUpdate(){
        return TextUtils.equals(mErrorCode,ERROR_CODE_NOT_UPDATE);
    }

    public boolean isConfigParseError(){
        return TextUtils.equals(mErrorCode,ERROR_CODE_PARSE);
    }

    public boolean isBackGroundError(){
        return TextUtils.equals(mErrorCode,ERROR_CODE_IN_BACKGROUND);
    }



    /**
     * 将异常转换成 {@link RemoteConfigError}
     */
    public static RemoteConfigError generate(Throwable throwable) {
        RemoteConfigError error = new RemoteConfigError();
        // JSONException is not an IOException, so it reaches the parse branch. Unchecked
        // exceptions other than IllegalArgumentException fall to the other code. Example: a failed
        // HTTP status from the loader is an IOException and yields code "0".
        if (throwable instanceof ConfigNotUpdateException) {
            //配置未更新
            error.setErrorCode(ERROR_CODE_NOT_UPDATE);
        } else if (throwable instanceof IOException) {
            // 请求错误
            error.setErrorCode(ERROR_CODE_NET);
        } else if (throwable instanceof JSONException || throwable instanceof IllegalArgumentException) {
            //解析错误
            error.setErrorCode(ERROR_CODE_PARSE);
        } else if (throwable instanceof BackGroundException){
            error.setErrorCode(ERROR_CODE_IN_BACKGROUND);
        } else {
            // 其他错误
            error.setErrorCode(ERROR_CODE_OTHER);
        }
        // The message can be null for exceptions created without one.
        error.setErrorMessage(throwable.getMessage());
        return error;
    }


    /**
     * 配置未更新
     */
    public static class ConfigNotUpdateException extends Exception {

        public ConfigNotUpdateException(String message) {
            super(message);
        }
    }

    public static class BackGroundException extends Exception{

        public BackGroundException(String message) {
            super(message);
        }
    }

}
