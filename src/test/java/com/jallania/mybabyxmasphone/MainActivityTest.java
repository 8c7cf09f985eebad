/*
 * Builds MainActivity once through Robolectric's full setup and checks the starting screen. It
 * expects a fullscreen window, all fifteen keys decoded at 96 pixels wide and shown, the display,
 * a checked vibrate toggle, the lock and exit controls, the arrow, and a banner in the ad frame.
 */
package com.jallania.mybabyxmasphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ToggleButton;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	@Test
	public void startsWithKeysAndControls() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

		// Tests one bit of the window flags, so other flags may also be set.
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		// Keys 0 to 14: the twelve typing keys plus the melody, song and sound keys.
		for (int x = 0; x < 15; x++) {
			ImageView key = activity.findViewById(activity.getResources().getIdentifier("imageView" + x, "id", activity.getPackageName()));
			// the key's picture is read from its asset behind the 12-byte header
			assertEquals(96, ((BitmapDrawable) key.getDrawable()).getBitmap().getWidth());
			assertTrue(key.isShown());
		}
		assertTrue(activity.findViewById(R.id.textView).isShown());
		assertTrue(((ToggleButton) activity.findViewById(R.id.btnVibe)).isChecked());
		assertTrue(activity.findViewById(R.id.btnLock).isShown());
		assertTrue(activity.findViewById(R.id.btnExit).isShown());
		assertTrue(activity.findViewById(R.id.arraw).isShown());
		// The banner must be the frame's first child; GoogleServiceManagerTest reaches it the same
		// way.
		assertTrue(((FrameLayout) activity.findViewById(R.id.adLayout)).getChildAt(0) instanceof AdView);
	}
}
