/*
 * Shows a help page in a WebView, loaded from an HTML raw resource. Once the page finishes
 * loading, it fills in the app name, app version, a pelmeno version string and open source license
 * text by calling the page's JavaScript updateSpan function. The license text joins a raw licenses
 * resource with Google Play services license info. It is HTML-escaped and then turned into links,
 * rules, headings and line breaks by regex replacements. http, https, ftp and mailto links open in
 * an external viewer activity, and onResume sets the action bar title and the current fragment
 * tag.
 */
package com.pelvivio.rtp.livepasslibrary.fragments.livebars;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.pelvivio.rtp.livepasslibrary.R;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.Scanner;

public class HelpFragment extends ActionBarFragment {
	private static final String TAG = "HelpFragment";

	private WebView webview;

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		mIsRunTrackerReachable = true;
		return inflater.inflate(R.layout.common_help, container, false);
	}

	@Override
	@SuppressLint("SetJavaScriptEnabled")
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// title is read by updateTitle in onResume, which runs after this method.
		title = "Help";
		webview = (WebView) getView().findViewById(R.id.webViewHelp);

		Log.d(TAG, "Current Language: "+Locale.getDefault().getDisplayLanguage());
		// The English help resource is used whatever the logged default language is.
		int resId = R.raw.help_en;
		webview.getSettings().setJavaScriptEnabled(true);
		webview.setWebViewClient(new WebClient());
		webview.setHorizontalScrollBarEnabled(false);
		webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		String page = rawResourceToString(getResources(),resId);
		webview.loadDataWithBaseURL(null, page, "text/html", "utf-8", null);
	}

	@Override
	public void onResume() {
		super.onResume();
		updateTitle();
		if (getParentActivity()!=null) {
		    getParentActivity().setCurrentFragmentTag("Help");
		}
	}

	/**
	 * Reads the resource line by line and appends "\n" after each line, so the result ends with a
	 * newline even if the resource does not. An IOException on close is printed rather than
	 * thrown.
	 */
	public static String rawResourceToString(Resources res, int resourceId)
	{
		InputStream is=null;
		try {
			is = res.openRawResource(resourceId);
			StringBuilder sb = new StringBuilder();
			Scanner s = new Scanner(is);
			while(s.hasNextLine()){
				sb.append(s.nextLine()+"\n");
			}
			return sb.toString();
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private void updateTitle() {
		ActionBar actionBar = getParentActivity().getSupportActionBar();
		View view = actionBar.getCustomView();
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setIcon(R.drawable.btn_menu);
		actionBar.setDisplayShowHomeEnabled(false);
		// The action bar's custom view must be non-null and contain navLeftContainer; the title
		// view may be missing.
		View navLeftContainer = view
				.findViewById(R.id.navLeftContainer);
		navLeftContainer.setVisibility(View.VISIBLE);
		TextView titleView = (TextView) view
				.findViewById(R.id.navigation_title);
		Log.d(TAG, "Transition finding titleView by getSupportActionBar");
		if (titleView!=null && title!=null) {
			Log.d(TAG, "Transition finded the titleView");
			titleView.setVisibility(View.VISIBLE);
			titleView.setText(title);
		}
	}

	class WebClient extends WebViewClient {
		@Override
		public void onPageFinished(WebView view, String url) {
			// URLs containing '#', such as in-page anchor jumps, are skipped, so the spans are
			// filled only on a plain page load.
			if (!url.contains("#")) {
				String licenses =rawResourceToString(getResources(), R.raw.licenses)+GooglePlayServicesUtil.getOpenSourceSoftwareLicenseInfo(getActivity());
				// Escaping comes first so license text shows as text, and the markup added below
				// is not escaped. The URL character class includes '&' and ';', so an escaped
				// "&amp;" stays inside a link.
				licenses = TextUtils.htmlEncode(licenses);
				// Example: "=MIT=\n" becomes "<hr>\n", and "\n\n\n\nFoo\n" becomes
				// "<br/><br/><hr><br/><b>Foo</b><br/>". Newlines are replaced last because the
				// earlier patterns match on them.
				licenses = licenses
						.replaceAll("((http|https|ftp|mailto)://([-a-zA-Z0-9+&@#/%?=~_|!:,.;]*[-a-zA-Z0-9+&@#/%=~_|]))",
							"<a href=\"$1\">$1</a>")
									.replaceAll("=(.*)=\n","<hr>\n")
									.replaceAll("\n\n\n\n(.+?)\n","<br/><br/><hr><br/><b>$1</b><br/>")
									.replaceAll("\n", "<br/>");
				// The string resource is the fallback if looking up the package version fails.
				String version = getString(R.string.app_version);
				try {
					PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
					version = pInfo.versionName;
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				// Each value is inserted into a single-quoted JavaScript string literal passed to
				// updateSpan.
				view.loadUrl("javascript:updateSpan('appName','"+getString(R.string.app_name)+"');");
				view.loadUrl("javascript:updateSpan('appVersion','"+version+"');");
				view.loadUrl("javascript:updateSpan('pelmeNoVersion','"+getString(R.string.pelmeno_version)+"');");
				view.loadUrl("javascript:updateSpan('openSourceLicenses','"+licenses+"');");
			}
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Log.d(TAG, "Check url " + url);
			final boolean handled;
			// Returns true after launching ACTION_VIEW for web, ftp and mailto URLs, so the
			// WebView does not load them. Any other URL, including null, returns false and loads
			// in the WebView.
			if (url != null && (url.startsWith("http://") || url.startsWith("https://")
					|| url.startsWith("ftp://") || url.startsWith("mailto:"))) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				getActivity().startActivity(intent);
				handled = true;
			} else {
				handled = false;
			}
			return handled;
		}
	}
}
