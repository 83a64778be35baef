package com.galridex.gameengine;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.socdm.d.adgeneration.ADG;
import com.socdm.d.adgeneration.ADGConsts;
import com.socdm.d.adgeneration.ADGListener;
import com.socdm.d.adgeneration.ADGSettings;
import com.socdm.d.adgeneration.nativead.ADGInformationIconView;
import com.socdm.d.adgeneration.nativead.ADGNativeAd;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Singleton that places AdGeneration banners in a shared RelativeLayout. Each banner gets its own
 * FrameLayout, and all view changes are posted to the UI thread.
 */
public class AdGenerationBannerManager {

	/**
	 * One ad slot. Position and size are given in a reference space of refWidth x refHeight and
	 * mapped onto screen pixels.
	 */
	private class AdGenerationBanner {

		private int id;
		private float posX, posY;
		private float width, height;
		private float screenWidth, screenHeight;
		private float refWidth, refHeight;
		private boolean paused = false;

		private FrameLayout container;
		private FrameLayout nativeLayout;
		private ADG adView;

		@SuppressWarnings("deprecation")
		AdGenerationBanner(final Activity activity, int id, String locationId, float posX, float posY, final float baseWidth, final float baseHeight, float sourceWidth, float sourceHeight, float screenWidth, float screenHeight, boolean usePartsResponse) {

			this.id = id;
			this.posX = posX;
			this.posY = posY;
			this.width = baseWidth;
			this.height = baseHeight;
			this.refWidth = sourceWidth;
			this.refHeight = sourceHeight;
			this.screenWidth = screenWidth;
			this.screenHeight = screenHeight;

			container = new FrameLayout(activity);
			container.setVisibility(FrameLayout.INVISIBLE);
			container.setBackgroundColor(0x00000000);

			float fixedDipWidth = DensityUtil.dpToPx(activity, (int)baseWidth);
			float fixedDipHeight = DensityUtil.dpToPx(activity, (int)baseHeight);

			// When height/width is at least 1.5 the scale is fitted to the screen width, otherwise
			// to the screen height.
			boolean isTablet = (this.screenHeight / this.screenWidth) >= 1.5f;

			float scale;
			// Example: screenWidth 1080, width 320, refWidth 640, fixedDipWidth 960 gives 1080 *
			// (640 / 640) / 960 = 1.125, so the scaled width is 1080.
			scale = isTablet
					? this.screenWidth * ((this.width * 2f) / this.refWidth) / fixedDipWidth
					: this.screenHeight * ((this.height * 2f) / this.refHeight) / fixedDipHeight;
			int scaledDipWidth = (int)(fixedDipWidth * scale);
			int scaledDipHeight = (int)(fixedDipHeight * scale);

			adView = new ADG(activity);
			adView.setLocationId(locationId);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT
			);
			params.width = scaledDipWidth;
			params.height = scaledDipHeight;

			final ADG adRef = adView;

			final float textScale = scale;
			// This reads the manager's activity, so init must have run first. Scaled pixels
			// divided by density gives dp: 1080 / 3 = 360, and scaleY = 360 / 320 = 1.125.
			float scaleX = scaledDipWidth / AdGenerationBannerManager.this.activity.getResources().getDisplayMetrics().density;
			float scaleY = scaleX / baseWidth;
			// Rounding up keeps the frame at least as large as the scaled content, e.g. 50 * 1.125
			// = 56.25 becomes 57.
			adView.setAdFrameSize(ADG.AdFrameSize.FREE.setSize((int)Math.ceil(scaleX), (int)Math.ceil(baseHeight * scaleY)));
			adView.setAdScale(scaleY);

			// Reloads are left to the start() calls in resume() and onFailedToReceiveAd, not to
			// visibility changes or filler retries.
			adView.setReloadWithVisibilityChanged(false);
			adView.setFillerRetry(false);
			adView.setUsePartsResponse(usePartsResponse);

			adView.setEnableTestMode(false); // テストモードのセット
			adView.start();

			// posX/posY give the banner's centre, with Y measured up from the bottom of the
			// reference space. Example: posX 320 of 640 on 1080 px with width 1080 gives x = 540 -
			// 540 = 0.
			container.setX(posX / this.refWidth * screenWidth - scaledDipWidth / 2);
			container.setY(this.screenHeight - scaledDipHeight / 2 - posY / this.refHeight * screenHeight);

			adView.setAdListener(new ADGListener() {
				@Override
				public void onReceiveAd() {
					Log.d("AdsBannerAdGeneration", "onReceiveAd");
				}

				@Override
				public void onReceiveAd(Object adg) {
					Log.d("AdsBannerAdGeneration", "onReceiveAd native ad");
					// Only ADGNativeAd payloads get the custom layout; any other object is only
					// logged.
					if (adRef != null && adg instanceof ADGNativeAd) {

						// ネイティブ広告の表示を行う
						ADGNativeAd nativeAd = (ADGNativeAd)adg;

						// The built layout adds its own ADGInformationIconView over the main
						// image, so the default icon is turned off.
						adRef.setInformationIconViewDefault(false);

						FrameLayout layout = buildNativeLayout(nativeAd, activity);
						adRef.delegateViewManagement(layout, nativeAd);
						// A reloaded native ad replaces the previous one's layout.
						container.removeView(nativeLayout);
						nativeLayout = layout;
						container.addView(layout, new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT,
								LinearLayout.LayoutParams.WRAP_CONTENT));
					}
				}

				@Override
				public void onFailedToReceiveAd(ADGConsts.ADGErrorCode errorCode) {

					Log.d("AdsBannerAdGeneration", "onFailedToReceiveAd locationid[" + adView.getLocationId() + "] code[" + errorCode + "]");

					// For retriable errors start() is called again at once with no delay or count.
					// The paused flag is the only thing that stops the loop.
					switch (errorCode) {
						case EXCEED_LIMIT:
						case NEED_CONNECTION:
						case NO_AD:
							// 取得上限超過・未接続・配信可能な広告なしの場合は再取得しない
							break;
						default:
							// 一時停止中でなければ広告の再取得を行う
							if (!AdGenerationBanner.this.paused && adRef != null) {
								adRef.start();
							}
							break;
					}

				}

				@Override
				public void onOpenUrl() {
					Log.d("AdsBannerAdGeneration", "onOpenUrl");
				}

				// Column layout: a header row (icon, title, "Sponsored"), an optional description,
				// a 300x156 image area with the info icon, then a footer with the sponsor text on
				// the left and the CTA on the right. Parts the ad leaves null are skipped.
				private FrameLayout buildNativeLayout(ADGNativeAd nativeAd, Context context) {

					FrameLayout layout = new FrameLayout(context);
					layout.setLayoutParams(new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.MATCH_PARENT));

					layout.setBackgroundColor(0xffffffff);
					LinearLayout layout_0 = new LinearLayout(context);
					layout_0.setLayoutParams(new LinearLayout.LayoutParams(
							toPx(context, (int) baseWidth), toPx(context, (int) baseHeight)));

					layout.addView(layout_0);
					layout_0.setOrientation(LinearLayout.VERTICAL);
					LinearLayout layout_1 = new LinearLayout(context);
					layout_1.setLayoutParams(new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT, toPx(context, 30)));
					layout_0.addView(layout_1);
					layout_1.setOrientation(LinearLayout.HORIZONTAL);
					layout_1.setGravity(android.view.Gravity.LEFT);
					if (nativeAd.getIconImage() != null) {
						final ImageView imageView = new ImageView(context);
						imageView.setLayoutParams(new ViewGroup.LayoutParams(
								toPx(context, 30),
								ViewGroup.LayoutParams.WRAP_CONTENT));
						String url = nativeAd.getIconImage().getUrl();
						new ImageDownloadTask(imageView).execute(new String[] { url });

						layout_1.addView(imageView);
					}
					LinearLayout layout_2 = new LinearLayout(context);
					layout_2
							.setLayoutParams(new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.WRAP_CONTENT,
									LinearLayout.LayoutParams.WRAP_CONTENT));
					layout_2.setOrientation(LinearLayout.VERTICAL);
					layout_2.setPadding(toPx(context, 6), 0, 0, 0);
					layout_1.addView(layout_2);

					if (nativeAd.getTitle() != null) {
						LinearLayout layout_2_1 = new LinearLayout(context);
						layout_2_1.setLayoutParams(new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT,
								toPx(context, 16)));

						TextView textView1_1 = new TextView(context);
						textView1_1.setTextColor(0xff000000);
						textView1_1.setTextSize(9f * textScale);
						textView1_1
								.setLayoutParams(new ViewGroup.LayoutParams(
										ViewGroup.LayoutParams.WRAP_CONTENT,
										ViewGroup.LayoutParams.WRAP_CONTENT));
						textView1_1.setPadding(0, 0, 0, toPx(context, 3));
						textView1_1.setTypeface(Typeface.DEFAULT_BOLD);
						String s = nativeAd.getTitle().getText();

						setupSingleLine(textView1_1);
						textView1_1.setText(s);
						layout_2_1.addView(textView1_1);
						layout_2.addView(layout_2_1);
					}
					TextView textView2 = new TextView(context);
					textView2.setText("Sponsored"); // 端末の言語にあった言語を設定して下さい
					textView2.setTextColor(Color.rgb(0xda, 0xda, 0xda));
					textView2.setTextSize(9f * textScale);
					textView2
							.setLayoutParams(new ViewGroup.LayoutParams(
									ViewGroup.LayoutParams.WRAP_CONTENT,
									ViewGroup.LayoutParams.WRAP_CONTENT));
					layout_2.addView(textView2);

					if (nativeAd.getDesc() != null) {
						TextView textView3 = new TextView(context);
						textView3.setLayoutParams(new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT, toPx(context, 24)));
						textView3.setTextSize(8f * textScale);
						textView3.setTextColor(Color.rgb(0xda, 0xda, 0xda));
						textView3.setPadding(0, toPx(context, 6), 0, toPx(context, 6));
						layout_0.addView(textView3);
						setupSingleLine(textView3);
						textView3.setText(nativeAd.getDesc().getValue());
					}
					FrameLayout layout_3 = new FrameLayout(context);
					layout_3.setLayoutParams(new FrameLayout.LayoutParams(
							toPx(context, 300),toPx(context, 156)));
					layout_0.addView(layout_3);
					if (nativeAd.getMainImage() != null) {
						final ImageView imageView2 = new ImageView(context);
						imageView2.setLayoutParams(new ViewGroup.LayoutParams(
								ViewGroup.LayoutParams.MATCH_PARENT,
								ViewGroup.LayoutParams.MATCH_PARENT));
						imageView2.setAdjustViewBounds(true);
						imageView2.setScaleType(ImageView.ScaleType.FIT_CENTER);
						String url = nativeAd.getMainImage().getUrl();
						new ImageDownloadTask(imageView2).execute(new String[] { url });
						layout_3.addView(imageView2);
					}
					ADGInformationIconView v = new ADGInformationIconView(context, nativeAd);
					layout_3.addView(v);

					LinearLayout layout_4 = new LinearLayout(context);
					layout_4.setLayoutParams(new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.MATCH_PARENT));

					layout_4.setOrientation(LinearLayout.HORIZONTAL);
					layout_4.setGravity(android.view.Gravity.LEFT);
					layout_0.addView(layout_4);

					// //sponsored ///////////////
					LinearLayout layout_4_0 = new LinearLayout(context);
					layout_4_0.setLayoutParams(new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));

					layout_4_0.setGravity(android.view.Gravity.LEFT | android.view.Gravity.CENTER_VERTICAL);

					layout_4.addView(layout_4_0);

					// /////////////////////////////
					LinearLayout layout_4_1 = new LinearLayout(context);
					layout_4_1.setLayoutParams(new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));

					layout_4_1.setGravity(android.view.Gravity.RIGHT | android.view.Gravity.CENTER_VERTICAL);
					layout_4.addView(layout_4_1);
					TextView textView4_0_1 = new TextView(context);
					textView4_0_1.setLayoutParams(new LinearLayout.LayoutParams(
							toPx(context, 150), toPx(context, 14)));
					textView4_0_1.setTextSize(8f * textScale);
					textView4_0_1.setTextColor(Color.rgb(0xda, 0xda, 0xda));
					// Falls back to plain "Sponsored" when the sponsor or its value is null.
					if (nativeAd.getSponsored() != null && nativeAd.getSponsored().getValue()!=null) {
						textView4_0_1.setText("Sponsored by " + nativeAd.getSponsored().getValue());
					} else {
						textView4_0_1.setText("Sponsored");
					}
					setupSingleLine(textView4_0_1);
					layout_4_0.addView(textView4_0_1);

					LinearLayout layout_4_1_1 = new LinearLayout(context);
					layout_4_1_1.setLayoutParams(new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.MATCH_PARENT));
					layout_4_1_1.setGravity(android.view.Gravity.CENTER);
					layout_4_1.addView(layout_4_1_1);

					// ////////////////////////////////
					TextView textView5 = new TextView(context);
					textView5.setLayoutParams(new LinearLayout.LayoutParams(
							toPx(context, 130), toPx(context, 25)));
					textView5.setTextColor(Color.rgb(11, 144, 255));
					textView5.setTextSize(12f * textScale);

					textView5.setBackgroundColor(0xffffffff);
					textView5.setGravity(android.view.Gravity.CENTER);

					GradientDrawable defaultTextDrawable = new GradientDrawable();
					defaultTextDrawable.setColor(Color.WHITE);
					defaultTextDrawable.setCornerRadius(10.0f);
					defaultTextDrawable.setStroke(3, Color.rgb(11, 144, 255));
					textView5.setBackgroundDrawable(defaultTextDrawable);
					// The default CTA label is used when the ad provides none.
					if (nativeAd.getCtatext() != null && nativeAd.getCtatext().getValue()!=null) {
						textView5.setText(nativeAd.getCtatext().getValue());
					} else {
						textView5.setText("詳しくはこちら");
					}
					setupSingleLine(textView5);
					// This view is registered as the ad's click target.
					nativeAd.setClickEvent(textView5);
					layout_4_1_1.addView(textView5);
					return layout;
				}

				// The argument is in dp. It is scaled by both textScale and density and rounded
				// half up: 30 * 1.125 * 3 + 0.5 = 101.75 gives 101.
				private int toPx(Context context, int px) {
					final float scale = context.getResources()
							.getDisplayMetrics().density;

					return (int) (px * textScale * scale + 0.5f);
				}

				// Horizontal scrolling stops wrapping, so long text stays on one line and ends in
				// an ellipsis.
				private void setupSingleLine(TextView textView) {
					textView.setHorizontallyScrolling(true);
					textView.setLines(1);
					textView.setEllipsize(TextUtils.TruncateAt.END);
				}
			});
			container.addView(adView, params);
		}

		/**
		 * The flag is cleared before start() so that retries after a failure run again.
		 */
		public void resume() {
			paused = false;
			if (adView != null) {
				adView.start();
			}
		}

		/**
		 * The flag is set before stop() so a failure callback arriving afterwards does not restart
		 * the ad.
		 */
		public void pause() {
			paused = true;
			if (adView != null) {
				adView.stop();
			}
		}

		public void destroy() {
			adView.destroyAdView();
		}

		public int getId() {
			return id;
		}

		public FrameLayout getContainer() {
			return container;
		}

		/**
		 * requestLayout lets the ad view measure again after being invisible.
		 */
		public void setVisible(boolean visible) {

			if (visible) {
				container.setVisibility(FrameLayout.VISIBLE);
				adView.requestLayout();
			} else {
				container.setVisibility(FrameLayout.INVISIBLE);
			}
		}
	}

	private static AdGenerationBannerManager instance = null;

	/**
	 * Lazily created. Synchronized so concurrent first calls share one instance.
	 */
	public synchronized static AdGenerationBannerManager getInstance() {
		if (instance == null) {
			instance = new AdGenerationBannerManager();
		}
		return instance;
	}

	private boolean started = false;
	private Activity activity = null;
	private RelativeLayout container = null;
	private List<AdGenerationBanner> banners = null;

	private AdGenerationBannerManager() {
	}

	/**
	 * Runs once. Later calls are ignored even if they pass another activity or container.
	 * Geolocation is disabled before any banner is created.
	 */
	public synchronized void init(Activity activity, RelativeLayout container) {
		if (started) {
			return;
		}
		this.activity = activity;
		this.container = container;
		this.banners = new CopyOnWriteArrayList<AdGenerationBanner>();

		ADGSettings.setGeolocationEnabled(false);

		started = true;
	}

	/**
	 * The banner list is iterated on the calling thread, and each resume is posted separately to
	 * the UI thread.
	 */
	public void onResume() {
		if (!started) {
			return;
		}
		Log.d("AdsBannerAdGeneration", "onResume");
		for (final AdGenerationBanner banner : banners) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					banner.resume();
				}
			});
		}
	}

	public void onPause() {
		if (!started) {
			return;
		}
		Log.d("AdsBannerAdGeneration", "onPause");
		for (final AdGenerationBanner banner : banners) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					banner.pause();
				}
			});
		}
	}

	public void onDestroy() {

		if (!started) {
			return;
		}

		for (final AdGenerationBanner banner : banners) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					banner.destroy();
				}
			});
		}
	}

	/**
	 * There is no started check, so init must come first or activity is null. The banner joins the
	 * list only when the posted runnable runs, so showBanner/hideBanner called earlier will not
	 * find it.
	 */
	public void addBanner(final int index, final String unitId, final float posX,
						  final float posY, final float dipWidth, final float dipHeight,
						  final float refWidth, final float refHeight,
						  final float screenWidth, final float screenHeight, final boolean usePartsResponse) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final AdGenerationBanner banner = new AdGenerationBanner(activity, index, unitId,
						posX, posY, dipWidth, dipHeight,
						refWidth, refHeight,
						screenWidth, screenHeight, usePartsResponse);
				// Banners stay hidden until showBanner is called for their index.
				banner.setVisible(false);
				container.addView(banner.getContainer());
				banners.add(banner);
			}
		});
	}

	/**
	 * Only the first banner with a matching id is affected. Unknown ids do nothing.
	 */
	public void showBanner(final int index) {
		if (!started) {
			return;
		}
		for (final AdGenerationBanner banner : banners) {
			if (banner.getId() == index) {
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

	public void hideBanner(final int index) {
		if (!started) {
			return;
		}
		for (final AdGenerationBanner banner : banners) {
			if (banner.getId() == index) {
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
}
