/*
 * Shows Google Mobile Ads PublisherAdView banners stretched to the device width and placed at the
 * bottom of the screen, keyed by ad unit id. The singleton manager needs init with the activity
 * and a host RelativeLayout. addBanner then builds a PublisherBanner, which wraps the ad view in a
 * LinearLayout, starts loading, and computes a scale from the device width over 320 dp.
 * setBannerPosition applies that scale to the ad view, and showBanner, hideBanner and hideAll
 * toggle its visibility on the UI thread. Lookups compare unit ids and act only on the first
 * match.
 */
package com.galridex.gameengine;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ad_stir.common.Dip;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PublisherBannerManager {
    class PublisherBanner {

        Activity activity;
        private LinearLayout layout;
        PublisherAdView adView;
        
        private String unitId;
        private float posX, posY;
        private float baseWidth, baseHeight;
        private float offsetX, offsetY;
        private float offsetWidth, offsetHeight;

        float bannerWidthPx;
        float bannerHeightPx;
        float scale;
        
        /**
         * Returns the real display height minus the usable height, or zero when the real height is
         * not larger. For example, 2340 − 2214 = 126.
         */
        public int getNavigationBarHeight() {
        	DisplayMetrics metrics = new DisplayMetrics();
        	activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        	int usableHeight = metrics.heightPixels;
        	activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        	int realHeight = metrics.heightPixels;
        	
        	if(realHeight > usableHeight)
        		return realHeight - usableHeight;
        	else
        		return 0;
		}      
        
        
        PublisherBanner(Activity activity, String unitId) {
            this.unitId = unitId;
            this.activity = activity;
            this.layout = new LinearLayout(this.activity);
            

            AdSize adSize = AdSize.SMART_BANNER;
            if (this.baseWidth == 320 && this.baseHeight == 50)
            	 adSize = AdSize.SMART_BANNER;
            
            if (this.baseWidth == 320 && this.baseHeight == 100)
           	 adSize = AdSize.LARGE_BANNER;
            
            if (this.baseWidth == 300 && this.baseHeight == 250)
            	adSize = AdSize.MEDIUM_RECTANGLE;

            // アダプタを作成する
            this.adView = new PublisherAdView(activity);
            this.adView.setAdSizes(AdSize.BANNER);
            this.adView.setAdUnitId(unitId);
            
            PublisherAdRequest.Builder builder = new PublisherAdRequest.Builder();
            builder.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");
            adView.loadAd(builder.build());

            this.layout.addView(this.adView);
            this.layout.setBackgroundColor(Color.TRANSPARENT);

            Display disp = ((WindowManager)activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            DisplayMetrics metrics = new DisplayMetrics();
            disp.getMetrics(metrics);

            float density = activity.getApplicationContext().getResources().getDisplayMetrics().density; // デバイスピクセル密度

            int deviceWidth = metrics.widthPixels;
            int deviceHeight = metrics.heightPixels;

            // The reference banner is 320×50 dp, converted to pixels for the current density.
            this.bannerWidthPx = Dip.dipToPx(activity, 320);
            this.bannerHeightPx = Dip.dipToPx(activity, 50);
            
            Log.d("hihi", "hihi Y " +bannerHeightPx);

            // Device width over the banner's pixel width: 1080 / (320 × 3 = 960) = 1.125.
            this.scale = deviceWidth/bannerWidthPx;

            // 50 × 1.125 = 56.25 is truncated to 56 dp, which becomes 168 px at density 3 after
            // Dip.dipToPx.
            int scaledDipHeight = (int)(50f * this.scale);
            int scaledHeight = Dip.dipToPx(activity, scaledDipHeight);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
            		LinearLayout.LayoutParams.MATCH_PARENT, scaledHeight);
            this.layout.setLayoutParams(params);

            // For the bottom placement that follows: with deviceHeight 2214, scaledHeight 168 and
            // a navigation bar of 126, the layout's Y is 2214 − 168 + 126 = 2172.
            Log.d("hihi", "hihi Y " + scaledHeight+"  "+scaledDipHeight);

            // 画面下端（ナビゲーションバー分を含む）に配置する
            this.layout.setY(deviceHeight-scaledHeight+getNavigationBarHeight());

        		
            // Every callback only logs; a failed load is not retried here.
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    // Code to be executed when an ad finishes loading.
                    Log.d("hihi", "Ad loaded.");
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    // Code to be executed when an ad request fails.
                    Log.d("hihi", String.format("Ad failed to load with error code %d.", errorCode));
                }

                @Override
                public void onAdOpened() {
                    Log.d("hihi", "Ad opened.");
                }

                @Override
                public void onAdClosed() {
                    Log.d("hihi", "Ad closed.");
                }

                @Override
                public void onAdLeftApplication() {
                    Log.d("hihi", "Ad left application.");
                }
                
            });
        }

        /**
         * Scales adView around its centre by this.scale, then shifts it by half the growth so its
         * left and top edges line up with the layout. For scale 1.125, X is 320 × 1.125 / 2 − 160
         * = 20 dp and Y is 50 × 1.125 / 2 − 25 = 3.125, truncated to 3 dp.
         */
        public void setPosition(float posX, float posY, float baseWidth, float baseHeight,
                float offsetX, float offsetY, float offsetWidth, float offsetHeight) {
        	this.posX = posX;
            this.posY = posY;
            this.baseWidth = baseWidth;
            this.baseHeight = baseHeight;
            this.offsetX = offsetX;
            this.offsetY = offsetY;
            this.offsetWidth = offsetWidth;
            this.offsetHeight = offsetHeight;

            adView.setScaleX(this.scale);
            adView.setScaleY(this.scale);
        	
        	adView.setX(Dip.dipToPx(activity, (int) (320*this.scale/2f-160f)));
        	adView.setY(Dip.dipToPx(activity, (int) (50*this.scale/2f-25f)));
        	this.layout.setBackgroundColor(Color.TRANSPARENT);

        }

        public String getUnitId() {
            return this.unitId;
        }

        public LinearLayout getLayout() {
            return this.layout;
        }

        /**
         * Toggles only the ad view. The transparent LinearLayout stays in the container either
         * way.
         */
        public void setVisible(boolean visible) {

            if (visible) {
                this.adView.setVisibility(PublisherAdView.VISIBLE);
            } else {
                this.adView.setVisibility(PublisherAdView.INVISIBLE);
            }
        }
    };

    /**
     * Created lazily in getInstance, which is synchronized on the class.
     */
    private static PublisherBannerManager instance = null;

    public synchronized static PublisherBannerManager getInstance() {
        if (instance == null) {
            instance = new PublisherBannerManager();
        }
        return instance;
    }

    private boolean started = false;
    private Activity activity;
    private RelativeLayout container;
    private static List<PublisherBanner> banners;

    private PublisherBannerManager() {
    }

    /**
     * Only the first call takes effect; later calls return at once.
     */
    public synchronized void init(Activity activity, RelativeLayout container) {
        if (this.started) {
            return;
        }
        this.activity = activity;
        this.container = container;
        this.banners = new CopyOnWriteArrayList<PublisherBanner>();
        this.started = true;
    }


    /**
     * Builds and attaches the banner directly on the calling thread, unlike show and hide, which
     * post to the UI thread. A repeated unit id adds a second banner, but lookups reach only the
     * first one.
     */
    public void addBanner(final String unitId) {
        PublisherBanner banner = new PublisherBanner(activity, unitId);
        banner.setVisible(false);
        container.addView(banner.getLayout());
        banners.add(banner);
        Log.d("hihi", "hihi create ed");
    }

    /**
     * Runs on the calling thread; if no banner has the unit id, nothing changes.
     */
    public void setBannerPosition(final String unitId, final float posX, final float posY,
            final float baseWidth, final float baseHeight,
            final float offsetX, final float offsetY,
            final float offsetWidth, final float offsetHeight) {
    	Log.d("hihi", "hihi set Pos ");

        for (PublisherBanner banner : banners) {
            // compareTo returns 0 only for equal strings; a null unitId makes compareTo throw.
            if (banner.getUnitId().compareTo(unitId) == 0) {
                banner.setPosition(posX, posY, baseWidth, baseHeight, offsetX, offsetY, offsetWidth, offsetHeight);
                break;
            }
        }
        Log.d("hihi", "hihi set Pos ed");
    }

    public void showBanner(final String unitId) {
        for (final PublisherBanner banner : banners) {
            if (banner.getUnitId().compareTo(unitId) == 0) {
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

    public void hideBanner(final String unitId) {
        for (final PublisherBanner banner : banners) {
            if (banner.getUnitId().compareTo(unitId) == 0) {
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
     * Posts one Runnable per banner, hiding every ad view.
     */
    public void hideAll() {
        for (final PublisherBanner banner : banners) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    banner.setVisible(false);
                }
            });
        }
    }
}
