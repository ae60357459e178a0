package com.dalnetix.pelmeno.android;

import android.view.MotionEvent;

/**
 * The Interface ISwipeReactions.
 */
public interface ISwipeReactions {
	
	/**
	 * React to swipe left.
	 *
	 * @param e1 the e1
	 * @param e2 the e2
	 * @param velocityX the velocity x
	 * @param velocityY the velocity y
	 */
	void reactToSwipeLeft(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY);

	/**
	 * React to swipe right.
	 *
	 * @param e1 the e1
	 * @param e2 the e2
	 * @param velocityX the velocity x
	 * @param velocityY the velocity y
	 */
	void reactToSwipeRight(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY);

	/**
	 * React to swipe up.
	 *
	 * @param e1 the e1
	 * @param e2 the e2
	 * @param velocityX the velocity x
	 * @param velocityY the velocity y
	 */
	void reactToSwipeUp(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY);

	/**
	 * React to swipe down.
	 *
	 * @param e1 the e1
	 * @param e2 the e2
	 * @param velocityX the velocity x
	 * @param velocityY the velocity y
	 */
	void reactToSwipeDown(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY);
}
