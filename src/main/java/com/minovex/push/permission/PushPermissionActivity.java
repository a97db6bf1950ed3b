/*
 * Shows the custom permission dialog as its own activity. onCreate inflates the UI registered in
 * PushPermissionManager. Confirm logs a guide click and starts the permission request through
 * PushPermissionUtils; cancel logs a guide click and finishes. A matching result from
 * onActivityResult or onRequestPermissionsResult logs whether notifications are enabled and
 * finishes. Unless the activity is being recreated, onDestroy reports to PushPermissionManager
 * either the stored exception or a 1/2 granted/denied result. isSendGuideBtnEvent is kept across
 * recreation, so the guide click event is sent at most once per dialog.
 */
package com.minovex.push.permission;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.minovex.push.R;
import com.minovex.push.analyze.PushEvent;

/**
 * description 展示自定义弹框 引导请求权限
 */
public class PushPermissionActivity extends AppCompatActivity {
    private IPushPermissionCustomUI mPushPermissionCustomUI;
    private Throwable mThrowable;
    private static final String BUNDLE_KEY_IS_SEND_GUIDE_BTN_EVENT = "bundle_key_is_send_guide_btn_event";
    private boolean isSendGuideBtnEvent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_permission);
        initData();
        addContentView();
    }

    private void initData() {
        mPushPermissionCustomUI = PushPermissionManager.get().getPushPermissionCustomUI();
    }

    private void addContentView() {
        try {
            // With no UI registered, the activity finishes at once. onDestroy then still logs a
            // status 0 guide click and reports the permission result, since no exception was
            // stored.
            if (mPushPermissionCustomUI == null) {
                finish();
                return;
            }
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            getWindow().setGravity(Gravity.CENTER);
            FrameLayout dialogRootView = findViewById(R.id.frame_root);
            View dialogView = LayoutInflater.from(this).inflate(mPushPermissionCustomUI.getLayoutId(),
                    null);
            dialogRootView.addView(dialogView);
            mPushPermissionCustomUI.init(this, dialogView);
            // Confirm reports status 1. Any failure while requesting permission is stored and ends
            // the dialog instead of crashing.
            findViewById(mPushPermissionCustomUI.getConfirmViewId()).setOnClickListener(v -> {
                try {
                    sendGuideBtnClickEvent(1);
                    PushPermissionUtils.requestPermission(PushPermissionActivity.this);
                } catch (Throwable e) {
                    throwToFinish(e);
                }
            });
            // Cancel reports status 0. After finish, onDestroy's own call to
            // sendGuideBtnClickEvent is blocked by the flag.
            findViewById(mPushPermissionCustomUI.getCancelViewId()).setOnClickListener(v -> {
                sendGuideBtnClickEvent(0);
                finish();
            });
        } catch (Throwable e) {
            // Any failure while building the dialog, such as a missing view id, is stored for
            // onDestroy to report as a throwable rather than a result.
            throwToFinish(e);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        notifyPermissionResult(requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        notifyPermissionResult(requestCode);
    }

    private void notifyPermissionResult(int requestCode) {
        // Unrelated request codes are ignored, so the dialog stays open for them.
        if (PushPermissionUtils.isPermissionResult(requestCode)) {
            PushEvent.permissionBtnClick(PushPermissionUtils.areNotificationsEnabled(this) ? 1 : 0);
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so that a click already reported by the old instance is not reported again by the
        // recreated one.
        outState.putBoolean(BUNDLE_KEY_IS_SEND_GUIDE_BTN_EVENT, isSendGuideBtnEvent);
    }

    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        isSendGuideBtnEvent = savedInstanceState.getBoolean(BUNDLE_KEY_IS_SEND_GUIDE_BTN_EVENT, false);
    }

    private void sendGuideBtnClickEvent(int status) {
        // Guard that keeps the event to one per dialog, whichever path sends it first.
        if (isSendGuideBtnEvent) return;
        PushEvent.permissionGuideBtnClick(status);
        isSendGuideBtnEvent = true;
    }

    /**
     * 内部异常 直接finish此时弹框并把异常抛到前台
     */
    private void throwToFinish(Throwable throwable) {
        // Only the message is carried over into a new IllegalArgumentException; the original type
        // and stack are not kept.
        mThrowable = new IllegalArgumentException(throwable.getMessage());
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Recreated for a configuration change: the new instance shows the dialog and reports.
        if (isChangingConfigurations()) {
            return;
        }
        if (mThrowable != null) {
            PushPermissionManager.get().notifyPermissionThrowable(mThrowable);
        } else {
            // Reached when the dialog closes without a button press, for example by back
            // navigation, and then logs status 0.
            sendGuideBtnClickEvent(0);
            // 1: granted, 2: denied
            PushPermissionManager.get().notifyPermissionResult(PushPermissionUtils.areNotificationsEnabled(this) ?
                    1 : 2);
        }
    }
}
