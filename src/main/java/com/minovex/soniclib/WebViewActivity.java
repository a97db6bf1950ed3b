/*
 * Takes the HTML to show from an intent extra and draws it in a WebView that is built in code.
 * Refresh and each page action ask BillingDebug for fresh HTML and draw it again. Calls coming in
 * from JavaScript are moved to the main thread before any billing call, and every redraw also runs
 * on the main thread.
 */
package com.minovex.soniclib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.minovex.soniclib.databinding.ActivityWebviewBinding;

/**
 * The billing debug page: shows the HTML it is started with; the title bar goes back, refresh queries the
 * purchases again, and the page's buttons call window.android.nativeAct(1 consume | 2 acknowledge, token).
 */
public class WebViewActivity extends AppCompatActivity {
    private static final String EXTRA_CONTENT = "content";

    private ActivityWebviewBinding binding;
    private WebView webView;

    /**
     * A context that is not an Activity cannot start an activity in its own task, so the intent
     * gets FLAG_ACTIVITY_NEW_TASK; an Activity starts it in its current task.
     */
    public static void startActivityWithContent(Context context, String content) {
        Intent intent = new Intent(context, WebViewActivity.class).putExtra(EXTRA_CONTENT, content);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityWebviewBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        // The WebView is made here rather than inflated, and added to webRoot below, so onDestroy
        // can detach it and then destroy it.
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // JavaScript must be on for the page's buttons to reach PageActions, which is exposed to
        // the page under the name "android".
        webView.addJavascriptInterface(new PageActions(), "android");
        binding.webRoot.addView(webView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        binding.titleItem.setOnClickListener(v -> finish());
        binding.refresh.setOnClickListener(v -> reload());
        show(getIntent().getStringExtra(EXTRA_CONTENT));
    }

    private void show(String html) {
        // With a null base URL the HTML is loaded as data, with no page address behind it, and
        // decoded as UTF-8.
        webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
    }

    private void reload() {
        // The HTML is drawn through runOnUiThread because WebView may only be touched on the main
        // thread, whatever thread the callback arrives on.
        BillingDebug.INSTANCE.Query(html -> runOnUiThread(() -> show(html)));
    }

    @Override
    protected void onDestroy() {
        // The WebView is taken out of its parent before destroy(), and both happen before
        // super.onDestroy().
        binding.webRoot.removeAllViews();
        webView.destroy();
        super.onDestroy();
    }

    /** The page's "android" object; WebView calls it off the main thread. */
    public class PageActions {
        @JavascriptInterface
        public void nativeAct(int op, String token) {
            runOnUiThread(() -> {
                // Only op 1 (consume) and op 2 (acknowledge) do anything; any other value is
                // ignored. Both pass reload as the callback, so the page is redrawn after the
                // billing call ends.
                if (op == 1) {
                    BillingDebug.INSTANCE.consume(token, WebViewActivity.this::reload);
                } else if (op == 2) {
                    BillingDebug.INSTANCE.acknowledge(token, WebViewActivity.this::reload);
                }
            });
        }
    }
}
