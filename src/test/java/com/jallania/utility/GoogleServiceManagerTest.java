/*
 * Exercises the licence check, banner and rewarded video through the real MainActivity. Results
 * are read from views, toasts, dialogs, lock-task state and the analytics messages logged under
 * the FirebaseAnalytics tag. start() idles the main looper so posted ad loads finish. Reward
 * windows are set up by writing rewardTime to the app's preferences before starting.
 */
package com.jallania.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.jallania.mybabyxmasphone.MainActivity;
import com.jallania.mybabyxmasphone.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The licence check, the banner and the rewarded video, through MainActivity and the ad stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class GoogleServiceManagerTest {
	/**
	 * Three hours in milliseconds, 10,800,000, the length of the ad-free reward window.
	 */
	private static final long hours3 = 3 * 60 * 60 * 1000;

	private ActivityController<MainActivity> controller;
	private MainActivity activity;

	private MainActivity start() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		// Ad loads complete through posts to the main looper, so they run here.
		ShadowLooper.idleMainLooper();
		return activity;
	}

	private void storeRewardTime(long time) {
		// commit writes synchronously, so the value is in place before the next start reads it.
		RuntimeEnvironment.getApplication().getSharedPreferences(RuntimeEnvironment.getApplication().getPackageName(), Context.MODE_PRIVATE)
				.edit().putLong("rewardTime", time).commit();
	}

	private FrameLayout adLayout() {
		return activity.findViewById(R.id.adLayout);
	}

	private AdView adView() {
		return (AdView) adLayout().getChildAt(0);
	}

	private View rewardButton() {
		return activity.findViewById(R.id.btnReward);
	}

	/** Both ads asked for: the reward loaded and the banner's load was requested. */
	private boolean adsLoaded() {
		// Inside the reward window neither condition holds, so the result is false there.
		return rewardButton().getVisibility() == View.VISIBLE && events().contains("state {reward=false}");
	}

	private android.app.ActivityManager lock() {
		android.app.ActivityManager system = (android.app.ActivityManager) activity.getSystemService(Activity.ACTIVITY_SERVICE);
		activity.findViewById(R.id.btnLock).performClick();
		assertEquals(android.app.ActivityManager.LOCK_TASK_MODE_LOCKED, system.getLockTaskModeState());
		return system;
	}

	private List<String> events() {
		List<String> events = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics"))
			events.add(item.msg.replace("Bundle[", "").replace("]", ""));
		return events;
	}

	@Test
	public void licenceCheckLoadsAdsWithoutAValidProKey() {
		start();
		assertTrue(adsLoaded());
		// Clears the first run's events so the second start is judged on its own.
		ShadowLog.clear();

		PackageInfo proKey = new PackageInfo();
		proKey.packageName = activity.getString(R.string.basePackage);
		// An installed package named as basePackage makes the app ask that package for the licence
		// instead of loading ads.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(proKey);
		start();
		ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, request.intent.getAction());
		assertEquals(proKey.packageName, request.intent.getPackage());
		int[] salt = request.intent.getIntArrayExtra("salt");
		assertEquals(10, salt.length);
		// No ads are asked for while the answer is pending.
		assertFalse(adsLoaded());

		int[] wrong = salt.clone();
		// Changing the first two values makes the answer invalid. The app then stays non-pro and
		// falls back to ads.
		wrong[0] += 3;
		wrong[1] += 1;
		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().putExtra("salt", wrong));
		ShadowLooper.idleMainLooper();
		assertFalse(activity.isPro);
		assertTrue(adsLoaded());
	}

	@Test
	public void bannerIsSizedLoggedAndFollowsTheActivity() {
		start();
		assertEquals(AdSize.BANNER, adView().getAdSize());
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		float density = activity.getResources().getDisplayMetrics().density;
		// The banner's 50 dp height in pixels, for example 100 at density 2.
		assertEquals(Math.round(50 * density), adView().getHeight());
		assertTrue(events().contains("adShow {isReset=0}"));
		android.app.ActivityManager system = lock();
		adView().performClick();
		// Opening the ad ends lock-task mode.
		assertEquals(android.app.ActivityManager.LOCK_TASK_MODE_NONE, system.getLockTaskModeState());

		activity.serviceManager.onAdFailedToLoad(3);
		activity.serviceManager.onAdFailedToLoad(3);
		List<String> events = events();
		// Two failures with code 3 log the info event once but a numbered adFailed each time.
		// Bundle key order is not fixed, so both orders are accepted.
		assertEquals(1, events.stream().filter(e -> e.startsWith("adFailedInfo ")).count());
		assertTrue(events.contains("adFailed {count=1, code=3}") || events.contains("adFailed {code=3, count=1}"));
		assertTrue(events.contains("adFailed {count=2, code=3}") || events.contains("adFailed {code=3, count=2}"));

		AdView adView = adView();
		controller.pause();
		// ReflectionHelpers reads the AdView's private paused flag, which pause sets and resume
		// clears.
		assertTrue((Boolean) ReflectionHelpers.getField(adView, "paused"));
		controller.resume();
		assertFalse((Boolean) ReflectionHelpers.getField(adView, "paused"));
		controller.pause().stop().destroy();
		// Destroying the activity destroys the banner, which drops its listener.
		assertNull(ReflectionHelpers.getField(adView, "adListener"));

		// An xlarge screen gets the larger LEADERBOARD banner.
		RuntimeEnvironment.setQualifiers("+xlarge");
		start();
		assertEquals(AdSize.LEADERBOARD, adView().getAdSize());
	}

	@Test
	public void rewardedVideoHidesTheBannerForThreeHours() {
		start();
		assertTrue(ShadowToast.showedToast(activity.getString(R.string.rewardloaded)));
		// The reward button is animated once a video has loaded.
		assertTrue(rewardButton().getAnimation() != null);
		android.app.ActivityManager system = lock();

		rewardButton().performClick();
		AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.notice), shadowOf(first).getTitle().toString());
		// A second click before the first dialog is answered opens another dialog.
		rewardButton().performClick();
		AlertDialog second = ShadowAlertDialog.getLatestAlertDialog();

		long before = System.currentTimeMillis();
		first.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// The stored value is the end of the window: the click time plus three hours.
		long stored = activity.getPreferences("rewardTime", 0L);
		assertTrue(stored >= before + hours3 && stored <= System.currentTimeMillis() + hours3);
		assertEquals(View.GONE, adLayout().getVisibility());
		assertEquals(View.INVISIBLE, rewardButton().getVisibility());
		assertTrue(ShadowToast.showedToast(activity.getString(R.string.rewardedNow)));
		assertEquals(activity.getString(R.string.rewarded) + "3h 0m", ShadowToast.getTextOfLatestToast());
		// Showing the video ended lock-task mode.
		assertEquals(android.app.ActivityManager.LOCK_TASK_MODE_NONE, system.getLockTaskModeState());

		// a second dialog left open: no video is loaded any more
		second.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(activity.getString(R.string.rewardshowerror), ShadowToast.getTextOfLatestToast());

		// a restart inside the window keeps the banner hidden and asks for no ads
		ShadowLog.clear();
		start();
		assertEquals(View.GONE, adLayout().getVisibility());
		// Time left just under three hours shows as 2h 59m because minutes are rounded down; for
		// example, 10,799,900 ms is 2 h 59.998 min.
		assertEquals(activity.getString(R.string.rewarded) + "2h 59m", ShadowToast.getTextOfLatestToast());
		// The logged state now reports the reward, and the reward button stays hidden.
		assertTrue(events().contains("state {reward=true}"));
		assertEquals(View.INVISIBLE, rewardButton().getVisibility());
	}

	@Test
	public void rewardWindowEdgesCountAsExpired() {
		// A stored end more than three hours ahead, here by one minute, is treated as expired, so
		// ads load.
		storeRewardTime(System.currentTimeMillis() + hours3 + 60000);
		start();
		assertEquals(View.VISIBLE, adLayout().getVisibility());
		assertTrue(adsLoaded());

		// An end already past, here by one second, is expired too.
		storeRewardTime(System.currentTimeMillis() - 1000);
		start();
		assertEquals(View.VISIBLE, adLayout().getVisibility());
		assertTrue(adsLoaded());
	}

	@Test
	public void bannerReturnsAndAdsReloadWhenTheTimerEnds() throws InterruptedException {
		// A window ending in 2 s hides the banner and holds off loading.
		storeRewardTime(System.currentTimeMillis() + 2000);
		start();
		assertEquals(View.GONE, adLayout().getVisibility());
		assertFalse(adsLoaded());
		// Polls up to 100 times with 50 ms sleeps, about 5 s, and runs main-looper work each time
		// until the banner shows again.
		for (int i = 0; i < 100 && adLayout().getVisibility() != View.VISIBLE; i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		assertEquals(View.VISIBLE, adLayout().getVisibility());
		assertTrue(adsLoaded());
	}

	@Test
	public void failedRewardLoadRetriesAfterThirtySeconds() {
		start();
		int toasts = ShadowToast.shownToastCount();
		activity.serviceManager.onRewardedVideoAdFailedToLoad(3);
		// No reload toast after 29 s of simulated time. At 30 s the retried load succeeds and
		// shows its toast.
		ShadowLooper.idleMainLooper(29, TimeUnit.SECONDS);
		assertEquals(toasts, ShadowToast.shownToastCount());
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		assertEquals(activity.getString(R.string.rewardloaded), ShadowToast.getTextOfLatestToast());
	}
}
