/*
 * Shows a non-cancelable dialog with HTML text and one image button that runs the caller's
 * callback and then closes the dialog. In the text, the last match of each of two given substrings
 * is colored, and links respond to taps. show posts all view work to the main looper, so it can be
 * called from any thread and returns before the dialog exists. The dialog is kept as the button's
 * tag until the click dismisses it. After its first focus gain, the dialog reports each later one
 * to the Unity player through reflection.
 */
package com.minovex.soniclib.pp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.minovex.soniclib.Performance;
import com.minovex.soniclib.R;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.lang.reflect.Field;

public class DialogHelper {
    public static OnAcceptCallback mCallback;

    /**
     * colorText1, colorText2 and callback must be non-null: lastIndexOf throws on a null argument,
     * and the click handler calls the callback without a check.
     */
    public static void show(final Activity activity, final String htmlContent, final String buttonText, final String colorText1, final String colorText2, final OnAcceptCallback callback) {

        Runnable mRunnable = new Runnable() {
            @Override
            public void run() {
                final View content = activity.getLayoutInflater().inflate(R.layout.pp_dialog, null);
                content.setSystemUiVisibility(content.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

                final TextView contentText = content.findViewById(R.id.content);
                contentText.setSystemUiVisibility(contentText.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);

                final ImageView iv = content.findViewById(R.id.buttonImage);
                iv.setOnTouchListener(new ImageEffectTouchListener(iv));

                final TextView acceptButtonText = content.findViewById(R.id.buttonText);
                final Spanned spanned = Html.fromHtml(htmlContent);
                final String spannedString = spanned.toString();

                // Positions come from the plain string, which has the same character indices as
                // the spanned text. For "Read Terms and Privacy" and colorText1 "Terms", pos1 is 5
                // and the span covers 5 to 10.
                int pos1 = spannedString.lastIndexOf(colorText1);
                int color = 0xFF11C703;
                // Copying the spanned text keeps the link spans made from the HTML, so the color
                // spans are added on top of them.
                SpannableString ss = new SpannableString(spanned);
                if (pos1 != -1) {
                    ss.setSpan(new ForegroundColorSpan(color), pos1, pos1+colorText1.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                }
                int pos2 = spannedString.lastIndexOf(colorText2);
                if (pos2 != -1) {
                    ss.setSpan(new ForegroundColorSpan(color), pos2, pos2+colorText2.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                }
                contentText.setText(ss);
                // Without this movement method, links from the HTML show up but do not react to
                // taps.
                contentText.setMovementMethod(LinkMovementMethod.getInstance());

                final UnityFocusDialog dialog = new UnityFocusDialog(new ContextThemeWrapper(activity, R.style.PP));
                // The dialog needs the activity to find the Unity player when it forwards focus
                // changes.
                dialog.activity = activity;
                // Back and outside taps do not close the dialog, so the button is the only way
                // out.
                dialog.setCancelable(false);
                dialog.setContentView(content);

                iv.setTag(dialog);

                acceptButtonText.setText(buttonText);

                iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The callback runs on every click; only the click that still finds the
                        // dialog in the tag dismisses it.
                        callback.onAccept();

                        Object tag = v.getTag();
                        if (tag instanceof Dialog) {
                            // Clearing the tag stops a later click from dismissing the dialog a
                            // second time.
                            v.setTag(null);
                            Dialog dialog = (Dialog)tag;
                            dialog.dismiss();
                        }
                    }
                });

                dialog.show();

                Window window = dialog.getWindow();
                if (window != null) {
                    window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                }

                // On API 19 the dialog shows a title divider; make it transparent
                if (Build.VERSION.SDK_INT == 19) {
                    try {
                        Resources resources = dialog.getContext().getResources();
                        // If the identifier is not found, the null check below skips the view
                        // instead of failing.
                        int id = resources.getIdentifier("android:id/titleDivider", null, null);
                        View view = dialog.findViewById(id);
                        if (view != null) {
                            view.setBackgroundColor(Color.TRANSPARENT);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                Performance.INSTANCE.onPPShow();
            }
        };
        Handler mHandler = new Handler(Looper.getMainLooper());
        mHandler.post(mRunnable);
    }



    /**
     * Dialog that hands window focus gains back to a Unity activity. Unity's own focus handling
     * may not see them while the dialog is on top.
     */
    private static class UnityFocusDialog extends Dialog {
        public Activity activity;
        /**
         * The first gain is the dialog's own first focus after show, so it is not forwarded.
         */
        private boolean firstFocus = true;

        public UnityFocusDialog(Context context) {
            super(context);
        }

        /**
         * Any reflection or player error is printed and ignored, and non-Unity activities are left
         * alone. The dialog then works without notifying the player.
         */
        private static void notifyUnityFocus(Activity activity, boolean hasFocus) {
            if (activity instanceof UnityPlayerActivity == false) {
                return;
            }

            UnityPlayerActivity unityActivity = (UnityPlayerActivity ) activity;

            Field field = null;
            try {
                field = UnityPlayerActivity.class.getDeclaredField("mUnityPlayer");
                field.setAccessible(true);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (field != null) {
                try {
                    UnityPlayer unityPlayer = (UnityPlayer)field.get(unityActivity);
                    if (unityPlayer != null) {
                        unityPlayer.windowFocusChanged(hasFocus);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onWindowFocusChanged(boolean hasFocus) {
            super.onWindowFocusChanged(hasFocus);

            // Only gains are forwarded; loss of focus is never sent to the player.
            if (hasFocus) {
                if (!firstFocus) {
                    notifyUnityFocus(activity, true);
                } else {
                    firstFocus = false;
                }
            }
        }
    }
}
