/*
 * Robolectric shadow that turns CommonFunction's static callbacks into appends to one shared list,
 * so a test can compare the sequence with an expected list of strings.
 */
package com.galridex.gameengine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/** The game's native side in tests: records each callback it hears, in order. */
@Implements(CommonFunction.class)
public class ShadowCommonFunction {
    /**
     * The list is static and shared by every test. Nothing here clears it, so a test has to empty
     * it before relying on its contents.
     */
    public static final List<String> heard = new ArrayList<>();

    @Implementation
    protected static void onCommonCallback(String type, String value) {
        // Stored as "type,value": onCommonCallback("buy", "ok") gives "buy,ok", and a null value
        // gives "buy,null".
        heard.add(type + "," + value);
    }

    @Implementation
    protected static void onAdsVideoReady() {
        // Each argument-free ad callback adds one fixed word, prefixed with "video" or "inter".
        heard.add("videoReady");
    }

    @Implementation
    protected static void onAdsVideoStarted() {
        heard.add("videoStarted");
    }

    @Implementation
    protected static void onAdsVideoReward() {
        heard.add("videoReward");
    }

    @Implementation
    protected static void onAdsVideoFailed() {
        heard.add("videoFailed");
    }

    @Implementation
    protected static void onAdsVideoClosed() {
        heard.add("videoClosed");
    }

    @Implementation
    protected static void onAdsInterstitialReady() {
        heard.add("interReady");
    }

    @Implementation
    protected static void onAdsInterstitialStarted() {
        heard.add("interStarted");
    }

    @Implementation
    protected static void onAdsInterstitialReward() {
        heard.add("interReward");
    }

    @Implementation
    protected static void onAdsInterstitialClosed() {
        heard.add("interClosed");
    }

    @Implementation
    protected static void onAdsInterstitialFailed() {
        heard.add("interFailed");
    }
}
