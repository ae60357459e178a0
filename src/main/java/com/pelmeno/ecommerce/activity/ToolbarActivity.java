/*
 * Base activity that wraps subclass layouts in a frame with primary and secondary title texts plus
 * a separate toolbar area. onCreate inflates the frame and finds its containers; setContentView
 * fills the main child container, and setToolbarContentView fills the toolbar container in the
 * same way. Subclasses must call super.onCreate before using any setter, since the containers and
 * texts are found there.
 */
package com.pelmeno.ecommerce.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvivio.rtp.livepasslibrary.R;

public class ToolbarActivity extends FragmentActivity {

	private TextView mPrimaryText;
	private TextView mSecondaryText;

	private LinearLayout mChildContentContainer;
	private LinearLayout mToolbarChildContentContainer;
	/**
	 * Becomes true once the frame is inflated; both title setters throw IllegalStateException
	 * while it is false.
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
		
		// Must run before any content is set, which is why it precedes the frame inflation.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		// Uses the superclass method because this class's overrides need mChildContentContainer,
		// which is not found until the next lines.
		super.setContentView(R.layout.ecomm_toolbar_activity);
		mContentViewReady = true;

		mChildContentContainer = (LinearLayout) findViewById(R.id.child_content);
		mToolbarChildContentContainer = (LinearLayout) 
				findViewById(R.id.toolbar_child_content);
		mPrimaryText = (TextView) findViewById(R.id.primary_title_text_view);
		mSecondaryText = (TextView) findViewById(R.id.secondary_title_text_view);
	}

	/**
	 * Searches only inside the toolbar container, so views placed with setContentView are not
	 * found here.
	 */
	public View findToolbarViewById(int id) {
		return mToolbarChildContentContainer.findViewById(id);
	}

	/**
	 * Unlike TitlebarActivity, this sets only the text view and leaves the activity title and
	 * secondary visibility unchanged.
	 */
	public void setPrimaryTitle(String title) {
		checkContentView();
		mPrimaryText.setText(title);
	}

	public void setSecondaryTitle(String title) {
		checkContentView();
		mSecondaryText.setText(title);
	}

	/**
	 * Inflates against the container for correct layout params without attaching, then swaps out
	 * any earlier content so only one child remains.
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

	/**
	 * Same replace-on-each-call behaviour as setContentView, but targets the toolbar container.
	 */
	public void setToolbarContentView(int layoutResID) {
		LayoutInflater layoutInflater = LayoutInflater.from(this);
		View rootView = layoutInflater.inflate(layoutResID,
				mToolbarChildContentContainer, false);
		mToolbarChildContentContainer.removeAllViews();
		mToolbarChildContentContainer.addView(rootView);
	}

	public void setToolbarContentView(View view) {
		mToolbarChildContentContainer.removeAllViews();
		mToolbarChildContentContainer.addView(view);
	}

	public void setToolbarContentView(View view, ViewGroup.LayoutParams params) {
		mToolbarChildContentContainer.removeAllViews();
		mToolbarChildContentContainer.addView(view, params);
	}
}
