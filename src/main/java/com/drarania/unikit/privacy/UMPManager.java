/*
 * Wraps Google's User Messaging Platform consent flow. It requests consent status, loads and shows
 * the consent form when that status is REQUIRED, and reports whether ads may be requested. init
 * must run first. innerCheckCMP queues the request in KitTaskManager under TASK_KEY_CHECK_CMP, and
 * the request starts only once checkCMP marks that key ready, whichever of the two is called
 * first. Every outcome path ends in checkToInitADSDK, which fires the consent-granted callback
 * when ads are allowed and fires the finish listener once. The singleton keeps the application
 * context, the consent information and any test parameters between calls.
 */
package com.drarania.unikit.privacy;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.android.ump.ConsentDebugSettings;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.drarania.analyze.event.Event;
import com.drarania.unikit.util.KitLogUtil;
import com.minovex.adsdk.common.AppStatus;
import com.minovex.adsdk.common.SharedProxy;

public class UMPManager {

    private static final String TAG = "UMPManager";

    /**
     * Public, non-final values meant for the debugGeography argument of test.
     */
    public static int DEBUG_GEOGRAPHY_DISABLED = 0;
    public static int DEBUG_GEOGRAPHY_EEA = 1;
    public static int DEBUG_GEOGRAPHY_NOT_EEA = 2;
    public static int DEBUG_GEOGRAPHY_REGULATED_US_STATE = 3;
    public static int DEBUG_GEOGRAPHY_OTHER = 4;

    /**
     * Set by init. canRequestAds and the queued request dereference it without a null check, so
     * they need init to have run first.
     */
    private volatile ConsentInformation mConsentInformation;
    private Context mContext;
    /**
     * Cleared after it fires, so one checkCMP call yields at most one onFinish.
     */
    private OnCMPFinishListener mOnCMPFinishListener;
    /**
     * Null unless test was called, in which case the request falls back to default parameters.
     */
    private ConsentRequestParameters mConsentRequestParameters;

    private UMPManager() {
    }

    /**
     * No-op adapter, so anonymous subclasses override only the callbacks they need.
     */
    public static class SimpleActivityStatusListener implements AppStatus.AppStatusListener {
        @Override
        public void onBackToForeground() {
        }

        @Override
        public void onBackground() {
        }

        @Override
        public void onActivityCreated(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }

    public void init(Context context) {
        // The application context is kept so the singleton does not hold on to an Activity.
        mContext = context.getApplicationContext();
        mConsentInformation = UserMessagingPlatform.getConsentInformation(mContext);
    }

    /**
     * Only affects requests started after this call, because the parameters are read when the
     * queued task runs.
     */
    public void test(Context context, String hashedUserId, int debugGeography) {
        ConsentDebugSettings consentDebugSettings = new ConsentDebugSettings.Builder(context.getApplicationContext())
                .addTestDeviceHashedId(hashedUserId)
                .setDebugGeography(debugGeography)
                .build();
        mConsentRequestParameters = new ConsentRequestParameters
                .Builder()
                .setConsentDebugSettings(consentDebugSettings)
                .build();
    }

    public void checkCMP(OnCMPFinishListener listener) {
        // Stored before marking the key, because marking may run the queued request at once on
        // this thread.
        mOnCMPFinishListener = listener;
        KitTaskManager.get().markTaskCanDeal(KitTaskManager.TASK_KEY_CHECK_CMP);
    }

    public void innerCheckCMP(OnCMPAgreeListener onConsentGranted) {
        // Checked before the request, so consent that already allows ads from an earlier run is
        // granted immediately. With false the finish listener is not fired, and onConsentGranted
        // may fire again when the request ends.
        checkToInitADSDK(false, onConsentGranted);
        KitTaskManager.get().dealTask(KitTaskManager.TASK_KEY_CHECK_CMP, () -> {
            KitLogUtil.i(TAG, "start checkCMP");
            new Event.Builder("ump_consent_info_request_start")
                    .build()
                    .send();
            // Uses whatever valid activity AppStatus reports at the moment the task runs.
            mConsentInformation.requestConsentInfoUpdate(
                    AppStatus.getInstance().getCurrentValidActivity(),
                    mConsentRequestParameters == null ? new ConsentRequestParameters.Builder().build() : mConsentRequestParameters,
                    () -> {
                        KitLogUtil.i(TAG, "checkCMP onConsentInfoUpdateSuccess");
                        // Only REQUIRED status loads a form. Other statuses, and the failure path
                        // below, go straight to the final check.
                        if (mConsentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED) {
                            loadCMPConsentForm(onConsentGranted);
                        } else {
                            checkToInitADSDK(true, onConsentGranted);
                        }
                    },
                    (FormError formError) -> {
                        KitLogUtil.i(TAG, formError != null ? "checkCMP onConsentInfoUpdateFailure, errorCode=" + formError.getErrorCode() + " ,errorMsg=" + formError.getMessage() : "checkCMP onConsentInfoUpdateFailure");
                        checkToInitADSDK(true, onConsentGranted);
                    }
            );
        });
    }

    private void loadCMPConsentForm(OnCMPAgreeListener onConsentGranted) {
        KitLogUtil.i(TAG, "loadCPMConsentForm");
        new Event.Builder("ump_consent_form_load_start")
                .build()
                .send();
        UserMessagingPlatform.loadConsentForm(
                mContext,
                (ConsentForm consentForm) -> {
                    KitLogUtil.i(TAG, "loadCPMConsentForm onConsentFormLoadSuccess");
                    Activity activity = AppStatus.getInstance().getCurrentValidActivity();
                    // For example, if the app went to the background while the form loaded, the
                    // form is shown on the next resumed activity, and the listener then removes
                    // itself so it fires once.
                    if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                        // 没有可用的Activity时，等下一个Activity恢复后再展示
                        AppStatus.getInstance().addAppStatusListener(new SimpleActivityStatusListener() {
                            @Override
                            public void onActivityResumed(Activity activity) {
                                super.onActivityResumed(activity);
                                showCMPConsentForm(activity, consentForm, onConsentGranted);
                                AppStatus.getInstance().removeAppStatusListener(this);
                            }
                        });
                    } else {
                        showCMPConsentForm(activity, consentForm, onConsentGranted);
                    }
                },
                (FormError formError) -> {
                    KitLogUtil.i(TAG, formError != null ? "loadCPMConsentForm onConsentFormLoadFailure, errorCode=" + formError.getErrorCode() + " ,errorMsg=" + formError.getMessage() : "loadCPMConsentForm onConsentFormLoadFailure");
                    // A load failure still finishes the flow, so the finish listener is not left
                    // waiting.
                    checkToInitADSDK(true, onConsentGranted);
                }
        );
    }

    private void showCMPConsentForm(Activity activity, ConsentForm consentForm, OnCMPAgreeListener onConsentGranted) {
        KitLogUtil.i(TAG, "showCPMConsentForm");
        new Event.Builder("ump_consent_form_try_show")
                .build()
                .send();
        consentForm.show(
                activity,
                (FormError formError) -> {
                    KitLogUtil.i(TAG, formError != null ? "showCPMConsentForm onConsentFormDismissed, errorCode=" + formError.getErrorCode() + " ,errorMsg=" + formError.getMessage() : "showCPMConsentForm onConsentFormDismissed");
                    // A null error means the form was dismissed normally. Only then is the success
                    // event with the purpose consents sent.
                    if (formError == null) {
                        sendCMPShowSuccessEvent(activity, "ump_consent_form_show_success");
                    }
                    checkToInitADSDK(true, onConsentGranted);
                }
        );
    }

    /**
     * requestFinish separates the early check made before the request from the end of the flow.
     * Only the end of the flow notifies and clears the finish listener.
     */
    private void checkToInitADSDK(boolean requestFinish, OnCMPAgreeListener onConsentGranted) {
        boolean canRequestAds = canRequestAds();
        KitLogUtil.i(TAG, "checkToInitADSDK canRequestAds: " + canRequestAds);
        if (canRequestAds) {
            onConsentGranted.onConsentGranted();
        }
        if (requestFinish && mOnCMPFinishListener != null) {
            mOnCMPFinishListener.onFinish();
            mOnCMPFinishListener = null;
        }
    }

    private boolean canRequestAds() {
        return mConsentInformation.canRequestAds();
    }

    public boolean checkCMPUiRequired() {
        // Returns false before init rather than failing.
        if (mConsentInformation == null) {
            return false;
        }
        return mConsentInformation.getPrivacyOptionsRequirementStatus() == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED;
    }

    /**
     * The listener hears only about errors. A normal dismissal sends the success event instead.
     */
    public void showCMPUi(Activity activity, OnCMPShowListener listener) {
        KitLogUtil.i(TAG, "showCMPUi");
        new Event.Builder("ump_privacy_form_try_show").build().send();
        UserMessagingPlatform.showPrivacyOptionsForm(
                activity,
                (FormError formError) -> {
                    KitLogUtil.i(TAG, formError != null ? "showCMPUi onConsentFormDismissed, errorCode=" + formError.getErrorCode() + " ,errorMsg=" + formError.getMessage() : "showCMPUi onConsentFormDismissed");
                    KitLogUtil.i(TAG, "showCMPUi canRequestAds: " + get().canRequestAds());
                    KitLogUtil.i(TAG, "showCMPUi isPrivacyOptionsRequired: " + get().checkCMPUiRequired());
                    if (formError == null) {
                        sendCMPShowSuccessEvent(activity, "ump_privacy_form_show_success");
                    } else {
                        listener.onError();
                    }
                }
        );
    }

    private void sendCMPShowSuccessEvent(Context context, String eventName) {
        Bundle bundle = new Bundle();
        SharedProxy sharedProxy = SharedProxy.getDefaultSharedProxy(context);
        // The stored purpose-consents string, or empty when it is absent, is attached to the event
        // unchanged.
        String purpose = sharedProxy.getString("IABTCF_PurposeConsents", "");
        bundle.putString("purpose", purpose);
        new Event.Builder(eventName)
                .setBundle(bundle)
                .build()
                .send();
    }

    public interface OnCMPFinishListener {
        void onFinish();
    }

    public interface OnCMPShowListener {
        void onError();
    }

    public interface OnCMPAgreeListener {
        void onConsentGranted();
    }

    /**
     * Lazy holder idiom: the instance is created on the first call to get, and class
     * initialization makes that creation thread-safe.
     */
    public static UMPManager get() {
        return UMPManager.Holder.instance;
    }

    private static class Holder {
        private static final UMPManager instance = new UMPManager();
    }
}
