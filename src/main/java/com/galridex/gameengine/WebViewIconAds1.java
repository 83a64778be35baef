/*
 * Places a web-page ad strip over the host activity's content by wrapping this WebView in a
 * full-screen FrameLayout. init must be called before anything else: it stores the activity and
 * display metrics, loads the default page, attaches and hides the view, and installs a handler
 * that sends most links to other apps. show, hide, setGravity, setPosition and setUrl each post UI
 * work to the activity's UI thread. The static size fields set by setSize or setNumOfIcon are
 * shared across instances and drive setPosition.
 */
package com.galridex.gameengine;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

@SuppressLint("SetJavaScriptEnabled")
public class WebViewIconAds1 extends WebView {
	private String myUrl;
	private FrameLayout myIconLayout;
	private Activity myMainActivity;
	private boolean myLoadedFlag;
	private int myGravity;
	private int myIconWidth;
	private int myIconHeight;
	private boolean myIsAddedView;
	/**
	 * Static and shared by every instance; stays zero until setSize is called.
	 */
	private static int myWidth;
	private static int myHeight;
	private static int myflParamsWidth;
	private static int myflParamsHeight;
	/**
	 * Filled by init and used by all later position and size maths.
	 */
	private static DisplayMetrics  m_displaymetrics = new DisplayMetrics();
	/**
	 * Set by each constructor, so getInstance returns the newest instance, or null before any.
	 */
	private static WebViewIconAds1 _instance = null;
	public static WebViewIconAds1 getInstance(){
		return _instance;
	}
	public WebViewIconAds1(Context context) {
		super(context);
		myLoadedFlag = false;
		myIsAddedView = false;
		_instance = this;
	}
	public void init(Activity mainActivity, int gravity) {
		myMainActivity = mainActivity;
		myMainActivity.getWindowManager().getDefaultDisplay().getMetrics(m_displaymetrics);
		myflParamsWidth = LayoutParams.WRAP_CONTENT;
		// Converts 110 units of a 1136 px high reference to this screen: 1136 px gives 110, 2272
		// px gives 220.
		myflParamsHeight = (int)(110 * m_displaymetrics.heightPixels / 1136.0f);
		setVerticalScrollBarEnabled(false);
	    setHorizontalScrollBarEnabled(false);
		myIconWidth = 125;
		myIconHeight = 130;
		// Must be assigned before addView(this), which reads it along with myMainActivity and
		// myflParamsHeight.
		myGravity = gravity;
		getSettings().setJavaScriptEnabled(true);
		
		String url = "https://ads.example/ad/ios/blockland/ad_android.php";
		loadUrl(url);
		addView(this);
		setBackgroundColor(Color.TRANSPARENT);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		// Hidden until show runs.
		setVisibility(View.INVISIBLE);
		myLoadedFlag = true;
				
		setWebViewClient(new WebViewClient() {
			 public boolean shouldOverrideUrlLoading(final WebView view, final String urlNewString) {
				 Log.v("webviewicon test","Webviewicon loading= "+urlNewString);
			    
				 // Links outside the ad pages are opened in an external viewer
				 if(urlNewString.contains("https://ads.example/ad/android/house_top/?pn=") || urlNewString.contains("https://ads.example/ad/ios/blockland/ad1_android.php")){
					 // The WebView loads these URLs itself.
					 return false;
				 }
			    myMainActivity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						    Intent i = new Intent(Intent.ACTION_VIEW);
							i.setData(Uri.parse(urlNewString));
							i.addCategory(Intent.CATEGORY_BROWSABLE);
							i.setComponent(null);
							try {
								// An unhandled link only prints the exception.
								myMainActivity.startActivity(i);
							} catch (ActivityNotFoundException e) {
								e.printStackTrace();
							}
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
								setLayerType(View.LAYER_TYPE_SOFTWARE, null);
							}
					}
				});
			    
			    // Tells the WebView not to navigate, as the activity received the link.
			    return true;
			 }   
		});
	}
	@Override
    public void addView(View v) {
		// Builds the container once; later calls, including any meant to add a child, do nothing.
		if(v.getParent()==null && !myIsAddedView){
			myIconLayout = new FrameLayout(myMainActivity);
			FrameLayout.LayoutParams fParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			fParams.gravity = myGravity;
			myIconLayout.setLayoutParams(fParams);
			
			FrameLayout.LayoutParams tParams = new FrameLayout.LayoutParams(myflParamsWidth,
					myflParamsHeight);
			
			// Vertical placement follows myGravity; horizontally the strip is always centred.
			tParams.gravity = myGravity | Gravity.CENTER_HORIZONTAL;
			myIconLayout.addView(v, tParams);
			
			myMainActivity.addContentView(myIconLayout, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			myIsAddedView = true;
		}
	}
    public void setGravity(int g){
    	myGravity = g;
    	setGravity();
    }

    /**
     * Needs myIconLayout from init; re-adding the view is what applies the new layout params.
     */
    public void setGravity() {
    	myMainActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				FrameLayout.LayoutParams fParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				fParams.gravity = myGravity;
				myIconLayout.setLayoutParams(fParams);
				
				FrameLayout.LayoutParams tParams = new FrameLayout.LayoutParams(myflParamsWidth,
						myflParamsHeight);
				tParams.gravity = myGravity | Gravity.CENTER_HORIZONTAL;
				myIconLayout.removeView(WebViewIconAds1.this);
				myIconLayout.addView(WebViewIconAds1.this, tParams);
				myIconLayout.requestLayout();
			}
		});
	}
	public void show() {
		myMainActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				try{
					while(!myLoadedFlag)
						wait(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// A GONE view is not changed; only INVISIBLE turns VISIBLE.
				if(getVisibility() == View.INVISIBLE){
					myIconLayout.requestLayout();
					setVisibility(View.VISIBLE);
				}
			}
		});
		
	}
	public void hide() {
		myMainActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// Only a VISIBLE view becomes INVISIBLE.
				if(getVisibility() == View.VISIBLE)
					setVisibility(View.INVISIBLE);
			}
		});
	}
	public void setPosition(float xPos, float yPos) {
		myMainActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// Large or xlarge screens count as tablets.
				boolean isTablet = ( myMainActivity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK )
				        >= Configuration.SCREENLAYOUT_SIZE_LARGE;
				
				if(!isTablet){
					// Values are in a 640 px wide reference: myWidth 375 on a 1280 px wide screen
					// gives 750, and xPos 320 gives leftMargin 640 − 375 = 265.
					float adsWidth = (myWidth * m_displaymetrics.widthPixels / 640);
					float adsHeight = (myHeight * m_displaymetrics.widthPixels / 640);
					FrameLayout.LayoutParams lParams = new FrameLayout.LayoutParams((int)adsWidth,
							(int)adsHeight);
					// With bottom-left gravity these margins centre the view on (xPos, yPos).
					lParams.bottomMargin = (int) (yPos * m_displaymetrics.widthPixels / 640.0f - adsHeight / 2.0f);
					lParams.leftMargin = (int) (xPos * m_displaymetrics.widthPixels / 640.0f - adsWidth / 2.0f);
					lParams.gravity = Gravity.LEFT | Gravity.BOTTOM;
					
					setLayoutParams(lParams);
				}
				else{
					setBackgroundColor(Color.TRANSPARENT);
					// Tablets scale against a 960 px high reference.
					float adsWidth = (myWidth * m_displaymetrics.heightPixels / 960);
					float adsHeight = (myHeight * m_displaymetrics.heightPixels / 960);
					float dpi=myMainActivity.getApplicationContext().getResources().getDisplayMetrics().density;
					float iconHeight = adsHeight * dpi;
					float iconAllowHeight = (float)(adsHeight * 1.8 * m_displaymetrics.heightPixels / 960.0);
					// Reduces to 1.8 × heightPixels / (960 × density), independent of the ad size:
					// 1920 px high at density 2 gives 1.8.
					float scaleFactor = iconAllowHeight / iconHeight;
					FrameLayout.LayoutParams lParams = new FrameLayout.LayoutParams((int)adsWidth,
							(int)adsHeight);
					lParams.bottomMargin = (int) (yPos * m_displaymetrics.heightPixels / 960.0f - adsHeight * scaleFactor / 2.0f);
					// The extra term offsets the growth from centre-pivot scaling, so the scaled
					// left edge lands at the converted xPos minus adsWidth / 2.
					lParams.leftMargin = (int) (xPos * m_displaymetrics.heightPixels / 960.0f - adsWidth / 2.0f + (scaleFactor-1.0f) * adsWidth / 2.0f );
					lParams.gravity = Gravity.LEFT | Gravity.BOTTOM;
					setLayoutParams(lParams);
					setScaleX(scaleFactor);
					setScaleY(scaleFactor);
					
				}

			}
		});
	}
	public void setUrl(String url){
		// The posted runnable reads myUrl when it runs, so a later setUrl before it runs makes
		// both loads use the newer URL.
		myUrl = url;
		myMainActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				loadUrl(myUrl);
				
			}
		});
	}
	public void setSize(float width,float height) {
		// Stored without scaling, truncated to int: 375.9 becomes 375.
		myWidth = (int)width;
		myHeight = (int)height;
	}
	public void setNumOfIcon(int num){
		// Width is one icon width per icon: 3 icons call setSize(375, 130).
		setSize(myIconWidth*num, myIconHeight);
	}
	
}
