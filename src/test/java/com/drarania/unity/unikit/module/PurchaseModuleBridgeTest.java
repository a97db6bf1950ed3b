/*
 * Runs a game's session of purchase calls through the purchase bridge against TestStore's billing
 * store and checks each message sent to the game. setUp clears the store and opens a resumed
 * DelegateActivity and a message recorder. It then starts PurchaseManager with the bridge's own
 * restore, success and failure handlers, so init results reach the game as they would in the kit.
 * Calls post work to the main looper, which runs only when idled in PAUSED mode.
 */
package com.drarania.unity.unikit.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.TestStore;
import com.beatles.unity.delegate.unity.DelegateActivity;
import com.drarania.purchase.PurchaseInitParameter;
import com.drarania.purchase.PurchaseManager;
import com.drarania.purchase.listener.ConnectedCallback;
import com.drarania.purchase.PurchaseError;
import com.drarania.unity.UnityMessages;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class PurchaseModuleBridgeTest {
    private UnityMessages messages;

    @Before
    public void setUp() {
        // Clears the billing test store so that purchases or products from an earlier test do not
        // show up here.
        TestStore.clear();
        DelegateActivity activity = Robolectric.buildActivity(DelegateActivity.class).setup().get();
        messages = new UnityMessages();
        // coins_100 and coins_500 are registered as consumables; the connected callback sends the
        // bridge's init success or failure to the game.
        PurchaseManager.init(new PurchaseInitParameter.Builder(activity)
                .setConsumableProductList(Arrays.asList("coins_100", "coins_500"))
                .setPurchaseRestoredListener(PurchaseModuleBridge::onPurchaseRestored)
                .setConnectedCallback(new ConnectedCallback() {
                    @Override
                    public void onSuccess() {
                        PurchaseModuleBridge.onPurchaseInitSuccess();
                    }

                    @Override
                    public void onFail(PurchaseError purchaseError) {
                        PurchaseModuleBridge.onPurchaseInitFail(purchaseError);
                    }
                })
                .build());
        // Lets the connection and the first product query finish, so the init messages are already
        // recorded when a test starts.
        idle();
    }

    @After
    public void tearDown() {
        messages.close();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void gameSessionOfPurchaseCallsGetsItsMessages() throws Exception {
        // Init success is sent with an empty payload, not null, which tells it apart from a
        // missing message.
        assertEquals("", messages.payload("PurchaseInitMessageHandler.OnInitSucceed"));
        String products = messages.payload("PurchaseInitMessageHandler.OnSkuDetailsUpdate");
        assertTrue(products, products.contains("{\"productId\":\"coins_500\",\"productType\":\"consumable\""));

        // Subscriptions are added after init, and the answer lists them in the order the ids were
        // given, so vip_month is at index 1.
        PurchaseModuleBridge.addProducts("subscription", new String[]{"vip_week", "vip_month"});
        idle();
        JSONArray added = new JSONArray(messages.payload("PurchaseInitMessageHandler.OnAddProducts"));
        assertEquals("vip_month", added.getJSONObject(1).getString("productId"));

        // The order JSON carries the product id, the game's inner order id and extra data; the
        // result goes to the "Shop" object, and here the store answers with a failure of code 1.
        PurchaseModuleBridge.purchase("{\"productId\":\"coins_100\",\"innerOrderId\":\"order-1\",\"extraData\":{\"level\":3}}", "Shop");
        idle();
        assertEquals(1, new JSONObject(messages.payload("Shop.OnFail")).getInt("code"));

        PurchaseModuleBridge.queryAllPurchases();
        idle();
        // With no purchases in the test store, the query answers an empty JSON array.
        assertEquals("[]", messages.payload("PurchaseInitMessageHandler.OnQueryAllPurchases"));

        PurchaseModuleBridge.finishOrder("coins_100", "unknown-token", "Shop");
        idle();
        // Finishing an order with a token the store does not know fails with code 8, sent to the
        // game's object.
        assertEquals(8, new JSONObject(messages.payload("Shop.OnFinishOrderFail")).getInt("code"));
    }

    @Test
    public void unknownProductTypeOrNoIdsAddNothing() {
        // The message count before the calls; an unknown product type and an empty id list must
        // both add nothing to it.
        int before = messages.all().size();
        PurchaseModuleBridge.addProducts("gems", new String[]{"gem_pack"});
        PurchaseModuleBridge.addProducts("consumable", new String[0]);
        idle();
        assertEquals(before, messages.all().size());
        // Neither call reports a failure to the game either; they are dropped without any message.
        assertNull(messages.payload("PurchaseInitMessageHandler.OnAddProductsFailed"));
    }
}
