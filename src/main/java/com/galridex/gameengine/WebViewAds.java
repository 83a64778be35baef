/*
 * A WebView that shows an HTML ad page from a fixed ad server, held in a full-screen FrameLayout
 * laid over the activity's content. init turns on JavaScript and the layout settings, loads the
 * page, wraps itself in the frame through the overridden addView, and starts hidden. A page-start
 * hook hands any URL outside the ad server's path to an external app, and a page-finish hook
 * injects zoom and touch-blocking scripts. setSize, then setPosition, size and place the view in a
 * 640-wide phone or 960-tall tablet reference space and set the widths the zoom script uses. The
 * last constructed instance is returned by getInstance.
 */
package com.galridex.gameengine;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

@SuppressLint("SetJavaScriptEnabled")
public class WebViewAds extends WebView {
    /**
     * Each constructor call replaces it.
     */
    private static WebViewAds _instance = null;
    /**
     * Filled by init. setPosition reads it, so init must run first.
     */
    private static DisplayMetrics m_displaymetrics = new DisplayMetrics();
	private Activity myMainActivity;
	private boolean myDebugMode ;
	/**
	 * Set at the end of init. show waits on it.
	 */
	private boolean myLoadedFlag = false;
	/**
	 * Ensures addView wraps the view in a frame only once.
	 */
	private boolean myIsAddedView = false;
	private String myUrl;
	private int myHeight;
	private int myWidth;
	private int myGravity;
	/**
	 * Both stay WRAP_CONTENT. setGravity and addView size the view inside the frame with them.
	 */
	private static int myflParamsWidth,myflParamsHeight;
	private FrameLayout myIconLayout;
	
	

    public WebViewAds( Context context ) {
        super( context );
        _instance = this;
    }
	

	public static WebViewAds getInstance() {
        return _instance;
    }
	
	boolean isTablet = false;
	/**
	 * Both are set by setPosition and are 0 until then. onPageFinished puts them into the zoom
	 * script.
	 */
	float webViewWidthInCC;
	float webViewWidthInGL;

	/**
	 * gravity is a Gravity constant used to place the frame and the view. debug shows a red
	 * background instead of a transparent one.
	 */
	public void init (Activity mainActivity,int gravity, boolean debug) {
		myMainActivity = mainActivity;
		myDebugMode = debug;
		myMainActivity.getWindowManager().getDefaultDisplay().getMetrics(m_displaymetrics);
		myflParamsWidth = LayoutParams.WRAP_CONTENT;
		myflParamsHeight = LayoutParams.WRAP_CONTENT;
		myGravity = gravity;
		
        getSettings().setJavaScriptEnabled ( true );
        setWebChromeClient ( new WebChromeClient() );
        
      
        isTablet = (myMainActivity.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >=
                Configuration.SCREENLAYOUT_SIZE_LARGE;
        String url = "https://ads.example/ad/ios/earthdefender/ad_android.php";
            
        loadUrl ( url );
        // This runs after myMainActivity and myGravity are assigned, because the overridden
        // addView uses both to build and attach the frame.
        addView (this);
        if (myDebugMode) {
        	this.setBackgroundColor(Color.RED);
        } else {
            this.setBackgroundColor(Color.TRANSPARENT);            
        }
        // The view stays hidden until show is called.
        setVisibility(View.INVISIBLE);
        myLoadedFlag = true ;

        getSettings().setLoadWithOverviewMode(true);
        getSettings().setUseWideViewPort(true);
        getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
         
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            this.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
        }
        


          this.setWebViewClient(new WebViewClient() {

              // Each link is loaded in this view, so onPageStarted still sees it.
              @Override
              public boolean shouldOverrideUrlLoading(WebView view, String url) { 
              System.out.println("hihihihihihhihihi Start2 " + url);
              view.loadUrl(url);
                  return false;
              }

              @Override
              public void onPageStarted(WebView view, final String url, Bitmap favicon ) {
                  // pages outside the ad server are opened in an external browser
                  if (!( url.contains( "https://ads.example/ad/" ) ) ) {
                      view.stopLoading(); 
                      Log.i("WebiviewAds", "WebViewAds onPageStarted Override loading");
                      myMainActivity.runOnUiThread(new Runnable() {
                          public void run() {
                              Intent i = new Intent(Intent.ACTION_VIEW);
                              i.setData(Uri.parse(url));
                              try {
                                  myMainActivity.startActivity(i);
                              } catch (ActivityNotFoundException e) {
                                  e.printStackTrace();
                              }
                          }
                      });                       

                  }
                  System.out.println("hihihihihihhihihi Start Every " + url);
              }

              @Override
              public void onReceivedHttpAuthRequest(WebView view,
                              HttpAuthHandler handler, String host, String realm) {
                  System.out.println("hihihihihhihihihii Error 1: " + handler.obtainMessage().toString());

              }

              @Override
              public void onReceivedError(WebView view, int errorCode,
                              String description, String failingUrl) {
                  System.out.println("hihihihihhihihihii Error " + description);
              }

              @Override
              public void onReceivedSslError(WebView view,
                              SslErrorHandler handler, SslError error) {
                  System.out.println("hihihihihhihihihii Error 2: " + error.toString());

              }
              @Override
              public void onPageFinished(WebView view, String url) {
                  // Phone example: myWidth 320 and adsWidth 540 with devicePixelRatio 3 give a
                  // zoom of 540 / (320 * 1.5) = 1.125. Tablets divide the ratio by 8 instead of 2.
                  if(isTablet) {
                      
                      loadUrl("javascript:(function() { document.body.style.zoom = ("+ webViewWidthInGL + " / (" + webViewWidthInCC + " * (window.devicePixelRatio / 8))); })()");
                      // Cancels touchmove on the body through the page's $ function, so the ad
                      // does not scroll.
                      loadUrl("javascript:(function() { $('body').bind('touchmove', function(e) { e.preventDefault() }) })()");                    
                  } else {
                      loadUrl("javascript:(function() { document.body.style.zoom = ("+ webViewWidthInGL + " / (" + webViewWidthInCC + " * (window.devicePixelRatio / 2))); })()");
                      loadUrl("javascript:(function() { $('body').bind('touchmove', function(e) { e.preventDefault() }) })()");
                      System.out.println("hihihihihihhihihi" + webViewWidthInGL    + ", " + webViewWidthInCC + ", " + url );
                  }

                  
              }
          });
	}
	

	
	@Override
	public void addView (View v) {

        // This overrides WebView's own addView, so it does nothing once the view has a parent or
        // the frame exists. The outer frame fills the content area and the inner params centre the
        // view horizontally.
        if ((v.getParent() == null)&&(!myIsAddedView)) {
        	myIconLayout = new FrameLayout(myMainActivity);
            FrameLayout.LayoutParams fParams = new FrameLayout.LayoutParams(
                    LayoutParams.FILL_PARENT, // width
                    LayoutParams.FILL_PARENT); // height
            fParams.gravity = myGravity;
            myIconLayout.setLayoutParams(fParams);
            FrameLayout.LayoutParams tParams = new FrameLayout.LayoutParams(myflParamsWidth, myflParamsHeight);
            tParams.gravity = myGravity | Gravity.CENTER_HORIZONTAL;
            myIconLayout.addView(v, tParams);
            
            myMainActivity.addContentView(myIconLayout, new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
            myIsAddedView = true;
        }
        
        
   
	}

	public void setGravity (int g) {
		myGravity = g;
		this.setGravity();
	}

	/**
	 * Rebuilds both layout params from myGravity and needs init to have created myIconLayout. The
	 * WRAP_CONTENT params replace any size and margins setPosition set.
	 */
	public void setGravity () {

		myMainActivity.runOnUiThread(new Runnable() {
			public void run() {

		        FrameLayout.LayoutParams fParams = new FrameLayout.LayoutParams(
		                LayoutParams.FILL_PARENT, // width
		                LayoutParams.FILL_PARENT); // height
		        fParams.gravity = myGravity | Gravity.CENTER_HORIZONTAL;
		        myIconLayout.setLayoutParams(fParams);
		        FrameLayout.LayoutParams tParams = new FrameLayout.LayoutParams(myflParamsWidth, myflParamsHeight);
		        tParams.gravity = myGravity | Gravity.CENTER_HORIZONTAL;
		        // A view can have only one parent, so it must be removed before the frame's
		        // addView attaches it again.
		        myIconLayout.removeView(WebViewAds.this);
		        myIconLayout.addView(WebViewAds.this, tParams);
		        
	            myIconLayout.requestLayout();
			}
		});
	}
	public void show () {
		myMainActivity.runOnUiThread( new Runnable() {
			
			public void run() {
				try {
					// init sets myLoadedFlag, so after init this loop is skipped.
					while (!myLoadedFlag) {
						wait (50);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// The layout is requested before the view becomes visible. A view that is already
				// visible is left unchanged.
				if (WebViewAds.this.getVisibility() == View.INVISIBLE) {

		            myIconLayout.requestLayout();
					WebViewAds.this.setVisibility(View.VISIBLE);
				}
			}
		});		
	}

	public void hide() {
		myMainActivity.runOnUiThread( new Runnable() {
			
			public void run() {

				if (WebViewAds.this.getVisibility() == View.VISIBLE) {
					WebViewAds.this.setVisibility(View.INVISIBLE);
				}
			}
		});	
		
	}
	
	/**
	 * xPos and yPos give the ad's centre in reference units, measured from the left and bottom
	 * edges. The tablet check is read fresh on each call.
	 */
	public void setPosition( final float xPos, final float yPos ) {
		myMainActivity.runOnUiThread(new Runnable() {

			public void run() {
			  boolean isTablet = (myMainActivity.getResources().getConfiguration().screenLayout
			            & Configuration.SCREENLAYOUT_SIZE_MASK) >=
			            Configuration.SCREENLAYOUT_SIZE_LARGE;

		        if (!isTablet) {
                    // Both bases are 320, so the ratio is 1 and the rescaling and setScale calls
                    // below leave sizes unchanged.
                    float adsScaleBase = 320;
                    float webviewScaleBase = 320;

		            float adsWidth = myWidth * m_displaymetrics.widthPixels / 640;
		            float adsHeight = myHeight * m_displaymetrics.widthPixels / 640; 


                    adsWidth = adsWidth * adsScaleBase / webviewScaleBase;
                    adsHeight = adsHeight * adsScaleBase / webviewScaleBase;

		            // Phone example: setSize(160, 50) on a 1080 px wide screen gives adsWidth 540
		            // and adsHeight 168.75, so the box is 481x150 px. With xPos 320 and yPos 100
		            // the margins are 299 left and 93 bottom.
		            FrameLayout.LayoutParams lParams = new FrameLayout.LayoutParams((int)(adsWidth * 0.892F )
		            		,(int)(adsHeight * 0.892F ));
		            lParams.bottomMargin = (int) (yPos * m_displaymetrics.widthPixels / 640 - (adsHeight * 0.892F / 2));
		            lParams.leftMargin = (int) (xPos * m_displaymetrics.widthPixels / 640 - (adsWidth * 0.892F / 2));
		            lParams.gravity = Gravity.LEFT | Gravity.BOTTOM;
		            setLayoutParams(lParams);
		            
		            setScaleX(webviewScaleBase / adsScaleBase);
		            setScaleY(webviewScaleBase / adsScaleBase);


		            // These widths only affect the zoom once a later page load finishes.
		            webViewWidthInCC = myWidth; 
		            webViewWidthInGL = adsWidth;

		        } else {
		            // Tablets scale by height with no 0.892 factor. For example, myWidth 320 on a
		            // screen 1536 px tall gives adsWidth 512.
		            float adsWidth = myWidth * m_displaymetrics.heightPixels / 960;
		            float adsHeight = myHeight * m_displaymetrics.heightPixels / 960; 

		            FrameLayout.LayoutParams lParams = new FrameLayout.LayoutParams((int)(adsWidth )
		            		,(int)(adsHeight ));
		            lParams.bottomMargin = (int) (yPos * m_displaymetrics.heightPixels / 960 - (adsHeight / 2));
		            lParams.leftMargin = (int) (xPos * m_displaymetrics.heightPixels / 960 - (adsWidth / 2));
		            lParams.gravity = Gravity.LEFT | Gravity.BOTTOM;
		            setLayoutParams(lParams);
                    
		            webViewWidthInCC = myWidth; 
		            webViewWidthInGL = adsWidth;

		            setScrollContainer(false);
		        }
			}
		});
	}

    /**
     * The URL still passes the onPageStarted host check.
     */
    public void setUrl(String url) {
		myUrl = url;
        myMainActivity.runOnUiThread( new Runnable() {
			
			public void run() {
			    System.out.println("hihihihihihhihihi Start " + myUrl);            			
	        loadUrl(myUrl);
		
			}
		});
	}
	
	/**
	 * Truncates, then doubles, so setSize(160.7, 50) stores 320 x 100. Must come before
	 * setPosition, which reads these values.
	 */
	public void setSize (float width, float height) {
		myWidth = ((int)width) * 2;
		myHeight = ((int)height) * 2;

	}
}
