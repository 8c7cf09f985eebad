/* Stand-in for the Google Mobile Ads SDK's banner, a service not served here: a view that, once an ad
 * "loads", shows a plain grey placeholder of its AdSize (and takes no room before that). */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class AdView extends View {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private AdSize adSize;
	private AdListener adListener;
	private boolean loading;
	private boolean loaded;
	private boolean paused;

	public AdView(Context context) {
		super(context);
		setClickable(true);
	}

	public void setAdSize(AdSize adSize) {
		this.adSize = adSize;
	}

	public AdSize getAdSize() {
		return adSize;
	}

	/**
	 * The id is ignored here, unlike the SDK, where loadAd throws if no id was set.
	 */
	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public boolean isLoading() {
		return loading;
	}

	/**
	 * Always succeeds on the next main-looper turn, unlike the SDK, which fetches over the network
	 * and can report failure.
	 */
	public void loadAd(AdRequest request) {
		loading = true;
		handler.post(new Runnable() {
			@Override
			public void run() {
				loading = false;
				loaded = true;
				requestLayout();
				if (adListener != null)
					adListener.onAdLoaded();
			}
		});
	}

	public void pause() {
		paused = true;
	}

	public void resume() {
		paused = false;
	}

	public void destroy() {
		handler.removeCallbacksAndMessages(null);
		adListener = null;
	}

	/** A tap on a loaded ad opens it. */
	@Override
	public boolean performClick() {
		super.performClick();
		if (loaded && adListener != null)
			adListener.onAdOpened();
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		if (loaded)
			setMeasuredDimension(Math.round(adSize.getWidth() * density), Math.round(adSize.getHeight() * density));
		else
			setMeasuredDimension(0, 0);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		paint.setColor(Color.LTGRAY);
		canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
		paint.setColor(Color.BLACK);
		paint.setTextSize(getHeight() / 2f);
		paint.setTextAlign(Paint.Align.CENTER);
		canvas.drawText("Ad", getWidth() / 2f, getHeight() * 0.7f, paint);
	}
}
