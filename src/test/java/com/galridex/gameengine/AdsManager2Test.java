/*
 * Tests AdsManager2's banners, interstitials and rewarded video, plus PublisherBannerManager's
 * bottom banner, against the banner container on a 1080 by 1920 pixel screen. Loads finish on the
 * main looper, so each test idles it to let them land. It then checks layout, visibility, logs or
 * the callbacks in heard.
 */
package com.galridex.gameengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * 360 by 640 dp at xxhdpi, density 3, makes the screen 1080 by 1920 pixels; every expected pixel
 * value below follows from it.
 */
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class AdsManager2Test extends GameTestCase {

    private RelativeLayout container() {
        return CommonFunction.getInstance().getBannerContainer();
    }

    private AdsManager2 init() {
        launch();
        AdsManager2.getInstance().init(activity, container(), "app");
        return AdsManager2.getInstance();
    }

    @Test
    public void bannerIsScaledPlacedHiddenAndSwitched() {
        AdsManager2 ads = init();
        ads.addBanner(1, "portrait", 640, 100, 320, 50, 1280, 720, 1080, 1920, false);
        ads.addBanner(2, "landscape", 640, 100, 320, 50, 1280, 720, 1920, 1080, false);
        idle();

        ViewGroup portrait = (ViewGroup) container().getChildAt(0);
        View adView = portrait.getChildAt(0);
        assertEquals(View.INVISIBLE, portrait.getVisibility());
        // Portrait is 540 by 84 pixels with scale 0.5625, which is 540/960 of the 320 dp width at
        // density 3. Centred, x is (1080 - 540)/2 = 270.
        assertEquals(540, adView.getLayoutParams().width);
        assertEquals(84, adView.getLayoutParams().height);
        assertEquals(0.5625f, adView.getScaleX(), 0.0001f);
        assertEquals(540, adView.getWidth());
        assertEquals(270, portrait.getX(), 0.01f);
        // y puts the banner 100 units of a 720-high layout above the bottom, which maps to 266.67
        // of 1920 pixels. Subtracting half the height (42) gives about 1611.33.
        assertEquals(1920 - 42 - 100f / 720 * 1920, portrait.getY(), 0.01f);

        ViewGroup landscape = (ViewGroup) container().getChildAt(1);
        // Landscape keeps 320 by 50 dp at density 3, which is 960 by 150, centred at (1920 -
        // 960)/2 = 480.
        assertEquals(960, landscape.getChildAt(0).getLayoutParams().width);
        assertEquals(150, landscape.getChildAt(0).getLayoutParams().height);
        assertEquals(480, landscape.getX(), 0.01f);

        ads.showBanner(1);
        assertEquals(View.VISIBLE, portrait.getVisibility());
        assertEquals(View.INVISIBLE, landscape.getVisibility());
        ads.hideBanner(1);
        assertEquals(View.INVISIBLE, portrait.getVisibility());
    }

    @Test
    public void failedBannerLoadIsAskedAgainUnlessPaused() {
        AdsManager2 ads = init();
        AdRequest.failNextLoad(2);
        ads.addBanner(1, "unit", 640, 100, 320, 50, 1280, 720, 1080, 1920, false);
        idle();
        // After one failure a new request is made, and it loads.
        assertEquals(1, logged("AdsAdmob", "onAdFailedToLoad"));
        assertEquals(1, logged("AdsAdmob", "onAdLoaded"));

        AdRequest.failNextLoad(2);
        ads.addBanner(2, "unit2", 640, 100, 320, 50, 1280, 720, 1080, 1920, false);
        // Pausing before the looper runs means the failure is logged but no later load follows,
        // even after resume.
        controller.pause();
        idle();
        controller.resume();
        idle();
        assertEquals(2, logged("AdsAdmob", "onAdFailedToLoad"));
        assertEquals(1, logged("AdsAdmob", "onAdLoaded"));
    }

    @Test
    public void interstitialRewardsOnCloseAndWaitsTenSeconds() {
        AdsManager2 ads = init();
        ads.addInterstitial("reward", true);
        ads.addInterstitial("plain", false);
        // Nothing is ready until the looper runs. Afterwards an empty name also reads ready, and
        // only one interReady is heard for the two units.
        assertFalse(ads.isInterstitialReady("reward"));
        idle();
        heard("interReady");
        assertTrue(ads.isInterstitialReady(""));

        ads.showInterstitial("reward", true);
        // A rewarding show reports start, reward and close in one go.
        heard("interStarted", "interReward", "interClosed");
        idle();
        heard("interReady");
        // A reload reports ready, yet the unit may not show again before ten seconds pass, so the
        // show fails.
        assertFalse(ads.isInterstitialReady("reward"));
        ads.showInterstitial("reward", true);
        heard("interFailed");

        ads.showInterstitial("plain", false);
        heard("interStarted", "interClosed");
        idle();
        ads.showInterstitial("plain", false);
        heard();
    }

    @Test
    public void failedInterstitialLoadIsAskedAgainAfterThirtySeconds() {
        AdsManager2 ads = init();
        AdRequest.failNextLoad(3);
        ads.addInterstitial("reward", true);
        idle();
        heard();
        // Failed loads report nothing; only after 30 seconds of looper time does a retry load.
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        heard("interReady");
        assertTrue(ads.isInterstitialReady("reward"));
    }

    @Test
    public void rewardedVideoPlaysWhenLoadedAndReloadsOnClose() {
        AdsManager2 ads = init();
        ads.loadRewardedVideo("video");
        ads.showRewardedVideo();
        heard("videoFailed");
        assertFalse(ads.isRewardedVideoReady());

        idle();
        heard("videoReady");
        assertTrue(ads.isRewardedVideoReady());
        ads.showRewardedVideo();
        heard("videoStarted", "videoReward", "videoClosed");
        // Playing uses up the video until the reload after close lands.
        assertFalse(ads.isRewardedVideoReady());
        idle();
        heard("videoReady");
    }

    @Test
    public void publisherBannerSitsAtTheBottomScaledAndSwitches() {
        launch();
        PublisherBannerManager banners = PublisherBannerManager.getInstance();
        banners.addBanner("bottom");
        ViewGroup layout = (ViewGroup) container().getChildAt(0);
        AdView adView = (AdView) layout.getChildAt(0);
        // The layout is a 168-pixel strip (56 dp) at the bottom, at y = 1920 - 168 = 1752.
        assertEquals(168, layout.getLayoutParams().height);
        assertEquals(1920 - 168, layout.getY(), 0.01f);
        assertEquals(View.INVISIBLE, adView.getVisibility());

        banners.setBannerPosition("bottom", 320, 50, 320, 50, 0, 0, 0, 0);
        // 1.125 stretches the 960-pixel ad to 1080. x = (1080 - 960)/2 = 60 and y = (168 - 150)/2
        // = 9 centre it in the strip, so when scaled about its centre it spans 0 to 1080.
        assertEquals(1.125f, adView.getScaleX(), 0.0001f);
        assertEquals(60, adView.getX(), 0.01f);
        assertEquals(9, adView.getY(), 0.01f);

        banners.showBanner("bottom");
        assertEquals(View.VISIBLE, adView.getVisibility());
        idle();
        assertEquals(960, adView.getWidth());
        assertEquals(150, adView.getHeight());
        Rect drawn = new Rect();
        adView.getGlobalVisibleRect(drawn);
        // The drawn rectangle is the whole strip, because the scaled height of 168.75 pixels is
        // clipped to 168.
        assertEquals(new Rect(0, 1752, 1080, 1920), drawn);
        banners.hideBanner("bottom");
        assertEquals(View.INVISIBLE, adView.getVisibility());
        banners.showBanner("bottom");
        banners.hideAll();
        assertEquals(View.INVISIBLE, adView.getVisibility());
    }
}
