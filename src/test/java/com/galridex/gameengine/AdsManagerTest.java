/*
 * Tests AdsManager's interstitials, reward video and native video on the launched game screen.
 * Loads complete when the main looper runs, and outcomes are read from heard or counted in the
 * AdsAdfurikun log. Timed waits are passed with ShadowLooper.idleMainLooper.
 */
package com.galridex.gameengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunMovieError.MovieErrorType;
import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunMovieNativeAdView;
import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunMovieReward;

public class AdsManagerTest extends GameTestCase {

    @Test
    public void premiumInterstitialReportsAndWaitsTenSecondsBeforeTheNext() {
        launch();
        AdsManager ads = AdsManager.getInstance();
        ads.loadInterstitial("inter", true);
        idle();
        heard("interReady");
        assertTrue(ads.isInterstitialReady(""));

        ads.showInterstitial("inter", true);
        // A premium show reports start, reward and close together.
        heard("interStarted", "interReward", "interClosed");
        idle();
        heard("interReady");

        ads.showInterstitial("inter", true);
        heard("interFailed");
        // Within ten seconds of the last show every attempt fails, even though a reload already
        // reported ready.
        ads.showInterstitial("inter", true);
        heard("interFailed");

        // Ten seconds of looper time lift the wait.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        ads.showInterstitial("inter", true);
        heard("interStarted", "interReward", "interClosed");
    }

    @Test
    public void plainInterstitialReportsNeitherReadyNorReward() {
        launch();
        AdsManager ads = AdsManager.getInstance();
        ads.loadInterstitial("plain", false);
        idle();
        // A plain unit loads silently, and readiness is checked by its own name, so another name
        // reads false.
        heard();
        assertTrue(ads.isInterstitialReady("plain"));
        assertFalse(ads.isInterstitialReady("other"));

        ads.showInterstitial("plain", false);
        heard("interStarted", "interClosed");
    }

    @Test
    public void rewardVideoPlaysOnceLoadedAndRewardsOnlyAFullPlay() {
        launch();
        AdsManager ads = AdsManager.getInstance();
        // Nothing is loaded yet, so the show fails at once.
        ads.showReward();
        heard("videoFailed");

        ads.loadReward("reward");
        // Loading the same unit twice still yields one videoReady.
        ads.loadReward("reward");
        assertFalse(ads.isRewardReady());
        idle();
        heard("videoReady");
        assertTrue(ads.isRewardReady());

        ads.showReward();
        heard("videoStarted", "videoReward", "videoClosed");
        idle();
        heard("videoReady");

        AdfurikunMovieReward.failNextPlay();
        // A play that does not finish reports videoFailed and no reward.
        ads.showReward();
        heard("videoFailed");
    }

    private int nativeLoads() {
        // Counts finished native loads by their log lines.
        return logged("AdsAdfurikun", "onNativeMovieAdViewLoadFinish");
    }

    private View loadNative(float totalWidth, float totalHeight, float screenHeight) {
        RelativeLayout container = CommonFunction.getInstance().getBannerContainer();
        AdsManager.getInstance().loadNativeVideo(container, "native", 320, 100, 200, 150, 640, screenHeight, totalWidth, totalHeight);
        idle();
        // The native view is the last child added to the banner container.
        return container.getChildAt(container.getChildCount() - 1);
    }

    @Test
    public void nativeVideoIsPlacedHiddenShownAndReloadedOnHide() {
        launch();
        View portrait = loadNative(1080, 1920, 1136);
        // 675 by 506 is the 200 by 150 size times 3.375 (1080/320), rounded down. x and y subtract
        // half of each (337, 253) from the centre line and from the point 100 of 1136 layout units
        // above the bottom.
        assertEquals(675, portrait.getLayoutParams().width);
        assertEquals(506, portrait.getLayoutParams().height);
        assertEquals(540 - 337, portrait.getX(), 0.01f);
        assertEquals(1920 - 253 - 100f / 1136 * 1920, portrait.getY(), 0.01f);
        assertEquals(View.INVISIBLE, portrait.getVisibility());
        assertEquals(1, nativeLoads());

        View landscape = loadNative(1920, 1080, 720);
        // A second load replaces the first view.
        assertNull(portrait.getParent());
        assertEquals(600, landscape.getLayoutParams().width);
        assertEquals(450, landscape.getLayoutParams().height);
        // Landscape: 200 by 150 times 3 gives 600 by 450, centred at 960 - 300.
        assertEquals(960 - 300, landscape.getX(), 0.01f);

        AdsManager.getInstance().showNativeVideo();
        assertEquals(View.VISIBLE, landscape.getVisibility());
        AdsManager.getInstance().hideNativeVideo();
        assertEquals(View.INVISIBLE, landscape.getVisibility());
        idle();
        // Hiding starts a reload, which is the third finished load.
        assertEquals(3, nativeLoads());
    }

    @Test
    public void nativeVideoRetriesAfterThirtySecondsOnlyOnApiFailure() {
        launch();
        // An API request failure is retried after 30 seconds.
        AdfurikunMovieNativeAdView.failNextLoad(MovieErrorType.API_REQUEST_FAILURE);
        loadNative(1080, 1920, 1136);
        assertEquals(0, nativeLoads());
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        assertEquals(1, nativeLoads());

        // NO_AD is not retried, so the count stays at one after another 30 seconds.
        AdfurikunMovieNativeAdView.failNextLoad(MovieErrorType.NO_AD);
        AdsManager.getInstance().hideNativeVideo();
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        assertEquals(1, nativeLoads());
    }
}
