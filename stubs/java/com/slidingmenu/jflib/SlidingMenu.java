/*
 * Stand-in for Jeremy Feinstein's SlidingMenu library, renamed to com.slidingmenu.jflib (not
 * served by any registry). A left menu ("behind" view) under the content ("above" view): opening
 * slides the content right by the width minus the behind offset; a horizontal swipe on the
 * content (as the touch mode allows) or toggle() opens and closes it.
 */
package com.slidingmenu.jflib;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.widget.FrameLayout;

public class SlidingMenu extends ViewGroup {

	/** Touch modes of the content: swipe from the left margin only, anywhere, or not at all. */
	public static final int TOUCHMODE_MARGIN = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int TOUCHMODE_NONE = 2;

	public interface OnOpenListener {
		void onOpen();
	}

	private static final int SLIDE_DURATION_MS = 250;
	private static final int TOUCH_MARGIN_DP = 48;

	private final FrameLayout mBehind;
	private final FrameLayout mAbove;
	private final int mTouchSlop;

	private int mBehindOffset;
	private int mShadowWidth;
	private Drawable mShadowDrawable;
	private float mFadeDegree;
	private int mTouchModeAbove = TOUCHMODE_MARGIN;
	private OnOpenListener mOpenListener;
	private boolean mMenuShowing;

	private boolean mGestureAllowed;
	private boolean mDragging;
	private float mDownX;
	private float mDownY;
	private float mDragOriginX;
	private float mDragOriginTranslation;

	public SlidingMenu(Context context) {
		super(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mBehind = new FrameLayout(context);
		mBehind.setVisibility(View.INVISIBLE);
		mAbove = new FrameLayout(context);
		TypedArray a = context.getTheme().obtainStyledAttributes(new int[] { android.R.attr.windowBackground });
		Drawable background = a.getDrawable(0);
		a.recycle();
		if (background != null) {
			mAbove.setBackground(background);
		}
		addView(mBehind);
		addView(mAbove);
	}

	/** Replaces the menu with the given layout. */
	public void setMenu(int layoutResId) {
		setMenu(LayoutInflater.from(getContext()).inflate(layoutResId, mBehind, false));
	}

	public void setMenu(View view) {
		mBehind.removeAllViews();
		mBehind.addView(view);
	}

	/** Replaces the content with the given layout. */
	public void setContent(int layoutResId) {
		setContent(LayoutInflater.from(getContext()).inflate(layoutResId, mAbove, false));
	}

	public void setContent(View view) {
		mAbove.removeAllViews();
		mAbove.addView(view);
	}

	public void setContent(View view, ViewGroup.LayoutParams params) {
		mAbove.removeAllViews();
		mAbove.addView(view, params);
	}

	public void setShadowWidthRes(int resId) {
		mShadowWidth = getResources().getDimensionPixelSize(resId);
		invalidate();
	}

	@SuppressWarnings("deprecation")
	public void setShadowDrawable(int resId) {
		mShadowDrawable = getResources().getDrawable(resId);
		invalidate();
	}

	/** How much of the content stays visible when the menu is open. */
	public void setBehindOffsetRes(int resId) {
		mBehindOffset = getResources().getDimensionPixelOffset(resId);
		requestLayout();
	}

	/** 0 keeps the menu fully bright while sliding, 1 fades it in from fully transparent. */
	public void setFadeDegree(float fadeDegree) {
		if (fadeDegree < 0 || fadeDegree > 1) {
			throw new IllegalArgumentException("The fade degree must be between 0 and 1");
		}
		mFadeDegree = fadeDegree;
	}

	public void setTouchModeAbove(int touchMode) {
		if (touchMode != TOUCHMODE_MARGIN && touchMode != TOUCHMODE_FULLSCREEN && touchMode != TOUCHMODE_NONE) {
			throw new IllegalArgumentException("Bad touch mode " + touchMode);
		}
		mTouchModeAbove = touchMode;
	}

	/** Called each time the menu starts opening. */
	public void setOnOpenListener(OnOpenListener listener) {
		mOpenListener = listener;
	}

	public boolean isMenuShowing() {
		return mMenuShowing;
	}

	public void toggle() {
		if (mMenuShowing) {
			showContent();
		} else {
			showMenu();
		}
	}

	public void showMenu() {
		setMenuShowing(true);
	}

	public void showContent() {
		setMenuShowing(false);
	}

	private void setMenuShowing(boolean show) {
		boolean opening = show && !mMenuShowing;
		mMenuShowing = show;
		if (opening && mOpenListener != null) {
			mOpenListener.onOpen();
		}
		slideTo(show ? getMenuWidth() : 0);
	}

	private int getMenuWidth() {
		return Math.max(0, getWidth() - mBehindOffset);
	}

	private void slideTo(float translation) {
		mAbove.animate().cancel();
		if (getWidth() == 0 || !isShown()) {
			// not laid out yet: onLayout places the content
			setAboveTranslation(translation);
			return;
		}
		mBehind.setVisibility(View.VISIBLE);
		ViewPropertyAnimator animator = mAbove.animate().translationX(translation).setDuration(SLIDE_DURATION_MS);
		animator.setUpdateListener(new android.animation.ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(android.animation.ValueAnimator animation) {
				onAboveMoved();
			}
		});
		animator.withEndAction(new Runnable() {
			@Override
			public void run() {
				onAboveMoved();
			}
		});
	}

	private void setAboveTranslation(float translation) {
		mAbove.setTranslationX(Math.max(0, Math.min(translation, getMenuWidth())));
		onAboveMoved();
	}

	/** Keeps the menu visibility, its fade and the shadow in step with the content position. */
	private void onAboveMoved() {
		float translation = mAbove.getTranslationX();
		int menuWidth = getMenuWidth();
		mBehind.setVisibility(translation > 0 ? View.VISIBLE : View.INVISIBLE);
		float openFraction = menuWidth > 0 ? translation / menuWidth : 0;
		mBehind.setAlpha(1 - mFadeDegree * (1 - openFraction));
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(0, widthMeasureSpec);
		int height = getDefaultSize(0, heightMeasureSpec);
		setMeasuredDimension(width, height);
		int menuWidth = Math.max(0, width - mBehindOffset);
		mBehind.measure(MeasureSpec.makeMeasureSpec(menuWidth, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		mAbove.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;
		mBehind.layout(0, 0, mBehind.getMeasuredWidth(), height);
		mAbove.layout(0, 0, width, height);
		if (changed && !mDragging) {
			// a new size moves the open position
			mAbove.animate().cancel();
			setAboveTranslation(mMenuShowing ? getMenuWidth() : 0);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		float translation = mAbove.getTranslationX();
		if (mShadowDrawable != null && mShadowWidth > 0 && translation > 0) {
			int right = Math.round(translation);
			mShadowDrawable.setBounds(right - mShadowWidth, 0, right, getHeight());
			mShadowDrawable.draw(canvas);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		float x = ev.getX();
		float y = ev.getY();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = x;
			mDownY = y;
			mDragging = false;
			if (mMenuShowing) {
				// the visible strip of content belongs to the menu gesture: tap or drag closes
				mGestureAllowed = x >= mAbove.getTranslationX();
				return mGestureAllowed;
			}
			mGestureAllowed = mTouchModeAbove == TOUCHMODE_FULLSCREEN
					|| (mTouchModeAbove == TOUCHMODE_MARGIN && x <= dp(TOUCH_MARGIN_DP));
			return false;
		case MotionEvent.ACTION_MOVE:
			return mGestureAllowed && startDragIfHorizontal(x, y);
		default:
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!mGestureAllowed) {
			return false;
		}
		float x = ev.getX();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			return true;
		case MotionEvent.ACTION_MOVE:
			if (mDragging || startDragIfHorizontal(x, ev.getY())) {
				setAboveTranslation(mDragOriginTranslation + x - mDragOriginX);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mDragging) {
				mDragging = false;
				boolean open = mAbove.getTranslationX() > getMenuWidth() / 2f;
				if (open != mMenuShowing) {
					setMenuShowing(open);
				} else {
					slideTo(open ? getMenuWidth() : 0);
				}
			} else if (mMenuShowing && ev.getActionMasked() == MotionEvent.ACTION_UP) {
				showContent();
			}
			mGestureAllowed = false;
			return true;
		default:
			return true;
		}
	}

	/** Starts a drag when the finger moved sideways, towards opening or closing as the state allows. */
	private boolean startDragIfHorizontal(float x, float y) {
		float dx = x - mDownX;
		float dy = y - mDownY;
		boolean rightWay = mMenuShowing ? dx < 0 : dx > 0;
		if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy) && rightWay) {
			mDragging = true;
			mDragOriginX = x;
			mAbove.animate().cancel();
			mDragOriginTranslation = mAbove.getTranslationX();
			mBehind.setVisibility(View.VISIBLE);
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			return true;
		}
		return false;
	}

	private float dp(int value) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}
}
