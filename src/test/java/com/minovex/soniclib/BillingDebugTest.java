/*
 * Tests Billing and the BillingDebug page against TestStore, whose owned purchases each test sets
 * up itself. reset empties the store and the Billing held by BillingDebug before every test. Each
 * asynchronous call is followed by idle() so callbacks queued on the main looper have run before
 * assertions. The second test follows BillingDebug.Show to WebViewActivity, reads the HTML loaded
 * into its WebView and presses its buttons through the JavaScript interface registered as
 * "android".
 */
package com.minovex.soniclib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.TestStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BillingDebugTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void reset() {
        TestStore.clear();
        // No Billing from an earlier test stays in BillingDebug.
        BillingDebug.INSTANCE.setBilling(null);
    }

    /**
     * Runs every task already queued on the main looper.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void billingQueriesConsumesAndAcknowledges() {
        TestStore.own("gems", BillingClient.ProductType.INAPP, "p1", Purchase.PurchaseState.PURCHASED);
        Purchase noAds = TestStore.own("no_ads", BillingClient.ProductType.INAPP, "p2", Purchase.PurchaseState.PURCHASED);
        // The pending purchase stays out of the purchased map and shows up in the pending list, so
        // there are 2 purchased and "coins" pending.
        TestStore.own("coins", BillingClient.ProductType.INAPP, "p3", Purchase.PurchaseState.PENDING);
        List<String> log = new ArrayList<>();
        Billing billing = new Billing();
        billing.init(app, ok -> log.add("init " + ok));
        idle();
        billing.queryAll(true, ok -> log.add("query " + ok));
        idle();
        // State 1 after a successful init and query.
        assertEquals(1, billing.getState());
        assertEquals(2, billing.getPurchasedMap().size());
        assertEquals("coins", billing.getSku(billing.getPendingList().get(0)));

        // Consuming removes p1 from the store; acknowledging keeps p2 owned but sets
        // isAcknowledged.
        billing.consumePurchase("p1", () -> log.add("consumed"));
        billing.acknowledgePurchase("p2", () -> log.add("acknowledged"));
        idle();
        // The log shows that each callback ran once, in the order the calls were made.
        assertEquals(List.of("init true", "query true", "consumed", "acknowledged"), log);
        assertFalse(TestStore.owns("p1"));
        assertTrue(noAds.isAcknowledged());
    }

    @Test
    public void showOpensThePageWhoseButtonsConsumeAndAcknowledge() {
        TestStore.own("gems", BillingClient.ProductType.INAPP, "p1", Purchase.PurchaseState.PURCHASED);
        TestStore.own("no_ads", BillingClient.ProductType.INAPP, "p2", Purchase.PurchaseState.PURCHASED);
        BillingDebug.Show(app);
        idle();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());

        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        WebView web = (WebView) ((ViewGroup) page.findViewById(R.id.web_root)).getChildAt(0);
        ShadowWebView shadow = shadowOf(web);
        String html = shadow.getLastLoadDataWithBaseURL().data;
        // The page offers action 1 for p1 and action 2 for p2, rendered as nativeAct calls in its
        // HTML.
        assertTrue(html.contains("nativeAct(1, \"p1\")") && html.contains("nativeAct(2, \"p2\")"));

        WebViewActivity.PageActions js = (WebViewActivity.PageActions) shadow.getJavascriptInterface("android");
        // Action 1 consumes p1 and the page is reloaded without any mention of p1.
        js.nativeAct(1, "p1");
        idle();
        assertFalse(TestStore.owns("p1"));
        html = shadow.getLastLoadDataWithBaseURL().data;
        assertFalse(html.contains("p1"));

        // After action 2 acknowledges p2, the reloaded page offers action 1 for p2 and no longer
        // action 2.
        js.nativeAct(2, "p2");
        idle();
        html = shadow.getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("nativeAct(1, \"p2\")") && !html.contains("nativeAct(2, \"p2\")"));

        // Clicking title_item finishes the page.
        page.findViewById(R.id.title_item).performClick();
        assertTrue(page.isFinishing());
    }
}
