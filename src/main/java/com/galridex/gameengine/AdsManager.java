/*
 * Wraps an ad SDK behind one process-wide manager that the game uses to load and show
 * interstitial, rewarded and native video ads, and that passes the host activity's lifecycle on to
 * the ad objects it holds. init must run first with the activity. Until then every public method
 * returns at once, and the queries return false. Creating ad objects and showing interstitials or
 * the native view are posted to the UI thread, while the ready queries and showReward read SDK
 * state on the caller's thread. Ad events go back to the game through static CommonFunction
 * callbacks.
 */
package com.galridex.gameengine;

import android.app.Activity;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunMovieError;
import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunMovieInter;
import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunMovieInterListener;
import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunMovieNativeAdView;
import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunMovieNativeAdViewListener;
import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunMovieReward;
import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunMovieRewardListener;
import jp.tjkapp.adfurikunsdk.moviereward.MovieData;
import jp.tjkapp.adfurikunsdk.moviereward.MovieInterData;

public class AdsManager {

	/**
	 * Created lazily; getInstance is synchronized so concurrent first calls cannot build two
	 * managers.
	 */
	private static AdsManager instance;
	/**
	 * Set once by init and never reset, so onDestroy leaves the manager usable and a second init
	 * with another activity is ignored.
	 */
	private boolean initialized = false;
	private Activity activity;
	private RelativeLayout bannerContainer;
	private boolean nativeReady = false;
	/**
	 * Set only when showReward starts a play, and cleared by the finish callback when it pays or
	 * by loadReward, so one play pays onAdsVideoReward at most once.
	 */
	private boolean rewardPending = false;
	/**
	 * Copy-on-write list, so lifecycle loops on the caller's thread can iterate while the UI
	 * thread appends. One entry per loadInterstitial call, with duplicate app ids kept as separate
	 * entries.
	 */
	private List<Interstitial> interstitials = null;
	private AdfurikunMovieReward rewardVideo;

	private AdfurikunMovieNativeAdView nativeAdView;

	public static synchronized AdsManager getInstance()
	{
		if (instance == null)
			instance = new AdsManager();
		return instance;
	}

	public void init(Activity activity)
	{
		if (initialized)
			return;

		this.activity = activity;
		interstitials = new CopyOnWriteArrayList<Interstitial>();

		initialized = true;
	}

	/**
	 * The native view receives only resume and pause from these forwarders, and is removed on
	 * destroy.
	 */
	public void onStart()
	{
		if (!initialized)
			return;

		for (Interstitial interstitial : interstitials)
		{
			interstitial.onStart();
		}

		if (rewardVideo != null)
		{
			rewardVideo.onStart();
		}
	}

	public void onResume()
	{
		if (!initialized)
			return;

		for (Interstitial interstitial : interstitials)
		{
			interstitial.onResume();
		}

		if (rewardVideo != null)
		{
			rewardVideo.onResume();
		}

		if (nativeAdView != null)
		{
			nativeAdView.onResume();
		}
	}

	public void onPause()
	{
		if (!initialized)
			return;

		for (Interstitial interstitial : interstitials)
		{
			interstitial.onPause();
		}

		if (rewardVideo != null)
		{
			rewardVideo.onPause();
		}

		if (nativeAdView != null)
		{
			nativeAdView.onPause();
		}
	}

	public void onStop()
	{
		if (!initialized)
			return;

		for (Interstitial interstitial : interstitials)
		{
			interstitial.onStop();
		}

		if (rewardVideo != null)
		{
			rewardVideo.onStop();
		}
	}

	public void onDestroy()
	{
		if (!initialized)
			return;

		for (Interstitial interstitial : interstitials)
		{
			interstitial.onDestroy();
		}

		// Drops the destroyed interstitials so later lifecycle calls and lookups skip them;
		// loadInterstitial still works afterwards because initialized stays true.
		interstitials.clear();

		if (rewardVideo != null)
		{
			rewardVideo.onDestroy();
		}

		if (nativeAdView != null)
		{
			nativeAdView.remove();
		}
	}

	/**
	 * Every call appends a new Interstitial even when one for appId already exists.
	 */
	public void loadInterstitial(final String appId, final boolean premium)
	{
		if (!initialized)
			return;

		activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				Interstitial interstitial = new Interstitial(activity, appId, premium);
				interstitials.add(interstitial);
				// Created after the activity's own onStart and onResume, like the reward video, so
				// it is brought to that state here directly.
				interstitial.onStart();
				interstitial.onResume();
			}
		});
	}

	/**
	 * An empty appId asks whether any interstitial is prepared; otherwise every entry with that id
	 * is checked, so with two entries for the same id, the first unprepared and the second
	 * prepared, the result is true. Only SDK preparation is tested, not the cooldown flag, so a
	 * true result can still be followed by a refused show.
	 */
	public boolean isInterstitialReady(String appId)
	{
		if (!initialized)
			return false;

		if (appId.isEmpty())
		{
			for (Interstitial interAd : interstitials)
			{
				if (interAd.isReady())
					return true;
			}
		}
		else
		{
			for (Interstitial interAd : interstitials)
			{
				if (interAd.getAppId().contentEquals(appId) && interAd.isReady())
				{
					return true;
				}
			}
		}

		return false;
	}

	public void showInterstitial(final String appId, final boolean premium)
	{
		if (!initialized)
			return;

		activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// Unlike isInterstitialReady, an empty appId matches only an entry whose id is
				// empty, and only the first match in insertion order is shown even if a later one
				// is prepared.
				for (Interstitial interAd : interstitials)
				{
					if (interAd.getAppId().contentEquals(appId))
					{
						Log.d("AdsAdfurikun", "showInterstitial appId[" + appId + "]");
						interAd.showAd(premium);
						break;
					}
				}
			}
		});
	}

	/**
	 * Keeps a single reward video: the previous one is destroyed before its replacement is built,
	 * so only the newest listener reports events.
	 */
	public void loadReward(final String appId)
	{
		if (!initialized)
			return;

		activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				if (rewardVideo != null)
				{
					rewardVideo.onDestroy();
				}
				rewardVideo = new AdfurikunMovieReward(appId, activity);

				AdfurikunMovieRewardListener videoListener = new AdfurikunMovieRewardListener()
				{
					@Override
					public void onPrepareSuccess()
					{
						Log.d("AdsAdfurikun", "動画広告の準備が完了しました。");
						CommonFunction.onAdsVideoReady();
					}

					@Override
					public void onStartPlaying(MovieData data)
					{
						Log.d("AdsAdfurikun", "動画広告の再生を開始しました。(" + data.adnetworkKey + ":" + data.adnetworkName + ")");
						CommonFunction.onAdsVideoStarted();
					}

					@Override
					public void onFinishedPlaying(MovieData data)
					{
						Log.d("AdsAdfurikun", "動画広告の再生が完了しました。(" + data.adnetworkKey + ":" + data.adnetworkName + ")");
						// Only a play started by showReward pays, so a finish callback without a
						// pending show is only logged.
						if (rewardPending)
						{
							rewardPending = false;
							CommonFunction.onAdsVideoReward();
						}
					}

					@Override
					public void onFailedPlaying(MovieData data)
					{
						Log.d("AdsAdfurikun", "動画広告の再生が中断しました。(" + data.adnetworkKey + ":" + data.adnetworkName + ")");
						CommonFunction.onAdsVideoFailed();
					}

					@Override
					public void onAdClose(MovieData data)
					{
						Log.d("AdsAdfurikun", "動画広告を閉じました。(" + data.adnetworkKey + ":" + data.adnetworkName + ")");
						CommonFunction.onAdsVideoClosed();
					}
				};

				rewardVideo.setAdfurikunMovieRewardListener(videoListener);
				rewardVideo.onStart();
				rewardVideo.onResume();
			}
		});
		// Runs on the caller's thread right away, possibly before the posted runnable has created
		// the new video.
		rewardPending = false;
	}

	/**
	 * Reports the SDK's prepared state of the current video, and false before any loadReward.
	 */
	public boolean isRewardReady()
	{
		if (!initialized)
			return false;

		if (rewardVideo == null)
		{
			Log.d("AdsAdfurikun", "AdsAdfurikun show _video is null");
			return false;
		}

		if (rewardVideo.isPrepared())
		{
			return true;
		}

		return false;
	}

	/**
	 * Runs on the calling thread. After init, each path that does not play reports
	 * onAdsVideoFailed, so the game hears back either way.
	 */
	public void showReward()
	{
		if (!initialized)
			return;

		if (rewardVideo == null)
		{
			Log.d("AdsAdfurikun", "show: _video is null");
			CommonFunction.onAdsVideoFailed();
			return;
		}

		Log.d("AdsAdfurikun", "show");
		if (rewardVideo.isPrepared())
		{
			rewardPending = true;
			rewardVideo.play();
		}
		else
			CommonFunction.onAdsVideoFailed();
	}

	public void loadNativeVideo(RelativeLayout container, final String appId, final float fPosX, final float fPosY, final float fWidth, final float fHeight, final float fScreenWidth, final float fScreenHeight, final float fTotalWidth, final float fTotalHeight)
	{
		if (!initialized)
			return;

		// Stored on the calling thread before posting, so the runnable adds the view to the
		// container from the latest call.
		bannerContainer = container;

		activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				AdfurikunMovieNativeAdViewListener movieListener = new AdfurikunMovieNativeAdViewListener()
				{
					@Override
					public void onNativeMovieAdViewLoadFinish(String appKey)
					{
						Log.d("AdsAdfurikun", "onNativeMovieAdViewLoadFinish appId[" + appKey + "]");
					}

					@Override
					public void onNativeMovieAdViewLoadError(AdfurikunMovieError error, String appKey)
					{
						Log.d("AdsAdfurikun", "onNativeMovieAdViewLoadError " + error.errorType + " appId[" + appKey + "]");
						// retry loading after 30 seconds when the API request failed
						if(error.errorType == AdfurikunMovieError.MovieErrorType.API_REQUEST_FAILURE)
						{
							new CountDownTimer(30000, 1000)
							{
								@Override
								public void onTick(long millisUntilFinished) {}

								@Override
								public void onFinish()
								{
									nativeAdView.load();
								}
							}.start();
						}
					}
				};

				float bannerWidth = DensityUtil.dpToPx(activity, (int)fWidth);
				float bannerHeight = DensityUtil.dpToPx(activity, (int)fHeight);

				Log.d("AdsAdfurikun", "bannerWidth " + bannerWidth + " bannerHeight " +bannerHeight + " fWidth " + fWidth + " fHeight " + fHeight);

				float ratio = 0;

				// Areas at least 1.5 times as tall as wide fit the banner by width, others by
				// height. In the width case bannerWidth cancels, so scaledWidth is
				// 2*fWidth*fTotalWidth/fScreenWidth. For example, with fWidth 160, fScreenWidth
				// 640 and fTotalWidth 1080 (fTotalHeight 1920) that gives 540 pixels.
				if (fTotalHeight / fTotalWidth >= 1.5f)
				{
					ratio = (2 * fWidth) / fScreenWidth;
					ratio = (ratio * fTotalWidth) / bannerWidth;
				}
				else
				{
					ratio = (2 * fHeight) / fScreenHeight;
					ratio = (ratio * fTotalHeight) / bannerHeight;
				}

				// The height is scaled by the same ratio, so it keeps the bannerHeight to
				// bannerWidth proportion. Both values are truncated to whole pixels.
				int scaledWidth = (int)(ratio*bannerWidth);
				int scaledHeight = (int)(ratio*bannerHeight);

				Log.d("AdsAdfurikun", "scaledWidth " + scaledWidth + " scaledHeight " + scaledHeight);

				DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
				float density = metrics.density;

				// The earlier view is removed first so the container holds at most one native
				// view.
				if (nativeAdView != null)
				{
					nativeAdView.remove();
				}
				nativeAdView = new AdfurikunMovieNativeAdView(activity, scaledWidth, scaledHeight);
				nativeAdView.init(activity, appId, AdfurikunMovieNativeAdView.LayoutPattern.LAYOUT_PATTERN_1, movieListener);

				// Maps the game x to container pixels and centres the view on it. The next line
				// flips the game y, which is measured up from the bottom, into view y, which is
				// measured down from the top, and also centres the view.
				nativeAdView.setX((fPosX/fScreenWidth)*fTotalWidth - scaledWidth/2);
				nativeAdView.setY(fTotalHeight - scaledHeight/2 - (fPosY/fScreenHeight)*fTotalHeight);

				// Starts hidden and loads in the background; showNativeVideo makes it visible.
				nativeAdView.setVisibility(View.INVISIBLE);

				bannerContainer.addView(nativeAdView);
				nativeAdView.load();
			}
		});
	}

	public void showNativeVideo()
	{
		if (!initialized)
			return;

		// The null check runs on the calling thread, before the posted work.
		if (nativeAdView == null)
		{
			Log.d("AdsAdfurikun", "show: _adfurikunVideoNativeView is null");
			return;
		}

		activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				nativeAdView.setVisibility(View.VISIBLE);
				nativeAdView.showVideo();
			}
		});
	}

	public void hideNativeVideo()
	{
		if (!initialized)
			return;

		if (nativeAdView == null)
		{
			Log.d("AdsAdfurikun", "hideNativeVideo: _adfurikunVideoNativeView is null");
			return;
		}

		activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				nativeAdView.setVisibility(View.INVISIBLE);
				nativeAdView.hideVideo();
				// Reloads after hiding so that a later showNativeVideo has a fresh ad.
				nativeAdView.load();
			}
		});
	}

	private AdsManager()
	{
	}

	/**
	 * Pairs one SDK interstitial with a local ready flag used as a cooldown gate; showAd needs
	 * both SDK preparation and that flag. The premium flag decides whether the game hears
	 * readiness, reward and failure events, while start and close are always reported.
	 */
	private class Interstitial implements AdfurikunMovieInterListener
	{
		private String appId;
		private boolean ready;
		private AdfurikunMovieInter movieInter;
		private Activity activity;
		/**
		 * Set when a premium play starts, paid and cleared on close, and cleared on a premium
		 * failure.
		 */
		private boolean rewardEarned;
		private boolean premium;

		Interstitial(Activity activity, final String appId, final boolean premium)
		{
			this.activity = activity;
			this.appId = appId;
			this.premium = premium;
			// Starts true, so the first show depends only on SDK preparation.
			ready = true;
			movieInter = new AdfurikunMovieInter(this.appId, this.activity);
			movieInter.setAdfurikunMovieInterListener(this);
		}

		public void onStart()
		{
			if (movieInter != null)
				movieInter.onStart();
		}

		public void onResume()
		{
			if (movieInter != null)
				movieInter.onResume();
		}

		public void onPause()
		{
			if (movieInter != null)
				movieInter.onPause();
		}

		public void onStop()
		{
			if (movieInter != null)
				movieInter.onStop();
		}

		/**
		 * Nulling movieInter makes repeated destroys and later lifecycle calls no-ops; showAd then
		 * logs and returns.
		 */
		public void onDestroy()
		{
			if (movieInter != null)
			{
				movieInter.onDestroy();
				movieInter = null;
			}
		}

		public String getAppId()
		{
			return appId;
		}

		public boolean isReady()
		{
			return movieInter.isPrepared();
		}

		public void showAd(final boolean premium)
		{
			if (movieInter == null)
			{
				Log.d("AdsAdfurikunInters", "show Error - AdfurikunMovieInter is null.");
				return;
			}

			if (movieInter.isPrepared() && ready)
			{
				// The premium flag from the latest played show decides how the start, close and
				// failure callbacks behave.
				this.premium = premium;
				// Cleared before play so a second show during playback is refused. It returns only
				// through the close cooldown or a play failure.
				ready = false;
				movieInter.play();
			} else {
				// A refused show reports a failure like a play failure, but leaves the ad on
				// screen, its reward and its cooldown as they are.
				Log.d("AdsAdfurikunInters", "show Error - not ready.");
				if (premium)
					CommonFunction.onAdsInterstitialFailed();
			}
		}

		@Override
		public void onPrepareSuccess()
		{
			Log.d("AdsAdfurikunInters", "AdsAdfurikunInterstitial onPrepareSuccess");
			// Until a show passes its own flag, the premium value given at construction decides
			// this.
			if (premium)
			{
				CommonFunction.onAdsInterstitialReady();
			}
		}

		@Override
		public void onStartPlaying(MovieData mdata)
		{
			handleStart((MovieInterData)mdata);
		}

		@Override
		public void onFinishedPlaying(MovieData mdata)
		{
			handleFinish((MovieInterData)mdata);
		}

		@Override
		public void onAdClose(MovieData mdata)
		{
			handleClose((MovieInterData)mdata);
		}

		@Override
		public void onFailedPlaying(MovieData mdata)
		{
			handleFailure((MovieInterData)mdata);
		}

		public void handleStart(MovieInterData data)
		{
			Log.d("AdsAdfurikunInters", "AdsAdfurikunInterstitial onStartPlaying name[" + data.adnetworkKey + "] key[" + data.adnetworkName + "]");
			// The reward is earned at start, not at finish, so closing a premium ad early still
			// pays unless a failure clears it first.
			if (premium)
				rewardEarned = true;
			CommonFunction.onAdsInterstitialStarted();
		}

		public void handleFinish(MovieInterData data)
		{
			// Only logs; the reward and cooldown are driven by start and close.
			Log.d("AdsAdfurikunInters", "AdsAdfurikunInterstitial onFinishedPlaying name[" + data.adnetworkKey + "] key[" + data.adnetworkName + "]");
		}

		public void handleClose(MovieInterData data)
		{
			Log.d("AdsAdfurikunInters", "AdsAdfurikunInterstitial onAdClose name[" + data.adnetworkKey + "] key[" + data.adnetworkName + "]");
			if (premium)
			{
				if (rewardEarned)
					CommonFunction.onAdsInterstitialReward();
				rewardEarned = false;
			}
			CommonFunction.onAdsInterstitialClosed();
			// allow the next interstitial only after a 10 second cooldown
			new CountDownTimer(10000, 1000)
			{
				@Override
				public void onTick(long millisUntilFinished) {}

				@Override
				public void onFinish()
				{
					// Fires 10000 ms after close, so a close at time t refuses shows until t plus
					// 10 seconds.
					ready = true;
				}
			}.start();
		}

		public void handleFailure(MovieInterData data)
		{
			Log.d("AdsAdfurikunInters", "AdsAdfurikunInterstitial onFailedPlaying name[" + data.adnetworkKey + "] key[" + data.adnetworkName + "]");
			// A failed play re-enables showing at once, with no cooldown.
			ready = true;
			if (premium)
			{
				rewardEarned = false;
				CommonFunction.onAdsInterstitialFailed();
			}
		}
	}
}
