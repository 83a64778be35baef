/*
 * Base class for the Robolectric tests: it resets shared state before each test and provides
 * helpers to launch the activity, drain the main looper, and read back callbacks and log lines.
 * Tests call launch() for a fresh activity, then idle() or ShadowLooper.idleMainLooper to let
 * queued and delayed work run, then heard() or logged() to check results.
 */
package com.galridex.gameengine;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.galridex.earthdefender.AppActivity;
import com.galridex.earthdefender.GameShare;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collection;

/**
 * Launches the game as Robolectric's host does. The singletons keep the first activity they were
 * given, and Robolectric keeps static fields between tests, so each test starts them anew.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowCommonFunction.class)
public abstract class GameTestCase {
    protected ActivityController<AppActivity> controller;
    protected AppActivity activity;

    @Before
    public void resetStatics() throws Exception {
        // Nulling each instance field makes the next getInstance build a new object bound to the
        // new activity.
        for (Class<?> type : new Class<?>[] {CommonFunction.class, GameShare.class, AdsManager.class,
                AdsManager2.class, AdGenerationBannerManager.class, PublisherBannerManager.class}) {
            setStatic(type, "instance", null);
        }
        // Static state in the ad and billing libraries is cleared by field name, so a renamed
        // field fails every test with NoSuchFieldException.
        setStatic(com.google.android.gms.ads.MobileAds.class, "rewardedVideoAd", null);
        ((Collection<?>) getStatic(com.socdm.d.adgeneration.ADG.class, "responses")).clear();
        ((Collection<?>) getStatic(com.android.vending.billing.util.IabHelper.class, "owned")).clear();
        ((Collection<?>) getStatic(com.android.vending.billing.util.IabHelper.class, "paid")).clear();
        // InGamePurchase keeps its purchase state in statics, so these flags would otherwise carry
        // over from one test into the next.
        setStatic(InGamePurchase.class, "LoginGooglePlay", false);
        setStatic(InGamePurchase.class, "myIsPurchasing", false);
        setStatic(InGamePurchase.class, "IsPaymentItem", false);
        setStatic(InGamePurchase.class, "myItemList", null);
        ShadowCommonFunction.heard.clear();
    }

    /** The game screen, created, started and resumed. */
    protected AppActivity launch() {
        // setup() creates, starts, post-creates, resumes and shows the activity.
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        activity = controller.get();
        return activity;
    }

    /** Asserts what the game heard since the last call, in order. */
    protected static void heard(String... callbacks) {
        assertEquals(Arrays.asList(callbacks), ShadowCommonFunction.heard);
        ShadowCommonFunction.heard.clear();
    }

    protected static int logged(String tag, String start) {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            // Counts messages that begin with start, so a prefix such as "onAdLoaded" matches
            // however the message continues.
            if (item.msg.startsWith(start)) {
                count++;
            }
        }
        return count;
    }

    protected static void idle() {
        // Runs only tasks already due; delayed tasks need ShadowLooper.idleMainLooper with a
        // duration.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        // setAccessible reaches private fields, and the null receiver works only because the
        // fields are static.
        field.setAccessible(true);
        field.set(null, value);
    }

    protected static Object getStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }
}
