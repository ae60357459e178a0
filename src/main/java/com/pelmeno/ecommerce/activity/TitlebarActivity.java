/*
 * Base activity that wraps every subclass layout in a shared title bar with a primary title, an
 * optional secondary title and a separator. onCreate inflates the frame layout and finds its
 * views, and the setContentView overrides then put subclass content into the child_content
 * container instead of replacing the whole window. Subclasses must call super.onCreate before
 * setContentView or any title setter, since those use views found there.
 */
package com.pelmeno.ecommerce.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvivio.rtp.livepasslibrary.R;

public class TitlebarActivity extends FragmentActivity {

	protected static final String TAG = "TitlebarActivity";
	private TextView mPrimaryText;
	private TextView mSecondaryText;
	private View mTitlebarView;
	private View mSeparator;
	private LinearLayout mChildContentContainer;

	/**
	 * Set only after the frame layout is inflated; the title setters check it and throw
	 * IllegalStateException if a subclass calls them too early.
	 */
	private boolean mContentViewReady = false;

	private void checkContentView() {
		if (!mContentViewReady) {
			throw new IllegalStateException(
	                "Content view is not set. Call super.onCreate() first!");
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Window features must be requested before any content view is set, so this has to stay
		// ahead of the layout call.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		// Calls the superclass method on purpose: the overrides below add into
		// mChildContentContainer, which is still null at this point.
		super.setContentView(R.layout.ecomm_titlebar_activity);
		mContentViewReady = true;

		mTitlebarView = findViewById(R.id.titlebar);
		mChildContentContainer = (LinearLayout) findViewById(R.id.child_content);
		mPrimaryText = (TextView) findViewById(R.id.primary_title_text_view);
		mSecondaryText = (TextView) findViewById(R.id.secondary_title_text_view);
		mSeparator = findViewById(R.id.separator);

		// Hidden by default; only setSecondaryTitle or showSecondaryTitle(true) makes it visible.
		mSecondaryText.setVisibility(View.GONE);
	}

	public void setTitlebarColor(int color) {
		mTitlebarView.setBackgroundColor(color);
	}

	public void setTitlebarColorFromId(int id) {
		setTitlebarColor(getResources().getColor(id));
	}

	public void setTitlebarTextColor(int color) {
		mPrimaryText.setTextColor(color);
		// Text color also tints the separator, so the two always match.
		mSeparator.setBackgroundColor(color);
	}

	public void setTitlebarTextColorFromId(int id) {
		setTitlebarTextColor(getResources().getColor(id));
	}

	public void setPrimaryTitle(String title) {
		checkContentView();

		mPrimaryText.setText(title);
		// Also sets the activity title, which the system can use outside this custom bar.
		setTitle(title);
	}

	public void setSecondaryTitle(String title) {
		checkContentView();

		// Showing a second line left-aligns the primary text; showSecondaryTitle does not restore
		// the earlier gravity.
		mPrimaryText.setGravity(Gravity.LEFT);
		mSecondaryText.setVisibility(View.VISIBLE);
		mSecondaryText.setText(title);
	}

	public void showSecondaryTitle(boolean shouldShow) {
		if (shouldShow) {
			mSecondaryText.setVisibility(View.VISIBLE);
		} else {
			mSecondaryText.setVisibility(View.GONE);
		}
	}

	/**
	 * Inflates with the container as parent but unattached, so the root keeps layout params valid
	 * for a LinearLayout; earlier content is removed first, so each call replaces rather than
	 * stacks.
	 */
	@Override
	public void setContentView(int layoutResID) {
		LayoutInflater layoutInflater = LayoutInflater.from(this);
		View rootView = layoutInflater.inflate(layoutResID,
				mChildContentContainer, false);
		mChildContentContainer.removeAllViews();
		mChildContentContainer.addView(rootView);
	}

	@Override
	public void setContentView(View view) {
		mChildContentContainer.removeAllViews();
		mChildContentContainer.addView(view);
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		mChildContentContainer.removeAllViews();
		mChildContentContainer.addView(view, params);
	}
}
