/*
 * Shows a banner ad and offers a rewarded video ad in the host activity, and logs ad state and
 * load failures to Firebase Analytics. The constructor builds the banner, registers this object as
 * the listener for both ad types, and reads a stored expiry time for a reward. While a reward is
 * active (isRewarded), the banner is hidden and paused, and a Timer brings it back when the time
 * runs out. Watching a video sets isRewarded in onRewarded, and onRewardedVideoAdClosed then
 * stores a new expiry and starts the hidden period. The host should forward onPause, onResume and
 * onDestroy, and call startLoadAd and startLoadReward to begin loading.
 */
package com.jallania.utility;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.jallania.mybabyxmasphone.R;
import com.jallania.widget.ImageButton;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Timer;
import java.util.TimerTask;

public class GoogleServiceManager extends AdListener implements RewardedVideoAdListener {
	private static final String tag = "GoogleServiceManager";
	private ImageButton btnReward = null;
	/**
	 * Shared by the UI callbacks and the timer thread; while true, banner and reward loading are
	 * skipped.
	 */
	private boolean isRewarded = false;
	/**
	 * 3 * 60 * 60 * 1000 = 10,800,000 ms, which is three hours without the banner for each
	 * rewarded video.
	 */
	private long rewardMax = 3 * 60 * 60 * 1000;
	/**
	 * Preference key under which the absolute expiry time of the reward is stored, in epoch
	 * milliseconds.
	 */
	private String stringReward = "rewardTime";
	private Animation btnRewardAnim = null;

	private ActivityManager activityManager;
	private RewardedVideoAd mRewardedVideoAd;
	private AdView adView;
	private FirebaseAnalytics mFirebaseAnalytics;
	private float density;
	private FrameLayout adLayout;
	/**
	 * Holds at most one pending expiry task: renderReward only schedules one when this is null,
	 * and RewardTimerTask clears it.
	 */
	private Timer timer = null;
	/**
	 * The extra event with device and view sizes is logged only for the first banner failure in
	 * this object's life.
	 */
	private boolean isFirstAdFailed = true;
	private int adFailedCount = 0;

	public GoogleServiceManager(ActivityManager _activityManager) {
		activityManager = _activityManager;
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(activityManager);
		density = activityManager.getResources().getDisplayMetrics().density;

		// adLayout must be found before createAdView, which sets its visibility, and before
		// addView below.
		adLayout = activityManager.findViewById(R.id.adLayout);
		MobileAds.initialize(activityManager, new OnInitializationCompleteListener() {
			@Override
			public void onInitializationComplete(InitializationStatus initializationStatus) {

			}
		});
		createAdView();
		createReward();
		adLayout.addView(adView);
		// The stored default of 0 gives a negative difference, so a fresh install starts in banner
		// mode.
		long lastRewarded = activityManager.getPreferences(stringReward, 0L);
		// Example: if the stored expiry is now plus 90 minutes, diffReward is 5,400,000 and
		// renderReward shows 1h 30m. A value more than rewardMax in the future is treated as
		// expired.
		long diffReward = lastRewarded - System.currentTimeMillis();

		if (diffReward > rewardMax || diffReward <= 0) {
			//보상형 적용 끝 : 표준 광고 실행
		} else {
			//보상형 적용 : 배너 광고 안씀
			isRewarded = true;
			renderReward(diffReward);
		}
	}

	/**
	 * Builds a new request on each call, with the same test devices and keywords, for both the
	 * banner and the rewarded loads.
	 */
	public AdRequest getAdRequest() {
		return new AdRequest.Builder().
				addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").
				addTestDevice("9C3C55DA79DAE09C8A6A9D305D4DBACB").
				addTestDevice("F461A6B4E5AC68ADAECE67354891A977").
				addTestDevice("F281DFAD77F4805773E857AC0E704635").
				addTestDevice("78F381E55D02DE7DB8B725EEB3282B18").
				addKeyword("parenting").
				addKeyword("baby").
				addKeyword("toy").
				addKeyword("mother").
				addKeyword("father").
				addKeyword("mom").
				addKeyword("papa").
				addKeyword("Childbirth").
				addKeyword("baby care").
				addKeyword("Baby Sitter").
				build();
	}

	private void createReward() {
		mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(activityManager);
		// Reward callbacks come back to the methods of this class.
		mRewardedVideoAd.setRewardedVideoAdListener(this);
	}

	private void createAdView() {
		adView = new AdView(activityManager);
		// Masking keeps only the screen-size bits. Large screens get FULL_BANNER, xlarge screens
		// get LEADERBOARD, and normal, small or undefined screens get BANNER.
		int screenLayout = activityManager.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		switch (screenLayout) {
			case Configuration.SCREENLAYOUT_SIZE_LARGE:
				adView.setAdSize(AdSize.FULL_BANNER);
				adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
				break;
			case Configuration.SCREENLAYOUT_SIZE_XLARGE:
				adView.setAdSize(AdSize.LEADERBOARD);
				adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
				break;
			case Configuration.SCREENLAYOUT_SIZE_NORMAL:
				adView.setAdSize(AdSize.BANNER);
				adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
				break;
			default:
				adView.setAdSize(AdSize.BANNER);
				adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
				break;
		}
		adView.setAdListener(this);
		// When a reward is active, the constructor calls renderReward right after this, which
		// hides the layout again.
		adLayout.setVisibility(View.VISIBLE);
	}

	private void renderReward(long diffReward) {
		String rewarded = activityManager.getString(R.string.rewarded);
		// Integer division drops seconds. For example, 5,400,000 ms gives 90 minutes, so hour is 1
		// and minute is 30, while 59,999 ms shows 0h 0m.
		long minutes = diffReward / 60000;
		long hour = (minutes / 60);
		long minute = (minutes % 60);
		rewarded = rewarded + hour + "h " + minute + "m";
		Toast.makeText(activityManager, rewarded, Toast.LENGTH_LONG).show();
		// The view changes go through runOnUiThread so that they run on the main thread whichever
		// thread calls this.
		activityManager.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				adLayout.setVisibility(View.GONE);
				adView.pause();
			}
		});
		// If an expiry task is already pending, no new one is scheduled, and the earlier expiry
		// time stands.
		if (timer == null) {
			timer = new Timer();
			timer.schedule(new RewardTimerTask(), diffReward);
		}
	}

	/**
	 * Uses btnReward on Ok, so setBtnReward must have been given a button first. The video is
	 * shown only if one has loaded; otherwise a toast explains this.
	 */
	public void showReward() {
		new AlertDialog.Builder(activityManager).setTitle(R.string.notice)
				.setMessage(R.string.rewardText)
				.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (mRewardedVideoAd.isLoaded()) {
							btnReward.clearAnimation();
							btnReward.setVisibility(View.INVISIBLE);
							mRewardedVideoAd.show();
						} else {
							Toast.makeText(activityManager, R.string.rewardshowerror, Toast.LENGTH_LONG).show();
						}
					}
				}).setNegativeButton("No", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		}).setCancelable(true).create().show();
	}

	public void setBtnReward(ImageButton btnReward) {
		this.btnReward = btnReward;
		// A null button is accepted; then only the field and the animation are set.
		if (btnReward != null) {

			btnReward.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showReward();
				}
			});
		}
		// The animation is loaded once and reused each time onRewardedVideoAdLoaded shows the
		// button.
		if (btnRewardAnim == null) {
			btnRewardAnim = AnimationUtils.loadAnimation(activityManager,
					R.anim.btn_ad_ani);
		}
	}

	@Override
	public void onAdClosed() {
		super.onAdClosed();
	}

	@Override
	public void onAdFailedToLoad(int errorCode) {
		if (isFirstAdFailed) {
			isFirstAdFailed = false;
			Bundle params = new Bundle();
			params.putString("adsize", adView.getAdSize().toString());
			params.putString("adViewSize", adView.getWidth() + "x" + adView.getHeight());
			params.putString("resolution",
					activityManager.getResources().getDisplayMetrics().widthPixels + "x" +
							activityManager.getResources().getDisplayMetrics().heightPixels + "x" +
							activityManager.getResources().getDisplayMetrics().density);
			mFirebaseAnalytics.logEvent("adFailedInfo", params);
			super.onAdFailedToLoad(errorCode);
		}
		// Every failure logs its error code and a running count.
		Bundle params = new Bundle();
		params.putString("code", errorCode + "");
		// Pre-increment, so the first failure logs a count of 1.
		params.putInt("count", ++adFailedCount);
		mFirebaseAnalytics.logEvent("adFailed", params);
		super.onAdFailedToLoad(errorCode);
	}

	@Override
	public void onAdLeftApplication() {
		super.onAdLeftApplication();
	}

	@Override
	public void onAdOpened() {
		// Leaves lock task mode whenever a banner ad opens; onRewardedVideoAdOpened does the same
		// for the video.
		activityManager.stopLockTask();
		super.onAdOpened();
	}

	@Override
	public void onAdLoaded() {
		super.onAdLoaded();

		// The size check runs only when the view reports zero height after loading, and it
		// measures again 3000 ms later.
		if (adView.getHeight() == 0) { //State:unknown 상태
			adLayout.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (adView != null) {
						// Expected pixel height is the dp height times density. For example,
						// BANNER is 50 dp, so at density 2.0 it should be 100 px; a measured 97
						// gives a diff of 3 and logs adNotShow, while 99 logs adShow.
						float diff = adView.getAdSize().getHeight() * density - adView.getHeight();
						if (Math.abs(diff) > 2) {
							Bundle params = new Bundle();
							params.putString("adsize", adView.getAdSize().toString());
							params.putString("adViewSize", adView.getWidth() + "x" + adView.getHeight());
							params.putString("adLayoutSize", adLayout.getWidth() + "x" + adLayout.getHeight());
							params.putString("resolution",
									activityManager.getResources().getDisplayMetrics().widthPixels + "x" +
											activityManager.getResources().getDisplayMetrics().heightPixels + "x" +
											activityManager.getResources().getDisplayMetrics().density);
							params.putString("info", adView.getAdSize().toString() + "-" + adView.getHeight() + "-" + density);
							params.putString("isReset", "0");
							mFirebaseAnalytics.logEvent("adNotShow", params);
						} else {
							Bundle params = new Bundle();
							params.putString("isReset", "0");
							mFirebaseAnalytics.logEvent("adShow", params);
						}
					}
				}
			}, 3000);
		}

	}

	public void onPause() {
		// While rewarded, the banner stays paused as renderReward left it.
		if (adView != null && !isRewarded) {
			adView.pause();
		}
	}

	public void onResume() {
		if (adView != null && !isRewarded) {
			adView.resume();
		}
	}

	/**
	 * After this, adView and mRewardedVideoAd are null, so startLoadAd and startLoadReward do
	 * nothing. Cancelling the timer drops any pending expiry.
	 */
	public void onDestroy() {
		if (adView != null) {
			adView.destroy();
			adView = null;
		}
		if (timer != null) {
			try {
				timer.cancel();
			} catch (Exception e) {
			} finally {
				timer = null;
			}
		}
		try {
			if (mRewardedVideoAd != null)
				mRewardedVideoAd.destroy(activityManager);
		} catch (Exception e) {
		} finally {
			mRewardedVideoAd = null;
		}

	}

	@Override
	public void onRewardedVideoAdLoaded() {
		if (btnReward != null) {
			// Posting to the button's queue keeps the view change on the main thread.
			btnReward.post(new Runnable() {
				@Override
				public void run() {
					btnReward.setVisibility(View.VISIBLE);
					btnReward.startAnimation(btnRewardAnim);
				}
			});
		}
		Toast.makeText(activityManager, R.string.rewardloaded, Toast.LENGTH_LONG).show();
	}

	@Override
	public void onRewardedVideoAdOpened() {
		activityManager.stopLockTask();
	}

	@Override
	public void onRewardedVideoStarted() {

	}

	@Override
	public void onRewardedVideoAdClosed() {
		// If a reward was just earned, isRewarded is already true, so this load is skipped;
		// RewardTimerTask reloads the video after expiry.
		this.startLoadReward();

		// Only true if onRewarded fired before the close; closing early stores nothing.
		if (isRewarded) {
			// Stores an absolute expiry, so a restart within three hours finds it in the
			// constructor.
			activityManager.setPreferences(stringReward, System.currentTimeMillis() + rewardMax);
			renderReward(rewardMax);
		}
	}

	@Override
	public void onRewarded(RewardItem rewardItem) {
		isRewarded = true;
		Toast.makeText(activityManager, R.string.rewardedNow, Toast.LENGTH_LONG).show();
	}

	@Override
	public void onRewardedVideoAdLeftApplication() {
	}

	@Override
	public void onRewardedVideoAdFailedToLoad(int i) {
		// Retries after 30,000 ms, on the main thread through adLayout, and it does so again after
		// each failure.
		adLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				startLoadReward();
			}
		}, 30000);
	}

	@Override
	public void onRewardedVideoCompleted() {
	}

	public void startLoadAd() {
		if (adView != null) {
			// Logs the reward state on each call. The banner load is skipped if one is still
			// loading, but resume is always called.
			if (isRewarded) {
				sendEvent("state", "reward", "true");
			} else {
				if (!adView.isLoading())
					adView.loadAd(this.getAdRequest());
				adView.resume();
				sendEvent("state", "reward", "false");
			}
		}

	}

	public void startLoadReward() {
		// No video is loaded while a reward is active.
		if (mRewardedVideoAd != null && !isRewarded)
			mRewardedVideoAd.loadAd("ca-app-pub-0000000000000000/1111111111", this.getAdRequest());
	}

	public void sendEvent(String name, String key, String value) {
		Bundle params = new Bundle();
		params.putString(key, value);
		this.mFirebaseAnalytics.logEvent(name, params);
	}

	/**
	 * Only changes the container's visibility; the ad itself is neither paused nor resumed.
	 */
	public void hideBanner(boolean hide) {
		if (hide)
			adLayout.setVisibility(View.GONE);
		else
			adLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Runs on the Timer's own thread. It clears isRewarded and the timer field first, so a later
	 * renderReward can schedule a new task, and then shows the banner and reloads both ads on the
	 * UI thread.
	 */
	class RewardTimerTask extends TimerTask {
		@Override
		public void run() {
			isRewarded = false;
			Timer expired = timer;
			timer = null;
			// Cancelling from inside its own task stops the timer thread once this run returns.
			if (expired != null)
				expired.cancel();
			activityManager.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					adLayout.setVisibility(View.VISIBLE);
					startLoadReward();
					startLoadAd();
				}
			});
		}
	}

	public static void sendExcption(Exception e) {
	}
}
