/*
 * Places AdMob banners over a RelativeLayout, keeps interstitial units loaded, and runs one
 * rewarded video, reporting ad events to the game through static CommonFunction callbacks. init
 * must run first: it stores the Activity and layout, creates the holder lists and posts
 * MobileAds.initialize, and most public methods return early until then. Callers give banner
 * positions and sizes in a reference coordinate space, which BannerHolder turns into screen pixels
 * once, when it is built. Creating, showing, pausing and destroying ads is posted with
 * runOnUiThread, so callers on a game thread reach the UI thread indirectly. Banners and
 * interstitials are found by id or unit id on each call, and the lifecycle methods pass pause,
 * resume and destroy on to banners and the rewarded video.
 */
package com.galridex.gameengine;

import android.app.Activity;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AdsManager2 {

    /**
     * Owns one AdView inside its own FrameLayout. Size and position are computed once in the
     * constructor from reference-space values, and the ad starts loading right away; later calls
     * only toggle visibility or forward lifecycle calls.
     */
    private class BannerHolder {
        /**
         * Set by pause() and cleared by resume(); while true, a failed load does not trigger
         * another request.
         */
        private boolean paused = false;

        private int bannerId;
        /**
         * x, y, refWidth and refHeight are in the caller's reference space; baseWidth and
         * baseHeight are the ad size in dp; screenWidth and screenHeight are in pixels.
         */
        private float x, y, baseWidth, baseHeight, refWidth, refHeight, screenWidth, screenHeight;
        /**
         * Wanted visibility. onAdLoaded reads it, so an ad that finishes loading while hidden
         * stays invisible.
         */
        private boolean visible;

        private FrameLayout container;
        private AdView adView;

        BannerHolder(Activity activity, int bannerId, final String unitId, float x,float y, float baseWidth, float baseHeight,
                     float refWidth, float refHeight, float screenWidth, float screenHeight,  boolean isIAB){
            this.bannerId = bannerId;
            this.x = x;
            this.y = y;
            this.baseWidth = baseWidth;
            this.baseHeight = baseHeight;
            this.refWidth = refWidth;
            this.refHeight = refHeight;
            this.screenWidth = screenWidth;
            this.screenHeight = screenHeight;

            container = new FrameLayout(activity);
            // The container starts invisible, so nothing shows until setVisible(true) is called or
            // a load completes while visible is true.
            container.setVisibility(View.INVISIBLE);
            container.setBackgroundColor(Color.TRANSPARENT);

            // Admob scale with DP instead of Pixel, we need to calculate its transformation with different screen size
            float baseWidthPx = DensityUtil.dpToPx(activity, (int)this.baseWidth);
            float baseHeightPx = DensityUtil.dpToPx(activity, (int)this.baseHeight);

            float scale;
            // Tall screens fit the banner to screen width, others to screen height, so adWidth
            // equals scaledWidth (or adHeight equals scaledHeight) up to truncation, and the other
            // side keeps the base aspect ratio. Example: 1080x1920 gives 1.78, so portrait; with
            // baseWidth 320 and refWidth 640, scaledWidth = 1080 * (640 / 640) = 1080. If dpToPx
            // returns 960, scale is 1.125 and adWidth is 1080.
            if (this.screenHeight / this.screenWidth >= 1.5f) // aspect ratio >= 3:2, normally portrait mode
            {
                float scaledWidth = this.screenWidth * ( 2 * this.baseWidth / this.refWidth );
                scale = scaledWidth / baseWidthPx;
            }
            else
            {
                float scaledHeight = this.screenHeight *  ( 2 * this.baseHeight / this.refHeight );
                scale = scaledHeight / baseHeightPx;
            }

            // set desired width and height in pixel
            int adWidth = (int)( baseWidthPx * scale );
            int adHeight = (int)( baseHeightPx * scale );

            adView = new AdView(activity);

            adView.setAdUnitId(unitId);

            //Set scale, try to scale back to original size
            float viewScale = adWidth / AdsManager2.this.activity.getResources().getDisplayMetrics().density / baseWidth;


            // The IAB flag picks the 300x250 medium rectangle instead of the standard banner.
            // baseWidth and baseHeight should match the chosen size, because viewScale divides by
            // baseWidth.
            if(isIAB){
                Log.v("Admob","isIAB");
                adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
            }
            else {
                adView.setAdSize(AdSize.BANNER);
            }



            // viewScale is the target width in dp divided by the base width in dp. Example: at
            // density 3, 540 / 3 / 320 = 0.5625. This shrinks or grows the fixed-size AdSize to
            // fit the adWidth x adHeight box.
            adView.setScaleX(viewScale);
            adView.setScaleY(viewScale);

            //Set position and size
            FrameLayout.LayoutParams adParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);

            // The layout box is the scaled pixel size, while the AdView keeps its fixed AdSize and
            // is stretched to fit by setScaleX and setScaleY.
            adParams.width = adWidth;
            adParams.height = adHeight;

            // x marks the banner centre in reference units. Example: x 320 of refWidth 640 on a
            // 1080 px screen gives 540 - 540 = 0 for a 1080 px wide ad. adWidth / 2 is integer
            // division.
            container.setX(x / this.refWidth * screenWidth - adWidth / 2);
            // y is measured up from the bottom edge and marks the banner centre. Example:
            // screenHeight 1920, adHeight 168, y 48 of refHeight 960 gives 1920 - 84 - 96 = 1740.
            container.setY(this.screenHeight - adHeight/2 - y / this.refHeight * this.screenHeight);

            adView.setAdListener(new AdListener(){
                @Override
                public void onAdClosed() {
                    Log.i("AdsAdmob","onAdClosed bannerId [" + bannerId +"] unitId [" + unitId + "]");
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    Log.i("AdsAdmob","onAdFailedToLoad bannerId [" + bannerId +"] unitId [" + unitId + "]");

                    // A failed banner asks for a new ad at once, with no delay, unless the holder
                    // is paused.
                    if( paused == false  && adView != null )
                    {
                        AdRequest.Builder builder = new AdRequest.Builder();

                        adView.loadAd(builder.build());
                    }
                }

                @Override
                public void onAdLeftApplication() {
                    Log.i("AdsAdmob","onAdLeftApplication bannerId [" + bannerId +"] unitId [" + unitId + "]");
                }

                @Override
                public void onAdOpened() {
                    Log.i("AdsAdmob","onAdOpened bannerId [" + bannerId +"] unitId [" + unitId + "]");
                }

                @Override
                public void onAdLoaded() {
                    Log.i("AdsAdmob","onAdLoaded bannerId [" + bannerId +"] unitId [" + unitId + "]");
                    // Shows the container only if setVisible(true) came first; otherwise the
                    // loaded ad waits until it is shown.
                    if( visible )
                    {
                        container.setVisibility(View.VISIBLE);
                        adView.requestLayout();
                    }
                }
            });

            // The load request is sent before the container is attached to any parent; addBanner
            // attaches it afterwards.
            AdRequest.Builder builder = new AdRequest.Builder();
            adView.loadAd(builder.build());

            container.addView(adView,adParams);
        }

        public void resume()
        {
            // Clearing the flag lets failed loads retry again once the AdView is resumed.
            paused = false;
            if (adView != null) {
                adView.resume();
            }
        }

        public void pause()
        {
            // Set before pausing the AdView so that a failure arriving during the pause does not
            // start a new request.
            paused = true;
            if ( adView != null )
            {
                adView.pause();
            }
        }

        public void destroy()
        {
            adView.destroy();
        }

        public int getBannerId()
        {
            return bannerId;
        }

        public FrameLayout getContainer()
        {
             return container;
        }

        /**
         * Stores the flag before changing the view, so a later onAdLoaded follows the latest
         * choice. requestLayout makes the AdView lay out again after being invisible.
         */
        public void setVisible(boolean visibility)
        {
            visible = visibility;
            if( visible )
            {
                container.setVisibility(View.VISIBLE);
                adView.requestLayout();
            }
            else
            {
                container.setVisibility(View.INVISIBLE);
            }
        }

    }

    /**
     * Holds one interstitial unit that reloads itself after each close and retries 30 seconds
     * after a failed load. rewardOnClose decides whether the ready, reward and failed callbacks
     * are sent.
     */
    private class InterstitialHolder
    {
        private Activity activity = null;
        private String unitId;
        private InterstitialAd interstitialAd;
        private boolean rewardOnClose;
        /**
         * Cleared when show() displays the ad and set again 10 seconds after it closes, so the
         * same unit cannot be shown twice in quick succession.
         */
        private boolean canShow;


        InterstitialHolder(Activity activity, final String unitId, boolean rewardOnRequest){
            this.activity = activity;
            this.unitId = unitId;
            this.rewardOnClose = rewardOnRequest;
            // Starts true, so the first show needs only a completed load.
            canShow = true;

            interstitialAd = new InterstitialAd(this.activity);
            interstitialAd.setAdUnitId(unitId);
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    Log.i("AdsAdmobInterstitial","onAdLoaded unitId [" + unitId +"]");
                    // Ready is reported only for holders in reward mode; plain interstitials load
                    // without notifying the game.
                    if( rewardOnClose)
                    {
                        CommonFunction.onAdsInterstitialReady();
                    }
                }
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    Log.i("AdsAdmobInterstitial","onAdFailedToLoad unitId [" + unitId +"] "+errorCode);

                    // retry loading after 30 seconds
                    new CountDownTimer(30000,1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                        }

                        @Override
                        public void onFinish() {
                            interstitialAd.loadAd(new AdRequest.Builder().build());
                        }
                    }.start();
                }
                @Override
                public void onAdClosed() {
                    Log.i("AdsAdmobInterstitial","onAdClosed unitId [" + unitId +"]");
                    // Closing first starts loading the next ad, then pays the reward if this show
                    // was requested with one, then reports the close, and only then starts the
                    // grace timer.
                    interstitialAd.loadAd(new AdRequest.Builder().build());
                    if( rewardOnClose)
                    {
                        CommonFunction.onAdsInterstitialReward();
                    }
                    CommonFunction.onAdsInterstitialClosed();

                    // 10 seconds grace time for the next Ads show
                    new CountDownTimer(10000,1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                        }

                        @Override
                        public void onFinish() {
                            // The timer runs its callbacks on the thread that created it, here the
                            // listener's thread, so canShow changes there.
                            canShow = true;
                        }
                    }.start();

                }
                @Override
                public void onAdLeftApplication() {
                    Log.i("AdsAdmobInterstitial","onAdLeftApplication unitId [" + unitId +"]");
                }
                @Override
                public void onAdOpened() {
                    Log.i("AdsAdmobInterstitial","onAdOpened unitId [" + unitId +"]");
                    CommonFunction.onAdsInterstitialStarted();
                }

                @Override
                public void onAdClicked() {

                }
            });
            interstitialAd.loadAd(new AdRequest.Builder().build());
        }

        public String getUnitId(){
            return this.unitId;
        }

        public boolean isLoaded()
        {
            return interstitialAd.isLoaded();
        }

        /**
         * Called on the UI thread through showInterstitial. Each call replaces rewardOnClose, so
         * the reward choice applies to this show and to the callbacks that follow it.
         */
        public void show(boolean rewardOnRequest)
        {
            if(interstitialAd == null)
            {
                Log.d("AdsAdmobInterstitial","show Error - InterstitialAd is null.");
                return;
            }

            rewardOnClose = rewardOnRequest;

            // can only run if it is loaded and can show
            if( interstitialAd.isLoaded() && canShow)
            {
                // Cleared before show() so that a second request made before the close callback is
                // refused.
                canShow = false;
                interstitialAd.show();
            }
            else
            {
                // A refused show is reported only in reward mode, so a plain interstitial fails
                // silently.
                if( rewardOnClose)
                {
                    CommonFunction.onAdsInterstitialFailed();
                }
            }
        }

    }

    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static AdsManager2 instance = null;

    private boolean initialized = false;
    private Activity activity = null;
    /**
     * Parent layout that receives each banner's FrameLayout in addBanner.
     */
    private RelativeLayout bannerContainer = null;

    private List<BannerHolder> banners = null;

    private List<InterstitialHolder> interstitials = null;

    private RewardedVideoAd rewardedVideoAd = null;
    /**
     * Set true by onRewardedVideoAdLoaded and false on close; a failed load leaves it unchanged.
     */
    private boolean rewardedVideoLoaded = false;

    private AdsManager2()
    {
    }

    /**
     * Synchronized so two threads asking at the same time get the same instance.
     */
    public static synchronized AdsManager2 getInstance()
    {
        if(instance == null)
        {
            instance = new AdsManager2();
        }
        return instance;
    }

    /**
     * Only the first call has effect; later calls keep the first Activity and layout even if they
     * differ.
     */
    public synchronized void init(Activity activity, RelativeLayout bannerContainer, final String appId){
        if(initialized == true)
            return;

        this.activity = activity;
        this.bannerContainer = bannerContainer;

        // Holders are added on the UI thread while the public methods iterate from the caller's
        // thread; copy-on-write lists iterate over a snapshot instead of throwing
        // ConcurrentModificationException.
        banners = new CopyOnWriteArrayList<BannerHolder>();
        interstitials = new CopyOnWriteArrayList<InterstitialHolder>();

        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MobileAds.initialize(AdsManager2.this.activity, appId);
            }
        });

        // Set right away, before the posted MobileAds.initialize has run when called off the UI
        // thread.
        initialized = true;
    }

    /**
     * Each banner resumes in its own posted Runnable; the rewarded video resumes only if
     * loadRewardedVideo has created it.
     */
    public void onResume()
    {
        if(initialized == false) return;
        Log.d("AdsAdmob", "onResume");

        for ( BannerHolder b : banners )
        {
            final BannerHolder banner = b;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    banner.resume();
                }
            });
        }

        if (rewardedVideoAd != null)
        {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    rewardedVideoAd.resume(AdsManager2.this.activity);
                }
            });
        }
    }

    public void onPause()
    {
        if(initialized == false) return;
        Log.d("AdsAdmob", "onPause");

        for ( BannerHolder b : banners )
        {
            final BannerHolder banner = b;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    banner.pause();
                }
            });
        }

        if ( rewardedVideoAd != null )
        {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    rewardedVideoAd.pause(AdsManager2.this.activity);
                }
            });
        }
    }

    /**
     * Banner destroy calls are posted, but the lists are cleared right away; each Runnable holds
     * its own reference, so destroy still runs. Interstitials are only dropped from the list.
     */
    public void onDestroy()
    {
        if( initialized == false)
            return;

        for ( BannerHolder b : banners)
        {
            final BannerHolder banner = b;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    banner.destroy();
                }
            });
        }
        banners.clear();
        interstitials.clear();

        if ( rewardedVideoAd != null)
        {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    rewardedVideoAd.destroy(AdsManager2.this.activity);
                }
            });
        }
        rewardedVideoAd = null;
    }


    /**
     * The holder is built, hidden, attached and listed in one posted Runnable, so when called off
     * the UI thread, showBanner finds the id only after that Runnable has run.
     */
    public void addBanner(final int bannerId, final String unitId, final float x, final float y, final float baseWidth, final float baseHeight,
                          final float refWidth, final float refHeight, final float screenWidth, final float screenHeight, final boolean isIAB)
    {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BannerHolder box = new BannerHolder(activity, bannerId, unitId, x, y, baseWidth, baseHeight, refWidth, refHeight, screenWidth, screenHeight , isIAB);

                // Hiding here keeps the new banner invisible after it loads until showBanner is
                // called.
                box.setVisible(false);

                bannerContainer.addView(box.getContainer());

                banners.add(box);

            }
        });

    }

    /**
     * Acts on the first holder with a matching id; other holders with the same id are never
     * reached, and an unknown id does nothing.
     */
    public void showBanner(int bannerId)
    {
        if( initialized == false) return;
        for ( BannerHolder b : banners  )
        {
            if ( b.getBannerId() == bannerId)
            {
                final BannerHolder banner = b;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        banner.setVisible(true);
                    }
                });
                break;
            }
        }
    }

    /**
     * Same lookup as showBanner; hiding keeps the ad loaded, it only makes the container
     * invisible.
     */
    public void hideBanner(int bannerId)
    {
        if( initialized == false) return;

        for ( BannerHolder b : banners  )
        {
            if ( b.getBannerId() == bannerId)
            {
                final BannerHolder banner = b;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        banner.setVisible(false);
                    }
                });
                break;
            }
        }
    }

    /**
     * Each call adds a new holder, so the same unit id can be listed twice, and show and ready
     * checks stop at the first match.
     */
    public void addInterstitial(final String unitId, final boolean rewardOnRequest)
    {
        if(initialized == false) return;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                InterstitialHolder interstitial = new InterstitialHolder(activity, unitId , rewardOnRequest);
                interstitials.add(interstitial);
            }
        });
    }

    public boolean isInterstitialReady(String unitId)
    {
        if( initialized == false) return false;

        // An empty unitId means any unit: true as soon as one holder has loaded, even one still in
        // its grace time.
        if(unitId.isEmpty())
        {
            for ( InterstitialHolder i : interstitials  )
            {
                if ( i.isLoaded() == true  )
                    return true;
            }
        }
        else
        {
            for ( InterstitialHolder i : interstitials  )
            {
                Log.d("check ads","ads: "+ i.getUnitId() +"      "+unitId  +"   "+ interstitials.size());
                if ( i.getUnitId().contentEquals(unitId)  )
                {
                    // A named unit is ready once loaded and out of its grace time. A null unitId
                    // throws here.
                    if ( i.canShow && i.isLoaded())
                        return true;
                }
            }
        }

        return false;
    }

    /**
     * Shows the first holder whose unit id matches. Unlike isInterstitialReady, an empty unitId
     * here matches only a holder registered with an empty id.
     */
    public void showInterstitial(String unitId , final boolean rewardOnRequest)
    {
        if( initialized == false)
            return;

        for ( InterstitialHolder i : interstitials  )
        {
            if ( i.getUnitId().contentEquals(unitId)  )
            {
                final InterstitialHolder holder = i;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        holder.show(rewardOnRequest);
                    }
                });

                break;
            }
        }
    }

    /**
     * Each call fetches the rewarded video instance for the Activity, sets a fresh listener bound
     * to this unitId and starts a load.
     */
    public void loadRewardedVideo(final String unitId)
    {
        if( initialized == false) return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(AdsManager2.this.activity);
                rewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
                    @Override
                    public void onRewardedVideoAdLeftApplication() {
                    }
                    @Override
                    public void onRewardedVideoAdClosed() {
                        // The flag drops before the reload request, so isRewardedVideoReady
                        // reports false until the next load completes.
                        rewardedVideoLoaded = false;
                        rewardedVideoAd.loadAd(unitId, new AdRequest.Builder().build());
                        Log.i("AdsAdmob", "onRewardedVideoAdClosed reloading. " + unitId);
                        CommonFunction.onAdsVideoClosed();
                    }

                    @Override
                    public void onRewarded(RewardItem reward) {
                        CommonFunction.onAdsVideoReward();
                    }

                    @Override
                    public void onRewardedVideoAdFailedToLoad(
                            int errorCode) {
                        // A failed load is only logged; nothing retries, and the game learns of it
                        // only when a show fails.
                        Log.i("AdsAdmob", "onRewardedVideoAdFailedToLoad errorCode[" + errorCode + "]");
                    }

                    @Override
                    public void onRewardedVideoAdLoaded() {
                        Log.i("AdsAdmob", "onRewardedVideoAdLoaded " + unitId);
                        rewardedVideoLoaded = true;
                        CommonFunction.onAdsVideoReady();
                    }

                    @Override
                    public void onRewardedVideoAdOpened() {
                    }

                    @Override
                    public void onRewardedVideoStarted() {
                        Log.i("AdsAdmob", "onRewardedVideoStarted " + unitId);
                        CommonFunction.onAdsVideoStarted();
                    }

                    @Override
                    public void onRewardedVideoCompleted() {
                    }
                });

                AdRequest.Builder builder = new AdRequest.Builder();
                rewardedVideoAd.loadAd(unitId, builder.build());

                Log.i("AdsAdmob", "Start loading video. " + unitId);
            }
        });
    }

    /**
     * Reads the flag the listener keeps and does not ask the SDK, so the answer follows the last
     * loaded or closed callback.
     */
    public boolean isRewardedVideoReady()
    {
        if( initialized == false) return false;
        return rewardedVideoLoaded;
    }

    /**
     * isLoaded is checked on the UI thread when the Runnable runs, so a video that stopped being
     * ready after isRewardedVideoReady leads to onAdsVideoFailed.
     */
    public void showRewardedVideo()
    {
        if( initialized == false) return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(rewardedVideoAd.isLoaded() ) {
                    rewardedVideoAd.show();
                }
                else {
                    CommonFunction.onAdsVideoFailed();
                }
            }
        });
    }
}
