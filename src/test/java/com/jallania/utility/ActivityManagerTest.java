/*
 * Checks the lock and exit behaviour of MainActivity's base class through its real buttons. A
 * shadow of Activity counts lock-task starts and escape messages while the lock button is clicked
 * twice. The exit button gets synthetic drags, and a back press must not finish the activity. The
 * counters are static and are reset before each freshly built activity.
 */
package com.jallania.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.jallania.mybabyxmasphone.MainActivity;
import com.jallania.mybabyxmasphone.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/** Lock and slide to exit, through the controls of MainActivity. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ActivityManagerTest.ShadowLockTask.class)
public class ActivityManagerTest {
	/** The host's activity, which also counts lock task starts and escape messages. */
	@Implements(Activity.class)
	public static class ShadowLockTask extends ShadowActivity {
		/**
		 * Static because Robolectric creates the shadow itself, so the test can reach the counts
		 * only through the class.
		 */
		static int starts;
		static int escapeMessages;

		@Override
		@Implementation
		protected void startLockTask() {
			starts++;
			// Calling through keeps the shadow's lock-task state, which the test reads back as
			// LOCKED.
			super.startLockTask();
		}

		@Implementation
		protected void showLockTaskEscapeMessage() {
			// No call through, because only the count is wanted.
			escapeMessages++;
		}
	}

	private MainActivity activity;

	@Before
	public void start() {
		ShadowLockTask.starts = 0;
		ShadowLockTask.escapeMessages = 0;
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@Test
	public void lockButtonPinsOnceThenShowsHowToLeave() {
		android.app.ActivityManager system = (android.app.ActivityManager) activity.getSystemService(Activity.ACTIVITY_SERVICE);
		assertEquals(android.app.ActivityManager.LOCK_TASK_MODE_NONE, system.getLockTaskModeState());
		View lock = activity.findViewById(R.id.btnLock);
		lock.performClick();
		assertEquals(android.app.ActivityManager.LOCK_TASK_MODE_LOCKED, system.getLockTaskModeState());
		assertEquals(0, ShadowLockTask.escapeMessages);
		// The second click finds the task already locked. It shows the escape message and starts
		// no second lock, so both counts end at 1.
		lock.performClick();
		assertEquals(1, ShadowLockTask.starts);
		assertEquals(1, ShadowLockTask.escapeMessages);
	}

	private void slide(View button, float... xs) {
		long now = SystemClock.uptimeMillis();
		for (int i = 0; i < xs.length; i++) {
			// The first point is the press, the last is the release and all points between are
			// moves; y stays at 10.
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			// Event times step by 1 ms. SlideExitButton moves by the difference between each x and
			// the first x.
			button.dispatchTouchEvent(MotionEvent.obtain(now, now + i, action, xs[i], 10, 0));
		}
	}

	@Test
	public void slidingToTheEndExitsAndHalfWayReturns() {
		View track = activity.findViewById(R.id.exitBg);
		View button = activity.findViewById(R.id.btnExit);
		View arrow = activity.findViewById(R.id.arraw);
		// This is the length the test drags. It must be positive, which means the layout has left
		// the track room beyond the button.
		float end = track.getWidth() - button.getWidth();
		assertTrue(end > 0);

		// The release repeats the last move's x because ACTION_UP does not move the button. A stop
		// at halfway is short of the end, so the button snaps back to 0 and the arrow reappears.
		slide(button, 10, 10 + end / 4, 10 + end / 2, 10 + end / 2);
		assertFalse(activity.isFinishing());
		assertEquals(0, button.getTranslationX(), 0);
		assertEquals(View.VISIBLE, arrow.getVisibility());

		// The last move covers at least the button's own end, so the translation is clamped there
		// and the release at that point exits.
		slide(button, 10, 10 + end / 2, 10 + end, 10 + end);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void backKeyDoesNothing() {
		// Both halves of a back press are sent, and the activity must not begin finishing.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(activity.isFinishing());
	}
}
