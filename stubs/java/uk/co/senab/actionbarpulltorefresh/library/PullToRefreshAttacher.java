/*
 * Stand-in for Chris Banes' ActionBar-PullToRefresh library (not served by any registry).
 * Watches touches on one refreshable view; pulling down while the view is scrolled to its top
 * shows a small header over the top of the activity content and, past a threshold, calls
 * OnRefreshListener.onRefreshStarted(view). setRefreshComplete() hides the header again.
 */
package uk.co.senab.actionbarpulltorefresh.library;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class PullToRefreshAttacher implements View.OnTouchListener {

	public interface OnRefreshListener {
		void onRefreshStarted(View view);
	}

	private static final float REFRESH_FRACTION = 0.5f;
	private static final int MAX_REFRESH_DISTANCE_DP = 200;

	private final Activity mActivity;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final int mTouchSlop;

	private View mRefreshableView;
	private OnRefreshListener mListener;

	private LinearLayout mHeader;
	private TextView mHeaderText;
	private ProgressBar mHeaderProgress;

	private boolean mRefreshing;
	private boolean mPulling;
	private boolean mCanPull;
	private float mInitialY;

	protected PullToRefreshAttacher(Activity activity) {
		mActivity = activity;
		mTouchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
	}

	/**
	 * Makes view the one refreshable view (replacing the previous one) with listener told of
	 * refreshes. A null view detaches pull to refresh.
	 */
	public void setRefreshableView(View view, OnRefreshListener listener) {
		if (mRefreshableView != null && mRefreshableView != view) {
			mRefreshableView.setOnTouchListener(null);
		}
		mRefreshableView = view;
		mListener = listener;
		mPulling = false;
		if (view != null) {
			view.setOnTouchListener(this);
		}
	}

	/** Ends a refresh started by a pull and hides the header. Safe from any thread. */
	public void setRefreshComplete() {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					setRefreshComplete();
				}
			});
			return;
		}
		mRefreshing = false;
		mPulling = false;
		hideHeader();
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		if (view != mRefreshableView || mRefreshing) {
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mCanPull = isScrolledToTop(view);
			mInitialY = event.getY();
			mPulling = false;
			return false;
		case MotionEvent.ACTION_MOVE:
			if (!mCanPull) {
				// the list may have reached its top during this gesture
				if (isScrolledToTop(view)) {
					mCanPull = true;
					mInitialY = event.getY();
				}
				return false;
			}
			float dy = event.getY() - mInitialY;
			if (!mPulling) {
				if (dy > mTouchSlop) {
					mPulling = true;
					mInitialY = event.getY();
					showHeader();
				} else {
					if (dy < -mTouchSlop) {
						mCanPull = false;
					}
					return false;
				}
			}
			float distance = event.getY() - mInitialY;
			if (distance < 0) {
				// pushed back up past the start: give the gesture back to the view
				mPulling = false;
				mCanPull = false;
				hideHeader();
				return false;
			}
			float threshold = refreshDistance(view);
			if (distance >= threshold) {
				startRefresh(view);
			} else {
				mHeaderProgress.setIndeterminate(false);
				mHeaderProgress.setProgress(Math.round(100 * distance / threshold));
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			boolean consumed = mPulling;
			if (mPulling && !mRefreshing) {
				hideHeader();
			}
			mPulling = false;
			return consumed;
		default:
			return mPulling;
		}
	}

	private void startRefresh(View view) {
		mRefreshing = true;
		mPulling = false;
		mHeaderText.setText("Loading\u2026");
		mHeaderProgress.setIndeterminate(true);
		// let the view forget the gesture it saw the start of
		MotionEvent cancel = MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0);
		view.onTouchEvent(cancel);
		cancel.recycle();
		if (mListener != null) {
			mListener.onRefreshStarted(view);
		}
	}

	private static boolean isScrolledToTop(View view) {
		if (view instanceof AbsListView) {
			AbsListView list = (AbsListView) view;
			return list.getChildCount() == 0
					|| (list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop());
		}
		return view.getScrollY() <= 0;
	}

	private float refreshDistance(View view) {
		float max = dp(MAX_REFRESH_DISTANCE_DP);
		float byHeight = view.getHeight() * REFRESH_FRACTION;
		return byHeight > 0 ? Math.min(byHeight, max) : max;
	}

	/**
	 * The header in this stub is a plain bar added to the top of the activity's
	 * android.R.id.content view, below any action bar, unlike the library, which shows its header
	 * over the action bar.
	 */
	private void showHeader() {
		ViewGroup content = (ViewGroup) mActivity.findViewById(android.R.id.content);
		if (content == null) {
			return;
		}
		if (mHeader == null) {
			mHeader = new LinearLayout(mActivity);
			mHeader.setOrientation(LinearLayout.VERTICAL);
			mHeader.setBackgroundColor(Color.argb(230, 40, 40, 40));
			mHeaderText = new TextView(mActivity);
			mHeaderText.setTextColor(Color.WHITE);
			mHeaderText.setGravity(Gravity.CENTER);
			int pad = (int) dp(8);
			mHeaderText.setPadding(pad, pad, pad, pad);
			mHeader.addView(mHeaderText, new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			mHeaderProgress = new ProgressBar(mActivity, null, android.R.attr.progressBarStyleHorizontal);
			mHeaderProgress.setMax(100);
			mHeader.addView(mHeaderProgress, new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, (int) dp(4)));
		}
		if (mHeader.getParent() != content) {
			if (mHeader.getParent() != null) {
				((ViewGroup) mHeader.getParent()).removeView(mHeader);
			}
			content.addView(mHeader, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
		}
		mHeaderText.setText("Pull to refresh\u2026");
		mHeaderProgress.setIndeterminate(false);
		mHeaderProgress.setProgress(0);
		mHeader.setVisibility(View.VISIBLE);
		mHeader.bringToFront();
	}

	private void hideHeader() {
		if (mHeader != null) {
			mHeader.setVisibility(View.GONE);
		}
	}

	private float dp(int value) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				mActivity.getResources().getDisplayMetrics());
	}
}
