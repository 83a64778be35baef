/*
 * Places one 300x250 Adstir MRAID ad view in a full-screen horizontal LinearLayout laid over the
 * activity's content, anchored to the top or bottom. initAdstir builds the view on the UI thread
 * only while myInitflag is clear, and creates the shared layout through setupView the first time.
 * removeAdstirAds empties the layout and clears the flag so a later initAdstir builds again, and
 * showAds switches visibility. initAdstir must run first, since the other methods use the activity
 * it stores. Margins are scaled from a 640-wide phone or 960-tall tablet reference.
 */
package com.galridex.gameengine;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Configuration;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;

import com.ad_stir.webview.AdstirMraidView;

@SuppressLint("NewApi")
public class AdstirWideBanner {
    AdstirMraidView myAdstirView;

    // adstirへの必要設定
    private static Activity myActivity;
    /**
     * Static, so every instance shares it. setupView creates it and removeAdstirAds empties it.
     */
    public static LinearLayout myLayout;
    /**
     * Set once the ad view is added. removeAdstirAds clears it so the next initAdstir builds a new
     * view.
     */
    private boolean myInitflag = false;
    private boolean mySetupView= false;

    /**
     * A gravity of 0 anchors to the top and turns offsetY into a top margin. Any other value
     * anchors to the bottom and uses a bottom margin.
     */
    public void initAdstir(final String adstirID, final String adstirNo, final Activity act, final int gravity, final int offsetY){
        // adstirの必要設定
        myActivity = act;

        myActivity.runOnUiThread(new Runnable() {

            @SuppressLint("NewApi")
            @Override
            public void run() {
                if (myInitflag == false) {
                    // mySetupView lets this run once per instance, so later calls reuse the layout
                    // and its first gravity.
                    setupView(gravity);

                    //adstirの初期設定
                    int myNum = 0;
                    // A non-numeric adstirNo is logged and the ad is requested with number 0.
                    try {
                        myNum = Integer.parseInt(adstirNo);
                    } catch (NumberFormatException nfe) {
                        System.out.println("Could not parse " + nfe);
                    }
                    DisplayMetrics dm = new DisplayMetrics();
                    act.getWindowManager().getDefaultDisplay().getMetrics(dm);
                    float screenHeight = dm.heightPixels;
                    float screenWidth = dm.widthPixels;
                    float dpi = myActivity.getApplicationContext()
                            .getResources().getDisplayMetrics().density;

                    myAdstirView = new AdstirMraidView(myActivity, adstirID,
                            myNum, AdstirMraidView.AdSize.Size300x250, 30);
                    myAdstirView.setVisibility(View.VISIBLE);
                    // 座標・透過処理
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);

                    float defaultBannerHeight = (250 * dpi);
                    float defaultBannerWidth = (300 * dpi);
                    float useScale;
                    // Phone example: a screen 1080 px wide gives useScale 1.6875, so offsetY 40
                    // becomes a 67 px margin.
                    if (isTablet()) {
                        useScale = screenHeight / 960;
                    } else {
                        useScale = screenWidth / 640;
                    }
                    Log.v("adstir","phone version:" + Build.VERSION.SDK_INT);
                    if (isTablet() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        // Example: a tablet 1920 px tall with density 2 gives targetHeight 1000
                        // and defaultBannerHeight 500, so newScale is 2 and the params are
                        // 1200x1000 px.
                        float targetHeight = 500 * screenHeight / 960;
                        // scale so that the banner height matches 500 units of a 960-unit screen height
                        float newScale = targetHeight / defaultBannerHeight;

                        params.width = (int) (300 * dpi * newScale);
                        params.height = (int) (250 * dpi * newScale);
                        // The view is scaled about its own pivot, so setX and setY shift it to
                        // line up inside the enlarged layout box.
                        myAdstirView.setScaleX(newScale);
                        myAdstirView.setScaleY(newScale);
                        float offsetX = (params.width - 300 * dpi) / 2;
                        float offsetY = (params.height - 250 * dpi) / 2;
                        myAdstirView.setX(offsetX * newScale);
                        myAdstirView.setY(offsetY * newScale);
                    }
                    if (gravity == 0) {
                        params.topMargin = (int) (offsetY * useScale);
                    } else {
                        params.bottomMargin = (int) (offsetY * useScale);
                    }
                    myLayout.addView(myAdstirView, params);


                    myInitflag = true;
                }
            }
        });

    }

    private void setupView(int gravity) {
        if (mySetupView == false) {
            mySetupView = true;
            myLayout = new LinearLayout(myActivity.getApplicationContext());
            myLayout.setOrientation(LinearLayout.HORIZONTAL);
            if (gravity == 0) {
                myLayout.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
            }else {
                myLayout.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
            }
            // FILL_PARENT makes the layout cover the content area, so its gravity places the
            // banner at the top or bottom.
            myActivity.addContentView(myLayout,new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        }
    }

    public void removeAdstirAds (){
        myActivity.runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
                // Nothing happens if initAdstir's UI task has not yet created the view.
                if (myAdstirView != null) {
                    myAdstirView.removeAllViews();
                    // The ad view is detached but its field stays set, so showAds still acts on
                    // it.
                    myLayout.removeAllViews();

                    myInitflag = false;
                }
            }
        });
    }

    public void showAds(final boolean flag){
        myActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (myAdstirView != null) {
                    // On large and xlarge screens the ad is always hidden, whatever flag is
                    // passed.
                    if (flag == false || isTablet()){
                        myAdstirView.setVisibility(View.INVISIBLE);
                    }
                    else {
                        myAdstirView.setVisibility(View.VISIBLE);
                        myAdstirView.requestLayout();

                    }
                }
            }
        });
    }

    /**
     * Large and xlarge screens count as tablets.
     */
    private static boolean isTablet(){
        return (myActivity.getApplicationContext()
                .getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >=
                Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

        
}
