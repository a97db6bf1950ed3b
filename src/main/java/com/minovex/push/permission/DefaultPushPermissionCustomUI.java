/*
 * Supplies a default look for the push permission dialog: a fixed layout, its cancel and confirm
 * view ids, and an init step that sizes the inflated view and hands its four text views to a
 * subclass. PushPermissionActivity inflates getLayoutId, calls init, then attaches click handlers
 * to the views found by getConfirmViewId and getCancelViewId. Any ids a subclass returns must
 * therefore exist in the layout.
 */
package com.minovex.push.permission;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.minovex.push.R;

/**
 * description 默认的push permission UI
 */
public abstract class DefaultPushPermissionCustomUI implements IPushPermissionCustomUI {
    @Override
    public int getLayoutId() {
        return R.layout.push_default_permission_dialog;
    }

    public int getCancelViewId() {
        return R.id.tv_cancel;
    }

    public int getConfirmViewId() {
        return R.id.tv_confirm;
    }

    @Override
    public void init(Activity activity, View dialogView) {
        // The width comes from the dp_260 dimension and the height wraps content. The params are
        // FrameLayout ones because the activity adds this view to a FrameLayout root.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                (int) activity.getResources().getDimension(com.minovex.dimens.R.dimen.dp_260),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        dialogView.setLayoutParams(layoutParams);
        // findViewById is generic, so each found view is cast to TextView here; a view of another
        // type throws ClassCastException.
        initView(dialogView.findViewById(R.id.tv_title),
                dialogView.findViewById(R.id.tv_content),
                dialogView.findViewById(getCancelViewId()),
                dialogView.findViewById(getConfirmViewId()));
    }

    public abstract void initView(TextView title, TextView content, TextView cancel, TextView confirm);
}
