/*
 * Loads the help page named by the url_help string into a JavaScript-enabled web view. It also
 * holds a quick start walkthrough: QuickStartInfo steps through the slides of a ViewFlipper, which
 * slide in from the right and out to the left. Each press routed through goNext shows the next
 * slide, and moving past the last slide hides the flipper and finishes the activity. show must run
 * before goNext, because it looks up the flipper and sets the starting position.
 */
package com.dalnetix.pelmeno.android;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.ViewFlipper;

import com.pelvivio.rtp.livepasslibrary.R;

/**
 * The Class HelpActivity.
 */
public class HelpActivity extends RootFragmentActivity {
	
	/** The Constant TAG. */
	private static final String TAG = "HelpActivity";

	/** The quick start info. */
	QuickStartInfo quickStartInfo;
	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_help);
		
		View buttonQuickStart = null;
		// The quick start button is not present in the layout
		if (buttonQuickStart != null) {
			buttonQuickStart.setOnClickListener( new View.OnClickListener() {
				
				public void onClick(View v) {
					quickStartInfo = new QuickStartInfo();
					quickStartInfo.show();
				}
			});
		}
		
		WebView webview = (WebView)findViewById(R.id.webViewHelp);
		webview.loadUrl(getString(R.string.url_help));
		webview.getSettings().setJavaScriptEnabled(true);
	}
	
	/**
	 * Go next.
	 * 
	 * @param view
	 *            the view
	 */
	public void goNext(View view) {
		// Public and taking a View, so it can be bound as a click handler; it does nothing until a
		// walkthrough has been created.
		if (quickStartInfo != null)
			quickStartInfo.goNext();
	}

	/**
	 * The Class QuickStartInfo.
	 */
	private class QuickStartInfo {

		/** The quick info flipper pos. */
		int quickInfoFlipperPos;
		
		/** The quick info flipper. */
		ViewFlipper quickInfoFlipper;

		/**
		 * In from right animation.
		 * 
		 * @return the animation
		 */
		private Animation inFromRightAnimation() {
			// The slide enters from one parent width to the right (+1.0) and ends in place, over
			// 500 ms with an accelerating pace.
			Animation inFromRight = new TranslateAnimation(
					Animation.RELATIVE_TO_PARENT, +1.0f,
					Animation.RELATIVE_TO_PARENT, 0.0f,
					Animation.RELATIVE_TO_PARENT, 0.0f,
					Animation.RELATIVE_TO_PARENT, 0.0f);
			inFromRight.setDuration(500);
			inFromRight.setInterpolator(new AccelerateInterpolator());
			return inFromRight;
		}

		/**
		 * Out to left animation.
		 * 
		 * @return the animation
		 */
		private Animation outToLeftAnimation() {
			// The slide leaves from its place to one parent width to the left (-1.0), with the
			// same 500 ms accelerating pace as the entry.
			Animation outtoLeft = new TranslateAnimation(
					Animation.RELATIVE_TO_PARENT, 0.0f,
					Animation.RELATIVE_TO_PARENT, -1.0f,
					Animation.RELATIVE_TO_PARENT, 0.0f,
					Animation.RELATIVE_TO_PARENT, 0.0f);
			outtoLeft.setDuration(500);
			outtoLeft.setInterpolator(new AccelerateInterpolator());
			return outtoLeft;
		}

		/**
		 * Go next.
		 */
		public void goNext() {
			// The position is the index of the slide shown. With 3 slides, show leaves it at 1,
			// and the first goNext makes it 2 and shows the third. The next makes it 3, which is
			// at least 3, so the flipper hides and the activity finishes.
			quickInfoFlipperPos++;
			if (quickInfoFlipperPos >= quickInfoFlipper.getChildCount()) {
				quickInfoFlipper.setVisibility(View.GONE);
				finish();
			} else {
				// The next slide's background is prepared before showNext, so it is already set
				// while that slide comes in.
				WebView bgWebView = (WebView) quickInfoFlipper
						.getChildAt(quickInfoFlipperPos).findViewById(
								R.id.bgWebview);
				if (bgWebView != null) {
					bgWebView.setBackgroundColor(Color.TRANSPARENT);
					String data = "<!DOCTYPE html><head> <meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\"> </head><body style=\"background-color: #000000;\"></body></html>";
					bgWebView.loadData(data, "text/html", "UTF-8");
				}
				quickInfoFlipper.showNext();
			}
		}

		/**
		 * Show.
		 */
		public void show() {
			// Requires the current layout to contain quickInfoFlipper. The lookup below returns
			// the first bgWebview inside it, which is the only one prepared here.
			quickInfoFlipper = (ViewFlipper) findViewById(R.id.quickInfoFlipper);
			quickInfoFlipper.setBackgroundColor( Color.BLACK );
			WebView bgWebView = (WebView) quickInfoFlipper
					.findViewById(R.id.bgWebview);
			if (bgWebView != null) {
				bgWebView.setBackgroundColor(Color.TRANSPARENT);
				String data = "<!DOCTYPE html><head> <meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\"> </head><body style=\"background-color: #000000;\"></body></html>";
				bgWebView.loadData(data, "text/html", "UTF-8");
			}
			
			quickInfoFlipper.setInAnimation(inFromRightAnimation());
			quickInfoFlipper.setOutAnimation(outToLeftAnimation());
			quickInfoFlipper.setVisibility(View.VISIBLE);
			// Moves past the flipper's first child, so the walkthrough starts on index 1, matching
			// the position set next.
			quickInfoFlipper.showNext();
			quickInfoFlipperPos = 1;
		}
	}
}
