/*
 * Renders the set-up activity off-device and reports on it. After idling, the decor view is
 * measured and laid out again at its current size. Its views that carry an id are printed as an
 * indented tree, and the drawn result is written out as a PNG.
 */
package com.jallania.mybabyxmasphone;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

/**
 * Starts the app as Android would (the host's part): builds MainActivity, prints what the screen holds and
 * saves a screenshot to target/screen.png. Run by the README's start command; the plain test run skips it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Runs work posted during setup so the screen is in its settled state before it is
		// printed.
		ShadowLooper.idleMainLooper();
		View root = activity.getWindow().getDecorView();
		// EXACTLY specs at the current width and height keep the window size while forcing a fresh
		// pass, so views changed by posted work get real sizes.
		root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
		root.layout(0, 0, root.getWidth(), root.getHeight());
		System.out.println("display: \"" + ((TextView) activity.findViewById(R.id.textView)).getText() + "\"");
		print(activity, root, "");
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The path is relative to the working directory, and the target folder must already exist
		// or opening the stream throws.
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			// PNG is lossless, so the quality value of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: target/screen.png (" + root.getWidth() + "x" + root.getHeight() + ")");
	}

	/**
	 * Walks the tree depth first. Each view with an id prints one line of the form "name Class
	 * visible WxH", or "hidden" in place of visible.
	 */
	private static void print(MainActivity activity, View view, String indent) {
		if (view.getId() != View.NO_ID)
			System.out.println(indent + activity.getResources().getResourceEntryName(view.getId()) + " "
					+ view.getClass().getSimpleName() + (view.isShown() ? " visible " : " hidden ")
					+ view.getWidth() + "x" + view.getHeight());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(activity, ((ViewGroup) view).getChildAt(i), view.getId() != View.NO_ID ? indent + "  " : indent);
	}
}
