package com.jallania.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jallania.utility.ActivityManager;

/**
 * The exit control: the user drags it along its track; released at the track's far end it closes the
 * activity, released earlier it goes back to its start. The arrow shows the way while it rests.
 */
public class SlideExitButton extends ImageView {
	private ActivityManager activityManager;
	private RelativeLayout track;
	private ImageView arrow;
	private float downX;

	public SlideExitButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void set(ActivityManager activityManager, RelativeLayout track, ImageView arrow) {
		this.activityManager = activityManager;
		this.track = track;
		this.arrow = arrow;
	}

	private float end() {
		return track.getWidth() - track.getPaddingRight() - getRight();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downX = event.getRawX();
				arrow.setVisibility(View.INVISIBLE);
				return true;
			case MotionEvent.ACTION_MOVE:
				setTranslationX(Math.max(0, Math.min(end(), event.getRawX() - downX)));
				return true;
			case MotionEvent.ACTION_UP:
				if (getTranslationX() >= end()) {
					activityManager.exit();
					return true;
				}
				// released early: back to the start
			case MotionEvent.ACTION_CANCEL:
				setTranslationX(0);
				arrow.setVisibility(View.VISIBLE);
				return true;
		}
		return false;
	}
}
