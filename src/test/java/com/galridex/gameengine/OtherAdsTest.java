/*
 * Checks the game's ad placements on a 1080x1920-pixel screen (360x640 dp at xxhdpi, density 3):
 * AdGeneration banners and native ads, Adstir banners, an interstitial dialog, and the
 * WebView-based ad and icon views. Each test launches the activity, builds an ad through the
 * game's classes, and lets the main looper run with idle(). It then checks layout params,
 * visibility, the views in the tree or the activities started. Many expected positions and margins
 * are values scaled by 1080/640 = 1.6875 and truncated to int.
 */
package com.galridex.gameengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ad_stir.webview.AdstirMraidView;
import com.socdm.d.adgeneration.ADG;
import com.socdm.d.adgeneration.ADGConsts.ADGErrorCode;
import com.socdm.d.adgeneration.nativead.ADGNativeAd;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class OtherAdsTest extends GameTestCase {
    /**
     * A file URI to the launcher icon in the source tree, used for both native-ad image URLs so
     * the images load from a local file.
     */
    private static final String IMAGE = new File("src/main/res/mipmap-mdpi/ic_launcher.png").toURI().toString();

    /**
     * Every call passes the same layout numbers, so only the index, the screen size and the parts
     * flag differ. The returned view is the container's last child, which is the banner this call
     * added.
     */
    private ViewGroup addAdGeneration(int index, float screenWidth, float screenHeight, boolean parts) {
        ViewGroup container = CommonFunction.getInstance().getBannerContainer();
        AdGenerationBannerManager.getInstance().addBanner(index, "location", 320, 100, 320, 50, 640, 720,
                screenWidth, screenHeight, parts);
        return (ViewGroup) container.getChildAt(container.getChildCount() - 1);
    }

    /**
     * The walk is depth-first with each parent before its children, so the collected texts come
     * out in layout order.
     */
    private static void collect(View view, List<View> views) {
        views.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), views);
            }
        }
    }

    @Test
    public void adGenerationBannerIsScaledPlacedAndSwitched() {
        launch();
        ViewGroup portrait = addAdGeneration(1, 1080, 1920, false);
        ViewGroup landscape = addAdGeneration(2, 1920, 1080, false);
        idle();
        // In portrait the 320x50 banner grows by 1080/320 = 3.375 to 1080 wide and 168 high
        // (168.75 truncated).
        assertEquals(1080, portrait.getChildAt(0).getLayoutParams().width);
        assertEquals(168, portrait.getChildAt(0).getLayoutParams().height);
        assertEquals(0, portrait.getX(), 0.01f);
        // The expected y is 1920 − 84 − 100/720 × 1920 = 1920 − 84 − 266.67 = 1569.33, where 84 is
        // half the 168 px height.
        assertEquals(1920 - 84 - 100f / 720 * 1920, portrait.getY(), 0.01f);
        // In landscape the factor is 3, so the same 320x50 banner becomes 960x150.
        assertEquals(960, landscape.getChildAt(0).getLayoutParams().width);
        assertEquals(150, landscape.getChildAt(0).getLayoutParams().height);
        // Banners stay invisible until showBanner names their index. Showing 1 leaves 2 hidden.
        assertEquals(View.INVISIBLE, portrait.getVisibility());

        AdGenerationBannerManager.getInstance().showBanner(1);
        assertEquals(View.VISIBLE, portrait.getVisibility());
        assertEquals(View.INVISIBLE, landscape.getVisibility());
        AdGenerationBannerManager.getInstance().hideBanner(1);
        assertEquals(View.INVISIBLE, portrait.getVisibility());
    }

    @Test
    public void nativeAdGetsTheBuiltLayoutWithDownloadedImages() {
        launch();
        // Runs AsyncTask work inline, so the image downloads finish before the view checks below.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ADGNativeAd nativeAd = new ADGNativeAd("Space war", "Defend the planet", "Galridex", null, IMAGE, IMAGE);
        ADG.respond(nativeAd);
        ViewGroup banner = addAdGeneration(1, 1080, 1920, true);
        idle();
        ADG.respond(nativeAd);
        controller.pause().resume();
        idle();
        // The banner ends with two children, the second holding the native layout built from the
        // ad.
        assertEquals(2, banner.getChildCount());

        List<View> views = new ArrayList<>();
        collect(banner.getChildAt(1), views);
        List<String> texts = new ArrayList<>();
        int images = 0;
        for (View view : views) {
            if (view instanceof TextView) {
                texts.add(((TextView) view).getText().toString());
            } else if (view instanceof ImageView) {
                assertNotNull(((ImageView) view).getDrawable());
                images++;
            }
        }
        assertEquals(2, images);
        // The sponsor name is prefixed with "Sponsored by ", a "Sponsored" label follows the
        // title, and the null call-to-action falls back to a fixed label.
        assertEquals(List.of("Space war", "Sponsored", "Defend the planet", "Sponsored by Galridex", "詳しくはこちら"), texts);
    }

    @Test
    public void adGenerationRetriesExceptOnNoAdOrWhilePaused() throws Exception {
        launch();
        ADGNativeAd nativeAd = new ADGNativeAd("Space war", null, null, "Play", null, null);
        // A communication error is retried, so the ad queued after it fills the banner (two
        // children).
        ADG.respond(ADGErrorCode.COMMUNICATION_ERROR);
        ADG.respond(nativeAd);
        ViewGroup retried = addAdGeneration(1, 1080, 1920, true);
        idle();
        assertEquals(2, retried.getChildCount());

        ADG.respond(ADGErrorCode.NO_AD);
        ADG.respond(nativeAd);
        // NO_AD ends the attempts: the banner keeps one child, and the ad queued after it goes
        // unused.
        ViewGroup noAd = addAdGeneration(2, 1080, 1920, true);
        idle();
        assertEquals(1, noAd.getChildCount());

        ((java.util.Collection<?>) getStatic(ADG.class, "responses")).clear();
        ADG.respond(ADGErrorCode.COMMUNICATION_ERROR);
        ADG.respond(nativeAd);
        ViewGroup paused = addAdGeneration(3, 1080, 1920, true);
        // Pausing before the looper runs means the error is not retried, so no ad reaches the
        // banner.
        controller.pause();
        idle();
        assertEquals(1, paused.getChildCount());
    }

    @Test
    public void adstirBannerIsLaidOutTopOrBottomShownHiddenAndRemoved() {
        launch();
        AdstirWideBanner top = new AdstirWideBanner();
        top.initAdstir("media", "1", activity, 0, 20);
        LinearLayout layout = AdstirWideBanner.myLayout;
        AdstirMraidView view = (AdstirMraidView) layout.getChildAt(0);
        assertEquals(Gravity.CENTER_HORIZONTAL | Gravity.TOP, layout.getGravity());
        // Top margin: 20 × 1080/640 = 33.75, truncated to 33.
        assertEquals((int) (20 * 1080 / 640f), ((LinearLayout.LayoutParams) view.getLayoutParams()).topMargin);

        top.showAds(false);
        assertEquals(View.INVISIBLE, view.getVisibility());
        top.showAds(true);
        assertEquals(View.VISIBLE, view.getVisibility());
        idle();
        Rect drawn = new Rect();
        view.getGlobalVisibleRect(drawn);
        // The 300x250 dp view is 900x750 px at density 3. Centered across 1080 px it spans x = 90
        // to 990, and it runs from the 33 px margin down to 783.
        assertEquals(new Rect(90, 33, 990, 783), drawn);
        top.removeAdstirAds();
        assertEquals(0, layout.getChildCount());

        // Position 1 anchors the banner to the bottom with the same 33 px margin. myLayout is
        // static, so it is read again after this call.
        new AdstirWideBanner().initAdstir("media", "1", activity, 1, 20);
        assertEquals(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, AdstirWideBanner.myLayout.getGravity());
        view = (AdstirMraidView) AdstirWideBanner.myLayout.getChildAt(0);
        assertEquals((int) (20 * 1080 / 640f), ((LinearLayout.LayoutParams) view.getLayoutParams()).bottomMargin);
    }

    @Test
    @Config(qualifiers = "w800dp-h1280dp-large-mdpi")
    public void adstirBannerStaysHiddenOnTablets() {
        launch();
        AdstirWideBanner banner = new AdstirWideBanner();
        banner.initAdstir("media", "1", activity, 0, 20);
        banner.showAds(true);
        assertEquals(View.INVISIBLE, AdstirWideBanner.myLayout.getChildAt(0).getVisibility());
    }

    @Test
    public void fluctInterstitialIsShown() {
        launch();
        FluctInterstitialAds ads = new FluctInterstitialAds();
        ads.initFluck(activity, "media");
        ads.showFluckInterstitial();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * WebViewAds checks a link when a page starts loading, and the icon views check it in
     * shouldOverrideUrlLoading. Either way the helper returns the next activity started, or null
     * if none was.
     */
    private Intent opened(WebView view, String url) {
        if (view instanceof WebViewAds) {
            shadowOf(view).getWebViewClient().onPageStarted(view, url, null);
        } else {
            shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url);
        }
        return shadowOf(activity).getNextStartedActivity();
    }

    private static FrameLayout.LayoutParams params(View view) {
        return (FrameLayout.LayoutParams) view.getLayoutParams();
    }

    @Test
    public void webViewAdLoadsIsPlacedSwitchedAndOpensOutsideLinks() {
        launch();
        WebViewAds ads = new WebViewAds(activity);
        ads.init(activity, Gravity.BOTTOM, false);
        // init loads a fixed page, adds the view inside a wrapper to the activity's content frame,
        // and leaves it hidden.
        assertEquals("https://ads.example/ad/ios/earthdefender/ad_android.php", shadowOf(ads).getLastLoadedUrl());
        assertEquals(activity.findViewById(android.R.id.content), ((View) ads.getParent()).getParent());
        assertEquals(View.INVISIBLE, ads.getVisibility());

        ads.setSize(100, 50);
        ads.setPosition(320, 100);
        // setSize(100, 50) gives 300x149, which equal 337 × 0.892 = 300.6 and 168 × 0.892 = 149.9
        // truncated. The same factors appear in the margins below.
        assertEquals(300, params(ads).width);
        assertEquals(149, params(ads).height);
        // The margins center the view on (320, 100): bottom is (int)(168.75 − 74.93) = 93, and
        // left is (int)(540 − 150.30) = 389, with 540 = 320 × 1.6875.
        assertEquals((int) (100 * 1080 / 640f - 168 * 0.892f / 2), params(ads).bottomMargin);
        assertEquals((int) (540 - 337 * 0.892f / 2), params(ads).leftMargin);

        ads.show();
        assertEquals(View.VISIBLE, ads.getVisibility());
        ads.hide();
        assertEquals(View.INVISIBLE, ads.getVisibility());
        ads.setGravity(Gravity.TOP);
        assertEquals(Gravity.TOP | Gravity.CENTER_HORIZONTAL, params(ads).gravity);
        ads.setUrl("http://ads.example/ad/other.php");
        assertEquals("http://ads.example/ad/other.php", shadowOf(ads).getLastLoadedUrl());

        // Only the https page of the ad host stays in the view. Another host, or the same page
        // over http, opens an activity with the URL as its data.
        assertNull(opened(ads, "https://ads.example/ad/next.php"));
        assertEquals(Uri.parse("https://shop.example/item"), opened(ads, "https://shop.example/item").getData());
        assertEquals(Uri.parse("http://ads.example/ad/next.php"), opened(ads, "http://ads.example/ad/next.php").getData());
        // From here Robolectric refuses intents no activity can handle. The unknown scheme must
        // therefore start nothing and let no exception reach the test.
        shadowOf(activity.getApplication()).checkActivities(true);
        assertNull(opened(ads, "unknown:item"));
    }

    @Test
    public void webViewIconAdsSizeByIconCountAndOpenOnlyOutsideLinks() {
        launch();
        WebViewIconAds icons = new WebViewIconAds(activity);
        icons.init(activity, Gravity.BOTTOM);
        assertEquals("https://ads.example/ad/ios/blockland/ad_android.php", shadowOf(icons).getLastLoadedUrl());
        assertEquals(View.INVISIBLE, icons.getVisibility());
        icons.setNumOfIcon(3);
        icons.setPosition(640, 400);
        // Three icons at (640, 400) give 1265x438, and the margins center the view: bottom is
        // (int)(675 − 219) = 456 and left is (int)(1080 − 632.5) = 447, using half the height and
        // half the width.
        assertEquals(1265, params(icons).width);
        assertEquals(438, params(icons).height);
        assertEquals((int) (400 * 1080 / 640f - 219), params(icons).bottomMargin);
        assertEquals((int) (1080 - 632.5f), params(icons).leftMargin);
        icons.show();
        assertEquals(View.VISIBLE, icons.getVisibility());
        icons.hide();
        assertEquals(View.INVISIBLE, icons.getVisibility());

        // A house_top page returns false, so it loads inside the view. Another page of the ad host
        // starts nothing, and an outside link opens a browsable intent.
        assertFalse(shadowOf(icons).getWebViewClient().shouldOverrideUrlLoading(icons, "https://ads.example/ad/android/house_top/?pn=2"));
        assertNull(opened(icons, "https://ads.example/ad/ios/coinland/native_android.php"));
        Intent browser = opened(icons, "https://shop.example/app");
        assertTrue(browser.hasCategory(Intent.CATEGORY_BROWSABLE));
    }

    @Test
    public void webViewIconAds1SizeByIconCountAndOpenOnlyOutsideLinks() {
        launch();
        WebViewIconAds1 icons = new WebViewIconAds1(activity);
        icons.init(activity, Gravity.TOP);
        assertEquals("https://ads.example/ad/ios/blockland/ad_android.php", shadowOf(icons).getLastLoadedUrl());
        icons.setNumOfIcon(3);
        icons.setPosition(640, 400);
        // Three icons here give 632x219, half of WebViewIconAds' 1265x438, truncated.
        assertEquals(632, params(icons).width);
        assertEquals(219, params(icons).height);
        icons.setGravity(Gravity.BOTTOM);
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, params(icons).gravity);

        // Its own ad page stays in the view and starts no activity.
        assertFalse(shadowOf(icons).getWebViewClient().shouldOverrideUrlLoading(icons, "https://ads.example/ad/ios/blockland/ad1_android.php"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(Uri.parse("https://shop.example/app"), opened(icons, "https://shop.example/app").getData());
        shadowOf(activity.getApplication()).checkActivities(true);
        assertNull(opened(icons, "unknown:app"));
    }
}
