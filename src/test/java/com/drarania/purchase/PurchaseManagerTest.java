/*
 * Drives PurchaseManager against TestStore, which each test fills with owned purchases and with
 * the outcome of the next purchase flow. Before each test, reflection resets the
 * PurchaseDispatcher and AppStatus singletons to an unconnected, empty state. Each test then calls
 * init with a parameter built by param and runs the main looper with idle, so queued billing
 * callbacks fire. Callbacks append short strings to log, and restored purchases collect in
 * restored. Assertions compare log entries by position, so the order in which callbacks arrive is
 * part of what is checked.
 */
package com.drarania.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.TestStore;
import com.drarania.purchase.listener.BuyCallback;
import com.drarania.purchase.listener.ConnectedCallback;
import com.drarania.purchase.listener.FinishOrderListener;
import com.drarania.purchase.listener.ProductDataListener;
import com.drarania.purchase.listener.PurchaseDataListener;
import com.drarania.purchase.util.AppStatus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PurchaseManagerTest {
    /**
     * Entries are appended in callback order; log.get(0) is normally the "connected ..." line
     * written during init.
     */
    private final List<String> log = new ArrayList<>();
    private final List<PurchaseData> restored = new ArrayList<>();

    @Before
    public void reset() throws Exception {
        TestStore.clear();
        // The dispatcher is a process singleton: start each test unconnected.
        PurchaseDispatcher d = PurchaseDispatcher.get();
        // The fields are reset by their private names, so renaming any of them in
        // PurchaseDispatcher or AppStatus makes setUp throw NoSuchFieldException.
        for (String name : new String[]{"mParameter", "mClient", "mBuying"}) set(d, name, null);
        set(d, "mConnected", false);
        ((Map<?, ?>) get(d, "mProducts")).clear();
        ((Map<?, ?>) get(d, "mOwned")).clear();
        ((List<?>) get(d, "mPurchasedListeners")).clear();
        // So is AppStatus, which counts the started activities of earlier tests.
        set(AppStatus.getInstance(), "mActivityCount", 0);
    }

    /**
     * getDeclaredField looks only at the runtime class itself, so a field inherited from a
     * superclass would not be found.
     */
    private static void set(Object o, String name, Object value) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(o, value);
    }

    private static Object get(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /**
     * Runs every task already posted to the main looper; billing results reach the callbacks only
     * after this call.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Only the consumable list varies between tests; "no_ads" is always entitled and subscriptions
     * are null. The connect callback records the product keys at that moment, for example
     * "connected [coins, no_ads]".
     */
    private PurchaseInitParameter param(List<String> consumable) {
        return new PurchaseInitParameter.Builder(RuntimeEnvironment.getApplication())
                .setConsumableProductList(consumable)
                .setEntitledProductList(Collections.singletonList("no_ads"))
                .setSubscriptionProductList(null)
                .setPurchaseRestoredListener(restored::add)
                .setConnectedCallback(new ConnectedCallback() {
                    @Override
                    public void onSuccess() {
                        log.add("connected " + PurchaseManager.getAllProductData().keySet());
                    }

                    @Override
                    public void onFail(PurchaseError purchaseError) {
                        log.add("fail " + purchaseError.getCode());
                    }
                }).build();
    }

    private void initConnected() {
        PurchaseManager.init(param(Collections.singletonList("coins")));
        idle();
    }

    private BuyCallback buyLog() {
        return new BuyCallback() {
            @Override
            public void onSuccess(PurchaseData data) {
                // getString returns null when "k" is missing, so a buy without extras logs "...
                // null" instead of throwing.
                log.add("bought " + data.getProductId() + " " + data.getInnerOrderId() + " " + data.getExtraData().getString("k"));
            }

            @Override
            public void onFail(PurchaseError error) {
                log.add("buy failed " + error.getCode());
            }
        };
    }

    private FinishOrderListener finishLog() {
        return new FinishOrderListener() {
            @Override
            public void onSuccess(String productId) {
                log.add("finished " + productId);
            }

            @Override
            public void onFail(PurchaseError error) {
                log.add("finish failed " + error.getCode());
            }
        };
    }

    @Test
    public void initConnectsLoadsProductsRestoresAndLateInitKeepsTheConnection() throws Exception {
        // The purchase is owned before init, so the restore done on connect finds it and reports
        // it as ENTITLED.
        TestStore.own("no_ads", BillingClient.ProductType.INAPP, "t1", Purchase.PurchaseState.PURCHASED);
        initConnected();

        assertEquals(Collections.singletonList("connected [coins, no_ads]"), log);
        assertEquals(1, restored.size());
        assertEquals("t1", restored.get(0).getPurchaseToken());
        assertEquals(ProductData.ProductType.ENTITLED, restored.get(0).getProductType());
        assertSame(RuntimeEnvironment.getApplication(), AppStatus.getInstance().getApplication());

        // A second init with "gems" added must reuse the same client object and report a second
        // connect with all three keys, "gems" last.
        Object client = get(PurchaseDispatcher.get(), "mClient");
        PurchaseManager.init(param(Arrays.asList("coins", "gems")));
        idle();
        assertSame(client, get(PurchaseDispatcher.get(), "mClient"));
        assertEquals("connected [coins, no_ads, gems]", log.get(1));
    }

    @Test
    public void backInTheForegroundOwnedPurchasesAreRestoredAgain() {
        initConnected();
        // The purchase appears only after the activity has started; stopping it must not restore,
        // and only restart must report t2.
        ActivityController<Activity> c = Robolectric.buildActivity(Activity.class).setup();
        TestStore.own("coins", BillingClient.ProductType.INAPP, "t2", Purchase.PurchaseState.PURCHASED);
        c.stop();
        idle();
        assertTrue(restored.isEmpty());
        c.restart();
        idle();
        assertEquals(1, restored.size());
        assertEquals("t2", restored.get(0).getPurchaseToken());
    }

    @Test
    public void productsAreAddedAndLookedUp() {
        initConnected();
        List<ProductData> added = new ArrayList<>();
        // Adding the "vip" subscription makes its data available to getProductData as the very
        // same object; title equals the id, price is the empty string, and the total grows to
        // three.
        PurchaseManager.addProducts(ProductData.ProductType.SUBSCRIPTION, Collections.singletonList("vip"), new ProductDataListener() {
            @Override
            public void onSuccess(List<ProductData> dataList) {
                added.addAll(dataList);
            }

            @Override
            public void onFail(PurchaseError error) {
                log.add("fail");
            }
        });
        idle();

        assertEquals(1, added.size());
        ProductData vip = PurchaseManager.getProductData("vip");
        assertSame(added.get(0), vip);
        assertEquals(ProductData.ProductType.SUBSCRIPTION, vip.getProductType());
        assertEquals("vip", vip.getTitle());
        assertEquals("", vip.getPrice());
        assertEquals(3, PurchaseManager.getAllProductData().size());
        assertNull(PurchaseManager.getProductData("unknown"));
    }

    @Test
    public void buyEndsUnpaidOnTheStandIn() {
        initConnected();
        // No paid flow is scripted, so the purchase ends as USER_CANCELED; log.get(0) is the
        // connect line, so the failure sits at index 1.
        PurchaseManager.buy(new PurchaseDispatcher.BuyParams(Robolectric.buildActivity(Activity.class).setup().get(), "coins")
                .setBuyCallback(buyLog()));
        idle();
        assertEquals("buy failed " + BillingClient.BillingResponseCode.USER_CANCELED, log.get(1));
    }

    @Test
    public void paidBuyReturnsTheInnerOrderIdAndExtrasAndCanBeFinished() {
        initConnected();
        // Scripts the next purchase flow to return a PURCHASED "coins" purchase with token t3.
        TestStore.payNextFlow("coins", BillingClient.ProductType.INAPP, "t3", Purchase.PurchaseState.PURCHASED);
        Bundle extra = new Bundle();
        extra.putString("k", "v");
        // No activity given: the flow shows on the current one, which AppStatus tracks.
        Robolectric.buildActivity(Activity.class).setup();
        // The purchased listener must fire before the buy callback: the expected log has "revenue
        // coins 0" ahead of "bought coins order-9 v".
        PurchaseManager.addPurchasedListener(data -> log.add("revenue " + data.getProductId() + " " + data.getPriceAmountMicros()));
        PurchaseManager.buy(new PurchaseDispatcher.BuyParams(null, "coins").setBuyCallback(buyLog())
                .setInnerOrderId("order-9").setExtraData(extra));
        idle();
        assertEquals(Arrays.asList("revenue coins 0", "bought coins order-9 v"), log.subList(1, 3));
        // A purchase made through buy is not also reported to the restore listener.
        assertTrue(restored.isEmpty());

        PurchaseManager.finishOrder("coins", "t3", finishLog());
        idle();
        assertEquals("finished coins", log.get(3));
        // Finishing a consumable consumes it, so the store no longer owns t3.
        assertFalse(TestStore.owns("t3"));
    }

    @Test
    public void buyFailsWithItsCode() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // This buy runs before init and fails with CODE_NOT_INITIALIZED, logged ahead of the
        // connect line. After init, an empty product id fails with CODE_PRODUCT_NOT_FOUND and a
        // PENDING purchase with CODE_PURCHASE_PENDING.
        PurchaseManager.buy(new PurchaseDispatcher.BuyParams(activity, "coins").setBuyCallback(buyLog()));
        initConnected();
        PurchaseManager.buy(new PurchaseDispatcher.BuyParams(activity, "").setBuyCallback(buyLog()));
        TestStore.payNextFlow("coins", BillingClient.ProductType.INAPP, "t4", Purchase.PurchaseState.PENDING);
        PurchaseManager.buy(new PurchaseDispatcher.BuyParams(activity, "coins").setBuyCallback(buyLog()));
        idle();
        assertEquals(Arrays.asList("buy failed " + PurchaseError.CODE_NOT_INITIALIZED, "connected [coins, no_ads]",
                "buy failed " + PurchaseError.CODE_PRODUCT_NOT_FOUND, "buy failed " + PurchaseError.CODE_PURCHASE_PENDING), log);
    }

    @Test
    public void queryAllAndFinishOrdersConsumeConsumablesAndAcknowledgeTheRest() {
        TestStore.own("coins", BillingClient.ProductType.INAPP, "c1", Purchase.PurchaseState.PURCHASED);
        Purchase entitled = TestStore.own("no_ads", BillingClient.ProductType.INAPP, "e1", Purchase.PurchaseState.PURCHASED);
        initConnected();
        List<PurchaseData> all = new ArrayList<>();
        PurchaseManager.queryAllPurchases(new PurchaseDataListener() {
            @Override
            public void onSuccess(List<PurchaseData> dataList) {
                all.addAll(dataList);
            }

            @Override
            public void onFail(PurchaseError error) {
                log.add("query failed");
            }
        });
        idle();
        // Both owned purchases, the consumable and the entitled one, come back from a single
        // query.
        assertEquals(2, all.size());

        PurchaseManager.finishOrder("coins", "c1", finishLog());
        // The order id of an owned purchase is taken in place of its token.
        PurchaseManager.finishOrder("no_ads", "GPA.e1", finishLog());
        idle();
        assertEquals(Arrays.asList("connected [coins, no_ads]", "finished coins", "finished no_ads"), log);
        // The consumable is consumed and so no longer owned; the entitled purchase is only
        // acknowledged, so it stays owned with isAcknowledged true.
        assertFalse(TestStore.owns("c1"));
        assertTrue(TestStore.owns("e1"));
        assertTrue(entitled.isAcknowledged());
    }

    @Test
    public void finishingAnUnownedOrderFailsWithTheBillingCode() {
        initConnected();
        // Three failures are expected in this logged order: one CODE_PRODUCT_NOT_FOUND from
        // PurchaseError and two ITEM_NOT_OWNED codes from the billing library.
        PurchaseManager.finishOrder("coins", "nope", finishLog());
        PurchaseManager.finishOrder("no_ads", "nope", finishLog());
        PurchaseManager.finishOrder("unknown", "nope", finishLog());
        idle();
        assertEquals(Arrays.asList("connected [coins, no_ads]", "finish failed " + PurchaseError.CODE_PRODUCT_NOT_FOUND,
                "finish failed " + BillingClient.BillingResponseCode.ITEM_NOT_OWNED,
                "finish failed " + BillingClient.BillingResponseCode.ITEM_NOT_OWNED), log);
    }
}
