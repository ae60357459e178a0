package com.dalnetix.pelmeno.android;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Gesture Detector
 */
public class SwipeGestureDetector extends GestureDetector.SimpleOnGestureListener {

	private static final int SWIPE_MAX_OFF_PATH = 250;
	private static final int SWIPE_MIN_DISTANCE = 120;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;

	private ISwipeReactions swipeReactions;

	public SwipeGestureDetector(ISwipeReactions swipeReactions) {
		this.swipeReactions = swipeReactions;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		float xDelta = e1.getX() - e2.getX();
		float yDelta = e1.getY() - e2.getY();
		// Vertical is tested first, so a fling that qualifies on both axes is reported as up or
		// down.
		if (isSwipe(e1.getY(), e2.getY(), e1.getX(), e2.getX(), velocityY)) // top or bottom swipe
		{
			// Start minus end, so a positive delta means the finger moved up the screen, since y
			// grows downward.
			if (yDelta > 0) {
				this.swipeReactions.reactToSwipeUp(e1, e2, velocityX, velocityY);
			} else {
				this.swipeReactions.reactToSwipeDown(e1, e2, velocityX, velocityY);
			}
			return true;
		} else if (isSwipe(e1.getX(), e2.getX(), e1.getY(), e2.getY(), velocityX)) // left or right swipe
		{
			if (xDelta > 0) {
				this.swipeReactions.reactToSwipeLeft(e1, e2, velocityX, velocityY);
			} else {
				this.swipeReactions.reactToSwipeRight(e1, e2, velocityX, velocityY);
			}
			return true;
		}
		return false;
	}

	/**
	 * alongStart/alongEnd lie along the swipe axis and acrossStart/acrossEnd across it. A swipe
	 * needs at least 120 px of travel, at most 250 px of drift and at least 200 px/s; boundary values
	 * count. E.g. 150 along, 40 across and 300 px/s passes.
	 */
	private boolean isSwipe(float alongStart, float alongEnd, float acrossStart, float acrossEnd, float velocity) {
		return !(Math.abs(acrossStart - acrossEnd) > SWIPE_MAX_OFF_PATH) && !(Math.abs(velocity) < SWIPE_THRESHOLD_VELOCITY) && !(Math.abs(alongStart - alongEnd) < SWIPE_MIN_DISTANCE);
	}
}
