/*
 * Places AdGeneration ad views as absolutely positioned frames inside a host RelativeLayout, one
 * per banner id, and drives them through the activity lifecycle. The singleton manager must get
 * init first, which stores the activity, the container and a copy-on-write banner list. Every
 * other public method except addBanner returns early until init has run. Each method that touches
 * views posts its work to the UI thread through runOnUiThread. There each AdGenerationBanner
 * builds its ADG view, scales it to the screen, and reacts to ad callbacks by building a native
 * layout or retrying the request. Banners start invisible until showBanner finds a matching id.
 */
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

public class AdGenerationBannerManager {

	/**
	 * Holds one ADG view inside its own FrameLayout. Position and size come in a reference space
	 * of refWidth by refHeight and are converted to screen pixels once, in the constructor.
	 */
	private class AdGenerationBanner {

		private int id;
		private float posX, posY;
		private float width, height;
		private float screenWidth, screenHeight;
		private float refWidth, refHeight;
		/**
		 * Set by pause and cleared by resume; the failure callback reads it so a paused banner
		 * does not restart its request.
		 */
		private boolean paused = false;

		private FrameLayout container;
		/**
		 * The layout of the current native ad, kept so that the next native ad can remove it from
		 * the container before adding its own.
		 */
		private FrameLayout nativeLayout;
		private ADG adView;

		/**
		 * Builds the container hidden and computes one uniform scale. It then configures and
		 * starts the ADG request, positions the container, installs the listener and finally adds
		 * the ad view. addBanner calls it inside runOnUiThread.
		 */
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
			container.setBackgroundColor(Color.TRANSPARENT);

			// The base size is truncated to int before conversion, so 320.7 dp is treated as 320
			// dp.
			float baseWidthPx = DensityUtil.dpToPx(activity, (int)baseWidth);
			float baseHeightPx = DensityUtil.dpToPx(activity, (int)baseHeight);

			// An aspect ratio of at least 1.5 counts as portrait and fits the banner by width:
			// 1920 / 1080 ≈ 1.78. A landscape 1080 / 1920 ≈ 0.56 fits by height instead.
			boolean isPortrait = (this.screenHeight / this.screenWidth) >= 1.5f;

			float scale;
			// Example: screenWidth 1080, width 320, refWidth 640, baseWidthPx 960 gives 1080 *
			// (640 / 640) / 960 = 1.125, so the scaled width is 1080.
			scale = isPortrait
					? this.screenWidth * ((this.width * 2f) / this.refWidth) / baseWidthPx
					: this.screenHeight * ((this.height * 2f) / this.refHeight) / baseHeightPx;
			// Casting truncates to whole pixels. Because both axes use the same scale, the banner
			// keeps its aspect ratio.
			int scaledWidth = (int)(baseWidthPx * scale);
			int scaledHeight = (int)(baseHeightPx * scale);

			adView = new ADG(activity);
			adView.setLocationId(locationId);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT
			);
			params.width = scaledWidth;
			params.height = scaledHeight;

			// Copies scale into a final local so that the listener's helpers can use it for text
			// sizes and in toPx.
			final float textScale = scale;
			// This reads the manager's activity, so init must have run first. Scaled pixels
			// divided by density gives dp: 1080 / 3 = 360, and adScale = 360 / 320 = 1.125.
			float scaledWidthDp = scaledWidth / AdGenerationBannerManager.this.activity.getResources().getDisplayMetrics().density;
			float adScale = scaledWidthDp / baseWidth;
			// The FREE frame is sized in dp and rounded up, so it is at least the scaled size. Its
			// height uses the same adScale: 50 × 1.125 = 56.25 becomes 57.
			adView.setAdFrameSize(ADG.AdFrameSize.FREE.setSize((int)Math.ceil(scaledWidthDp), (int)Math.ceil(baseHeight * adScale)));
			adView.setAdScale(adScale);

			// With this off, the show and hide calls in setVisible do not trigger new requests.
			// Fetching restarts only through start, called from resume and from the failure retry.
			adView.setReloadWithVisibilityChanged(false);
			adView.setFillerRetry(false);
			adView.setUsePartsResponse(usePartsResponse);

			adView.setEnableTestMode(false); // テストモードのセット
			adView.start();

			// Centres the container horizontally on posX mapped from reference to screen. For posX
			// 320 of refWidth 640 on a 1080-wide screen with scaledWidth 1080, the result is 540 −
			// 540 = 0. Note that scaledWidth / 2 is integer division.
			container.setX(posX / this.refWidth * screenWidth - scaledWidth / 2);
			// Reference Y grows upward from the bottom, so it is flipped here. With screenHeight
			// 1920, scaledHeight 170 and posY 0, the result is 1920 − 85 = 1835, which puts the
			// container's centre on the bottom edge.
			container.setY(this.screenHeight - scaledHeight / 2 - posY / this.refHeight * screenHeight);

			adView.setAdListener(new ADGListener() {
				@Override
				public void onReceiveAd() {
					Log.d("AdsBannerAdGeneration", "onReceiveAd");
				}

				@Override
				public void onReceiveAd(Object adg) {
					Log.d("AdsBannerAdGeneration", "onReceiveAd native ad");
					if (adView != null && adg instanceof ADGNativeAd) {

						// ネイティブ広告の表示を行う
						ADGNativeAd nativeAd = (ADGNativeAd)adg;

						// The default information icon is turned off because buildNativeLayout
						// places its own ADGInformationIconView over the main image.
						adView.setInformationIconViewDefault(false);

						FrameLayout layout = buildNativeLayout(nativeAd, activity);
						adView.delegateViewManagement(layout, nativeAd);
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

					switch (errorCode) {
						case EXCEED_LIMIT:
						case NEED_CONNECTION:
						case NO_AD:
							// 取得上限超過・未接続・配信可能な広告なしの場合は再取得しない
							break;
						// Any other error restarts the request at once, unless the banner is
						// paused.
						default:
							// 一時停止中でなければ広告の再取得を行う
							if (!AdGenerationBanner.this.paused && adView != null) {
								adView.start();
							}
							break;
					}

				}

				@Override
				public void onOpenUrl() {
					Log.d("AdsBannerAdGeneration", "onOpenUrl");
				}

				// Builds a white frame holding a vertical column of the scaled base size. From top
				// to bottom the column holds a header row with icon, title and a "Sponsored"
				// label, then an optional description, a 300×156 image area carrying the
				// information icon, and a footer with sponsor text on the left and the CTA button
				// on the right. The icon, title, description and main image are added only when
				// the ad supplies them. All sizes go through toPx, so they grow with textScale.
				private FrameLayout buildNativeLayout(ADGNativeAd nativeAd, Context context) {

					FrameLayout layout = new FrameLayout(context);
					layout.setLayoutParams(new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.MATCH_PARENT));

					layout.setBackgroundColor(Color.WHITE);
					LinearLayout column = new LinearLayout(context);
					// The column is baseWidth by baseHeight dp times textScale, which matches the
					// scaled container computed in the constructor.
					column.setLayoutParams(new LinearLayout.LayoutParams(
							toPx(context, (int) baseWidth), toPx(context, (int) baseHeight)));

					layout.addView(column);
					column.setOrientation(LinearLayout.VERTICAL);
					LinearLayout header = new LinearLayout(context);
					header.setLayoutParams(new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT, toPx(context, 30)));
					column.addView(header);
					header.setOrientation(LinearLayout.HORIZONTAL);
					header.setGravity(android.view.Gravity.LEFT);
					if (nativeAd.getIconImage() != null) {
						final ImageView iconView = new ImageView(context);
						iconView.setLayoutParams(new ViewGroup.LayoutParams(
								toPx(context, 30),
								ViewGroup.LayoutParams.WRAP_CONTENT));
						String url = nativeAd.getIconImage().getUrl();
						// The icon view is added without a drawable; ImageDownloadTask is given
						// the view and the URL to load.
						new ImageDownloadTask(iconView).execute(new String[] { url });

						header.addView(iconView);
					}
					LinearLayout headerText = new LinearLayout(context);
					headerText
							.setLayoutParams(new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.WRAP_CONTENT,
									LinearLayout.LayoutParams.WRAP_CONTENT));
					headerText.setOrientation(LinearLayout.VERTICAL);
					headerText.setPadding(toPx(context, 6), 0, 0, 0);
					header.addView(headerText);

					if (nativeAd.getTitle() != null) {
						LinearLayout titleRow = new LinearLayout(context);
						titleRow.setLayoutParams(new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT,
								toPx(context, 16)));

						TextView titleView = new TextView(context);
						titleView.setTextColor(Color.BLACK);
						titleView.setTextSize(9f * textScale);
						titleView
								.setLayoutParams(new ViewGroup.LayoutParams(
										ViewGroup.LayoutParams.WRAP_CONTENT,
										ViewGroup.LayoutParams.WRAP_CONTENT));
						titleView.setPadding(0, 0, 0, toPx(context, 3));
						titleView.setTypeface(Typeface.DEFAULT_BOLD);
						String s = nativeAd.getTitle().getText();

						setupSingleLine(titleView);
						titleView.setText(s);
						titleRow.addView(titleView);
						headerText.addView(titleRow);
					}
					TextView sponsoredLabel = new TextView(context);
					sponsoredLabel.setText("Sponsored"); // 端末の言語にあった言語を設定して下さい
					sponsoredLabel.setTextColor(Color.rgb(0xda, 0xda, 0xda));
					sponsoredLabel.setTextSize(9f * textScale);
					sponsoredLabel
							.setLayoutParams(new ViewGroup.LayoutParams(
									ViewGroup.LayoutParams.WRAP_CONTENT,
									ViewGroup.LayoutParams.WRAP_CONTENT));
					headerText.addView(sponsoredLabel);

					if (nativeAd.getDesc() != null) {
						TextView descView = new TextView(context);
						descView.setLayoutParams(new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT, toPx(context, 24)));
						descView.setTextSize(8f * textScale);
						descView.setTextColor(Color.rgb(0xda, 0xda, 0xda));
						descView.setPadding(0, toPx(context, 6), 0, toPx(context, 6));
						column.addView(descView);
						setupSingleLine(descView);
						descView.setText(nativeAd.getDesc().getValue());
					}
					FrameLayout imageArea = new FrameLayout(context);
					imageArea.setLayoutParams(new FrameLayout.LayoutParams(
							toPx(context, 300),toPx(context, 156)));
					column.addView(imageArea);
					if (nativeAd.getMainImage() != null) {
						final ImageView mainImageView = new ImageView(context);
						mainImageView.setLayoutParams(new ViewGroup.LayoutParams(
								ViewGroup.LayoutParams.MATCH_PARENT,
								ViewGroup.LayoutParams.MATCH_PARENT));
						mainImageView.setAdjustViewBounds(true);
						mainImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
						String url = nativeAd.getMainImage().getUrl();
						// The main image is fetched the same way as the icon, into a view that
						// fills the fixed-size image area and is scaled with FIT_CENTER.
						new ImageDownloadTask(mainImageView).execute(new String[] { url });
						imageArea.addView(mainImageView);
					}
					ADGInformationIconView v = new ADGInformationIconView(context, nativeAd);
					imageArea.addView(v);

					LinearLayout footer = new LinearLayout(context);
					footer.setLayoutParams(new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.MATCH_PARENT));

					footer.setOrientation(LinearLayout.HORIZONTAL);
					footer.setGravity(android.view.Gravity.LEFT);
					column.addView(footer);

					// //sponsored ///////////////
					LinearLayout footerLeft = new LinearLayout(context);
					// footerLeft and footerRight both have weight 1, so the footer splits its
					// width evenly between the sponsor text and the CTA.
					footerLeft.setLayoutParams(new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));

					footerLeft.setGravity(android.view.Gravity.LEFT | android.view.Gravity.CENTER_VERTICAL);

					footer.addView(footerLeft);

					// /////////////////////////////
					LinearLayout footerRight = new LinearLayout(context);
					footerRight.setLayoutParams(new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));

					footerRight.setGravity(android.view.Gravity.RIGHT | android.view.Gravity.CENTER_VERTICAL);
					footer.addView(footerRight);
					TextView sponsorView = new TextView(context);
					sponsorView.setLayoutParams(new LinearLayout.LayoutParams(
							toPx(context, 150), toPx(context, 14)));
					sponsorView.setTextSize(8f * textScale);
					sponsorView.setTextColor(Color.rgb(0xda, 0xda, 0xda));
					// Both the sponsored field and its value must be non-null; otherwise the label
					// falls back to a plain "Sponsored".
					if (nativeAd.getSponsored() != null && nativeAd.getSponsored().getValue()!=null) {
						sponsorView.setText("Sponsored by " + nativeAd.getSponsored().getValue());
					} else {
						sponsorView.setText("Sponsored");
					}
					setupSingleLine(sponsorView);
					footerLeft.addView(sponsorView);

					LinearLayout ctaBox = new LinearLayout(context);
					ctaBox.setLayoutParams(new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.MATCH_PARENT));
					ctaBox.setGravity(android.view.Gravity.CENTER);
					footerRight.addView(ctaBox);

					// ////////////////////////////////
					TextView ctaView = new TextView(context);
					ctaView.setLayoutParams(new LinearLayout.LayoutParams(
							toPx(context, 130), toPx(context, 25)));
					ctaView.setTextColor(Color.rgb(11, 144, 255));
					ctaView.setTextSize(12f * textScale);

					ctaView.setBackgroundColor(Color.WHITE);
					ctaView.setGravity(android.view.Gravity.CENTER);

					GradientDrawable defaultTextDrawable = new GradientDrawable();
					defaultTextDrawable.setColor(Color.WHITE);
					// The corner radius of 10 and the stroke width of 3 are raw pixels and are not
					// scaled through toPx.
					defaultTextDrawable.setCornerRadius(10.0f);
					defaultTextDrawable.setStroke(3, Color.rgb(11, 144, 255));
					ctaView.setBackgroundDrawable(defaultTextDrawable);
					if (nativeAd.getCtatext() != null && nativeAd.getCtatext().getValue()!=null) {
						ctaView.setText(nativeAd.getCtatext().getValue());
					} else {
						ctaView.setText("詳しくはこちら");
					}
					setupSingleLine(ctaView);
					// The CTA text view is the view passed to setClickEvent here.
					nativeAd.setClickEvent(ctaView);
					ctaBox.addView(ctaView);
					return layout;
				}

				// Converts dp × textScale × density to pixels and rounds by adding 0.5 before
				// truncating. For example, 30 dp × 1.125 × 3 = 101.25 gives 101.
				private int toPx(Context context, int dp) {
					final float density = context.getResources()
							.getDisplayMetrics().density;

					return (int) (dp * textScale * density + 0.5f);
				}

				// Keeps text on one line: horizontal scrolling stops wrapping, and overflow is cut
				// with a trailing ellipsis.
				private void setupSingleLine(TextView textView) {
					textView.setHorizontallyScrolling(true);
					textView.setLines(1);
					textView.setEllipsize(TextUtils.TruncateAt.END);
				}
			});
			// The ad view is added last, so native layouts added later by the listener are drawn
			// on top of it in the same container.
			container.addView(adView, params);
		}

		/**
		 * Clears paused before calling start, so a failure callback that follows can retry again.
		 */
		public void resume() {
			paused = false;
			if (adView != null) {
				adView.start();
			}
		}

		public void pause() {
			paused = true;
			if (adView != null) {
				adView.stop();
			}
		}

		/**
		 * Releases only the ADG view. The banner stays in the manager's list and its container
		 * stays attached.
		 */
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
		 * Showing also asks adView to lay out again. Hiding uses INVISIBLE, which keeps the
		 * container's size and position.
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

	/**
	 * Created lazily in getInstance, which is synchronized on the class.
	 */
	private static AdGenerationBannerManager instance = null;

	public synchronized static AdGenerationBannerManager getInstance() {
		if (instance == null) {
			instance = new AdGenerationBannerManager();
		}
		return instance;
	}

	/**
	 * Set once by init. A later init with another activity or container is ignored.
	 */
	private boolean started = false;
	private Activity activity = null;
	private RelativeLayout container = null;
	private List<AdGenerationBanner> banners = null;

	private AdGenerationBannerManager() {
	}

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
	 * The copy-on-write list is iterated as a snapshot, so banners added concurrently by
	 * addBanner's UI-thread runnable cause no ConcurrentModificationException. Each banner gets
	 * its own posted Runnable.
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
	 * Uses activity, container and banners, so init must have run. The banner joins the list only
	 * when the posted Runnable runs, so a showBanner call made right after may not find it yet.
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
				banner.setVisible(false);
				container.addView(banner.getContainer());
				banners.add(banner);
			}
		});
	}

	/**
	 * Linear search that acts only on the first banner with this id; an unknown id does nothing.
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
