/*
 * Drives the AbTestManager singleton end to end against a MockWebServer that answers the v6 config
 * path and the loc-ser path. The server's base URL goes into the "sdk.server" property before any
 * test runs. ensureInit starts the user tag SDK and then the A/B SDK once, and its callback
 * records the init map, remote results and update types into static fields shared by all tests.
 * Tests run in name order and build on one another: t1 fixes coins_per_level at 20 from the
 * server, and t6 and t7 later change the account id and the tags. Each test waits by idling the
 * main looper.
 */
package com.minovex.abtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.drarania.abcenter.AbCenterHelper;
import com.drarania.abcenter.calculate.v6.module.KeepHitExpModule;
import com.drarania.abcenter.model.v6.AbResult;
import com.minovex.abtest.business.result.AbResultManager;
import com.drarania.usertag.LearningsUserTag;
import com.drarania.usertag.UserTagInitParameter;
import com.minovex.abtest.model.AbInitParams;
import com.minovex.abtest.util.IOUtil;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The SDK's jobs through AbTestManager. The SDK is a process-wide singleton, so it is initialised once
 * (from the shipped asset) and every test works on that one instance. Each test has its own
 * Application, and the SDK watches the first one's activities, so the foreground test runs first.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AbTestManagerTest {
    /**
     * Body for the loc-ser request, version 5, with one tag shop_1 that carries shop_layout=grid,
     * which t5 reads back.
     */
    static final String LOC_SER = "{\"data\":{\"version_code\":5,\"all_tag\":[\"shop_1\"],\"empty_test_tag\":[],"
            + "\"params\":[{\"key\":\"shop_layout\",\"value\":\"grid\",\"tag\":\"shop_1\"}]}}";

    static MockWebServer server;
    /**
     * Volatile fields let a value written by a callback or the server thread be seen by the
     * polling test thread.
     */
    static volatile String remoteV6;
    /**
     * Copy-on-write lists, because MockWebServer's threads and SDK callbacks append while tests
     * iterate.
     */
    static final List<RecordedRequest> requests = new CopyOnWriteArrayList<>();
    static final List<AbTestManager.UpdateType> updates = new CopyOnWriteArrayList<>();
    static volatile Map<String, Object> initMap;
    static volatile int remoteResults;
    /**
     * Null until the first ensureInit, so it also marks that the SDK is already initialised.
     */
    static Context context;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                requests.add(request);
                // A prefix match lets query parameters such as expOriginType pass. t1 expects the
                // first request to carry If-None-Match "1" and the second, after version 2 was
                // served, to get 304.
                if (request.getPath().startsWith("/pm/abtest/v6.1/production/demo/params")) {
                    // A stand-in for the config server: 304 once the client has version 2.
                    return "2".equals(request.getHeader("If-None-Match"))
                            ? new MockResponse().setResponseCode(304) : new MockResponse().setBody(remoteV6);
                }
                // An exact match, so this request must carry no query string.
                if (request.getPath().equals("/pm/abtest/server/v5/perf/production/demo/params")) {
                    return new MockResponse().setBody(LOC_SER);
                }
                return new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        // server.url("/") ends in a slash, which is cut off so the property holds the bare base
        // URL.
        String url = server.url("/").toString();
        System.setProperty("sdk.server", url.substring(0, url.length() - 1));
    }

    /**
     * Polls for up to 10 seconds, running the main looper's queued work each round so results
     * posted back from request threads are delivered. A timeout fails the test through the
     * assertTrue.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** The last request to a path. */
    static RecordedRequest last(String pathPrefix) {
        // Overwritten on every match, so the last matching request is returned, or null if none
        // matched.
        RecordedRequest found = null;
        for (RecordedRequest request : requests) {
            if (request.getPath().startsWith(pathPrefix)) found = request;
        }
        return found;
    }

    static void ensureInit() throws Exception {
        if (context == null) {
            context = RuntimeEnvironment.getApplication();
            // The served config: the shipped v6 one at version 2, with 20 coins by default.
            JSONObject v6 = new JSONObject(IOUtil.loadAbTestFromAssets(context, "config/abtest_config.json")).getJSONObject("v6");
            v6.put("version_code", 2);
            // Sets the first param of the second strategy to 20. Version 2 is above the version
            // the client first sends ("1"), so it is accepted, and later requests get 304.
            v6.getJSONArray("v6_strategy").getJSONObject(1).getJSONArray("params").getJSONObject(0).put("value", 20);
            remoteV6 = new JSONObject().put("data", new JSONObject().put("v6", v6)).toString();
            // The kit starts the user tag SDK before the A/B SDK.
            LearningsUserTag.init(new UserTagInitParameter.Builder(context).setInstallTime(1_700_000_000_000L)
                    .setProductionId("demo").setLearningsId("lid-1").setUuid("uuid-1").build());
            // Dyeing and account-id updates are enabled here, and the dyeing and account-id tests
            // run against these settings.
            AbTestManager.getInstance().init(new AbInitParams()
                    .setContext(context)
                    .setProductionId("demo")
                    .setDyeing(true)
                    .setUpdateByAccountId(true)
                    .setDefaultConfigFileName("config/abtest_config.json")
                    .setAbResultCallback(new AbTestManager.AbResultCallback() {
                        @Override
                        public void onInit(Map<String, Object> map) {
                            initMap = map;
                        }

                        @Override
                        public void onRemoteConfigResult() {
                            remoteResults++;
                        }

                        @Override
                        public void onUpdate(AbTestManager.UpdateType updateType, Map<String, Object> map) {
                            updates.add(updateType);
                        }
                    }));
        }
        // Outside the if, so every test waits for onInit, and after the first call it returns at
        // once.
        await(() -> initMap != null);
    }

    @Test
    public void t2_initCalculatesFromTheAsset() throws Exception {
        ensureInit();
        // v6 experiment, v6 strategy and v5 params, whole numbers as Integer.
        assertTrue(Arrays.asList("light", "dark").contains(initMap.get("theme")));
        // The asset's whole number arrives as Integer 2, so assertEquals with an int literal
        // matches.
        assertEquals(2, initMap.get("level_difficulty"));
        assertTrue(initMap.get("show_tutorial") instanceof Boolean);
    }

    @Test
    public void t3_readsParamsAndStatus() throws Exception {
        ensureInit();
        AbTestManager manager = AbTestManager.getInstance();
        assertEquals(2, manager.getInt("level_difficulty", 0));
        assertEquals(2f, manager.getFloat("level_difficulty", 0f), 0);
        // An absent key falls back to the given default 7.
        assertEquals(7, manager.getInt("absent", 7));
        String theme = manager.getString("theme");
        // Either theme group may be hit, so the expected tag is derived from the value actually
        // served.
        String themeTag = "light".equals(theme) ? "theme_0" : "theme_1";
        assertEquals(theme, manager.getAllPublishExperiments().get("theme"));
        assertTrue(manager.getAllTag().contains(themeTag));
        assertEquals(AbResult.AbGroupStatus.VALID, manager.getGroupStatus(themeTag));
        assertEquals("light".equals(theme) ? "control" : "dark ui", manager.getExtraInfo("theme").get("note"));
        // The result is one flow domain "main" with its bucket "default", joined by a colon.
        assertEquals(Arrays.asList("main:default"), manager.getFlowDomainResult());
    }

    @Test
    public void t4_dyeingTagMarksKeepHit() throws Exception {
        ensureInit();
        AbTestManager manager = AbTestManager.getInstance();
        String themeTag = "light".equals(manager.get("theme")) ? "theme_0" : "theme_1";
        // Flushes pending main-looper work before dyeing so it acts on the settled result.
        shadowOf(Looper.getMainLooper()).idle();
        manager.dyeingTag("theme");
        // Dyeing finishes asynchronously, so the test polls isDyeing instead of checking right
        // away.
        await(() -> manager.isDyeing(themeTag));
        assertTrue(manager.getDyeingTag().contains(themeTag));
        // The retained hit of exp_theme is now dyed, so later configs keep this group.
        assertTrue(KeepHitExpModule.getKeepHittingExpData(context, AbCenterHelper.From.ABTEST_SDK).get(0).isDyeing());
    }

    @Test
    public void t1_remoteRefreshWaitsForTheFirstForeground() throws Exception {
        ensureInit();
        // No activity has started yet, so no remote request has been made. This holds only because
        // t1 sorts first.
        assertEquals(0, remoteResults);
        // The first activity of the first Application triggers the remote config fetch.
        Robolectric.buildActivity(Activity.class).setup();
        await(() -> remoteResults == 1);
        assertTrue(updates.contains(AbTestManager.UpdateType.REMOTE_CONFIG));
        // 20 comes from the value edited into the served config in ensureInit.
        assertEquals(20, AbTestManager.getInstance().getInt("coins_per_level", 0));
        RecordedRequest request = last("/pm/abtest/v6.1/");
        assertEquals("1", request.getHeader("If-None-Match"));
        assertEquals("pm", request.getRequestUrl().queryParameter("expOriginType"));

        // The server has nothing newer (304): the stored result stays.
        boolean[] failed = {false};
        // A second fetch. The client now sends If-None-Match "2", the server answers 304, and the
        // listener gets onFailed.
        AbResultManager.get().requestRemoteConfig(new AbResultManager.AbParamsRemoteResultListener() {
            @Override
            public void onFailed() {
                failed[0] = true;
            }

            @Override
            public void onResult(AbResult newAbResult, com.drarania.abcenter.bridge.AbUserTagData data) {
            }
        });
        await(() -> failed[0]);
        assertEquals("2", last("/pm/abtest/v6.1/").getHeader("If-None-Match"));
        // The 304 left the previous result, so coins_per_level is still 20.
        assertEquals(20, AbTestManager.getInstance().getInt("coins_per_level", 0));
    }

    @Test
    public void t5_locSerParamsAndServerTags() throws Exception {
        ensureInit();
        AbTestManager manager = AbTestManager.getInstance();
        boolean[] success = {false};
        manager.getRemoteLocSerAbResult(new AbTestManager.LocSerAbResultCallback() {
            @Override
            public void onSuccess() {
                success[0] = true;
            }

            @Override
            public void onFail() {
            }
        });
        await(() -> success[0]);
        RecordedRequest post = last("/pm/abtest/server/");
        // The loc-ser request is a POST whose JSON body carries exp_origin_type "A".
        assertTrue(post.getBody().readUtf8().contains("\"exp_origin_type\":\"A\""));
        assertEquals("grid", manager.getLocSerParam("shop_layout"));
        assertEquals("grid", manager.getAllLocSerParams().get("shop_layout"));
        shadowOf(Looper.getMainLooper()).idle();
        // Dyeing by param key stores that param's tag, so the stored array holds shop_1.
        manager.dyeingLocSerTag("shop_layout");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[\"shop_1\"]", com.drarania.abcenter.util.AbCenterSharedUtil.getStringValue(context, "abtest-loc-ser-dyeing-tag"));

        // s_a is given in both lists. Dyeing s_b then adds it, and the user info JSON lists both
        // in sorted order.
        manager.setServerTag(Arrays.asList("s_b", "s_a"), Arrays.asList("s_a"));
        manager.dyeingServerTag("s_b");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(manager.getAbUserInfoJson(context).contains("\"dyeing_tags\":[\"s_a\",\"s_b\"]"));
    }

    @Test
    public void t6_accountIdChangesTheGroupAndRecalculates() throws Exception {
        ensureInit();
        AbTestManager manager = AbTestManager.getInstance();
        // A group id exists before any account is set.
        assertNotNull(manager.getGroupId(context));
        manager.setAccountId(context, "account-42");
        // The account id change is reported as a GROUP_ID_CHANGE update, after which the group id
        // is the account id itself.
        await(() -> updates.contains(AbTestManager.UpdateType.GROUP_ID_CHANGE));
        assertEquals("account-42", manager.getGroupId(context));
        assertFalse(manager.getAllExperiments().isEmpty());
    }

    @Test
    public void t7_userTagChangeRecalculates() throws Exception {
        ensureInit();
        // The shipped config gives vip players 30 coins: a new player_type tag recalculates.
        LearningsUserTag.addLocalTag("player_type", "vip");
        // The updates list accumulates across tests, so contains() waits for the USER_TAG update
        // this tag change raises.
        await(() -> updates.contains(AbTestManager.UpdateType.USER_TAG));
        // The recalculated result replaces the earlier 20 coins with the vip value.
        assertEquals(30, AbTestManager.getInstance().getInt("coins_per_level", 0));
    }
}
