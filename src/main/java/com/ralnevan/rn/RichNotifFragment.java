/*
 * Shows one rich notification inside a modal fragment. onActivityCreated reads the arguments,
 * records a display metric and calls getRNView, which takes one of two routes. The database route
 * looks the notification up by id and renders it at once. The server route starts GetNotifTask,
 * which shows a progress dialog, fetches and parses JSON on a background thread, then on the main
 * thread stores the result, marks it read, lowers the notification count and renders it the same
 * way. Rendering either adds an expiration page or a view from buildView (header bar, web content
 * and an optional action bar) to rootLayout, which must be set first.
 */
package com.ralnevan.rn;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvivio.rtp.livepasslibrary.R;
import com.pelvivio.rtp.livepasslibrary.application.MainApp;
import com.pelvivio.rtp.livepasslibrary.fragments.HomeFragmentActivity;
import com.pelvivio.rtp.livepasslibrary.fragments.livebars.ActionBarFragment;
import com.dalnetix.pelmeno.android.notifications.ralnevan.NotificationController;
import com.ralnevan.sdk.api.RalnevanSDK;
import com.ralnevan.sdk.metrics.MetricAction;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;

/**
 * Modal fragment that displays a rich notification, loaded either from the local
 * database or from the server.
 */
public class RichNotifFragment extends ActionBarFragment {
	public static final String RETREVE_LOCATION_FROM_SERVER_BACK_STACK = "RETREVE_LOCATION_FROM_SERVER_BACK_STACK";

	private static final String TAG = "RichNotifFragment";

	private static final String ENCODING = "UTF-8";
	private static final String MIMETYPE = "text/html";
	private static final String DEFAULT_EXPIRATION_MESSAGE = "<html> <body> <center> Message  Expired.</center>  </body> </html>";

	/**
	 * Set in onActivityCreated; every view builder and the task read it, so none of them may run
	 * before that method.
	 */
	private Context context;

	/**
	 * Created by the GetNotifTask constructor and dismissed in onPostExecute or onPause; it stays
	 * null until a server fetch starts.
	 */
	private ProgressDialog pd;

	/**
	 * Container that receives the rendered notification or the expiration page.
	 */
	private FrameLayout rootLayout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		isModalView = true;
		return inflater.inflate(R.layout.content_frame, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Looked up here rather than in onCreateView because getView only returns the inflated
		// layout once onCreateView has returned.
		rootLayout = (FrameLayout) getView().findViewById(R.id.content_frame);

		context = getActivity();

		// Any exception from reading the arguments or building views is logged, and the frame
		// stays empty.
		try {
			Bundle data = getArguments();
			String notificationId = data.getString("com.ralnevan.sdk.rn.RICH_NOTIFICATION_ID");
			// Recorded before the source is chosen, so both routes count a display; the server
			// route also records its own click metric.
			RalnevanSDK.addMetric(context.getApplicationContext(), MetricAction.NOTIF_DISP, notificationId);
			getRNView(context, data);
		} catch (Exception e) {
			Log.e(TAG, "Unable to load rich notification", e);
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void getRNView(Context context, Bundle data) throws MalformedURLException, IOException, JSONException {

		// The retrieve-location value picks the route; a value matching neither constant adds
		// nothing to the frame.
		String retreveLocation = data.getString("com.ralnevan.sdk.rn.RETRIEVE_LOCATION");
		if (retreveLocation.equals("com.ralnevan.sdk.rn.RETREVE_FROM_DB")) {
			NotificationDBA notificationEntity = new NotificationDBA(context);
			String rnMid = data.getString("com.ralnevan.sdk.rn.RICH_NOTIFICATION_ID");

			RichNotification rn = notificationEntity.getNotifByMid(rnMid);

			String timestamp = Calendar.getInstance().getTime().toString();
			// A stored ISO 8601 date is rewritten in dateFormatOut; an unparsable one is replaced
			// by the current time in the same format, so the date always reaches the expiry check
			// in one format.
			try {
				timestamp = NotificationDBA.dateFormatOut.format(ISO8601.toDate(rn.getDate()));
			} catch (ParseException e) {
				Date now = new Date();
				timestamp = NotificationDBA.dateFormatOut.format(now);
			}

			rn.setDate(timestamp);

			// Expired notifications show only the expiration page, never their content.
			if (rn.isExpired()) {
				rootLayout.addView(getExpirationWebView(context));
			} else {
				rootLayout.addView(buildView(rn));
			}
		} else if (retreveLocation.equals("com.ralnevan.sdk.rn.RETREVE_FROM_SERVER")) {

			String mid = data.getString("com.ralnevan.sdk.rn.RICH_NOTIFICATION_ID");
			RalnevanSDK.addMetric(context, MetricAction.SN_CLICKED, mid);

			// The id is appended with '&', so it is added as one more query parameter to whatever
			// getRNUrl returns.
			String url = RichNotificationManger.getRNUrl(context) + "&mid=" + mid;

			// The constructor shows the progress dialog right away, on this main thread.
			GetNotifTask task = new GetNotifTask(url);

			// From Honeycomb on, plain execute runs tasks one at a time on a serial executor, so
			// later versions pass the thread pool explicitly to run this fetch in parallel.
			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB_MR1) {
				task.execute();
			} else {
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		}

	}

	/**
	 * Loads the configured expiration page as a URL when its path is non-empty; otherwise it loads
	 * inline HTML built around the localized expired message.
	 */
	WebView getExpirationWebView(Context context) {
		WebView webView = new WebView(context.getApplicationContext());

		String webViewPath = RichNotificationManger.getExpirationMessagePath(context.getApplicationContext());
		if (webViewPath != null && webViewPath.length() != 0) {
			webView.loadUrl(webViewPath);
		} else {
			webView.loadData("<html> <body> <center> " + getString(R.string.message_expired) + "</center>  </body> </html>", MIMETYPE, ENCODING);
		}

		return webView;
	}

	@Override
	public void onPause() {
		// Dismissed on pause so the dialog does not outlive the window; it is null when no server
		// fetch has begun.
		if (pd != null) {
			pd.dismiss();
		}
		super.onPause();
	}

	// ============================================================
	// DB
	private void insertRN(RichNotification rn) {
		NotificationDBA notificationEntity = new NotificationDBA(context);
		notificationEntity.insertNotif(rn);
	}

	/**
	 * Children stack vertically: header, content, then the action bar. The bottom view is always
	 * built but only attached when the notification has an action.
	 */
	public View buildView(final RichNotification rn) throws MalformedURLException, IOException, JSONException {
		LinearLayout mainView = constructMainView();
		RelativeLayout topView = constructTopView(rn);
		RelativeLayout midView = constructMidView(rn);
		RelativeLayout bottomView = constructBottomView(rn);

		mainView.addView(topView);
		mainView.addView(midView);
		if (rn.getHasAction()) {
			mainView.addView(bottomView);
		}
		return mainView;
	}

	/**
	 * Full-screen black vertical container that holds the three sections.
	 */
	private LinearLayout constructMainView() {
		LinearLayout.LayoutParams linearLayoutParamsMain = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

		LinearLayout mainView = new LinearLayout(context);
		mainView.setOrientation(LinearLayout.VERTICAL);
		mainView.setLayoutParams(linearLayoutParamsMain);
		mainView.setBackgroundColor(Color.BLACK);
		return mainView;
	}

	/**
	 * A 45dp grey bar with a title text view and a share button. When both coordinates are
	 * present, it also gets a map button with a separator on each side of it. The ids passed for
	 * the separators are 8 and 7.
	 */
	private RelativeLayout constructTopView(RichNotification rn) {
		RelativeLayout topView = new RelativeLayout(getActivity());
		LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dpToPixels(context, 45));
		topView.setLayoutParams(linearLayoutParams);
		topView.setBackgroundColor(Color.parseColor("#dcdcdc"));

		TextView navigationTextView = createNavTextView(rn);
		topView.addView(navigationTextView);

		ImageButton shareButton = addShareButton(rn, navigationTextView);
		topView.addView(shareButton);

		if (rn.getRuleLat() != null && rn.getRuleLon() != null) {
			ImageButton mapButton = createMapButton(rn, shareButton);
			// Order matters for the anchors: a separator left of share, then the map button left
			// of share, then a separator left of the map button.
			addTitleSeparator(getActivity(), shareButton, topView, 8);
			topView.addView(mapButton);
			addTitleSeparator(getActivity(), mapButton, topView, 7);
		}
		// INVISIBLE rather than GONE keeps the share button's space, so the map button and
		// separators anchored to its left keep their places.
		shareButton.setVisibility(View.INVISIBLE);
		return topView;
	}

	private TextView createNavTextView(RichNotification rn) {
		TextView navigationTextView = new TextView(getActivity());
		navigationTextView.setTextColor(Color.BLACK);
		navigationTextView.setTextSize(18);
		navigationTextView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));

		// Fixed ids 1, 2 and 3 serve as RelativeLayout anchors and must stay distinct from the
		// separator ids 7 and 8 within the header.
		navigationTextView.setId(1);
		RelativeLayout.LayoutParams navigParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

		navigParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		navigParams.setMargins(dpToPixels(context, 25), dpToPixels(context, 9), dpToPixels(context, 5), dpToPixels(context, 0));

		navigationTextView.setLayoutParams(navigParams);
		return navigationTextView;
	}

	/**
	 * Sharing sends plain text: both subject and content pass through Html.fromHtml, so markup is
	 * stripped before the chooser opens.
	 */
	private ImageButton addShareButton(final RichNotification rn, TextView navigationTextView) {
		ImageButton shareButton = new ImageButton(getActivity());
		shareButton.setBackgroundResource(android.R.drawable.ic_menu_share);

		shareButton.setId(2);
		shareButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				RalnevanSDK.addMetric(context.getApplicationContext(), MetricAction.NOTIF_RICH_SHARED, rn.getMid());

				Intent intent = new Intent(android.content.Intent.ACTION_SEND);
				intent.setType("text/plain");

				intent.putExtra(android.content.Intent.EXTRA_SUBJECT, Html.fromHtml(rn.getSubject()).toString());
				intent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(rn.getContent().toString()));

				startActivity(Intent.createChooser(intent, getString(R.string.share_notif)));
			}
		});

		RelativeLayout.LayoutParams shareParams = new RelativeLayout.LayoutParams(dpToPixels(context, 50), RelativeLayout.LayoutParams.MATCH_PARENT);

		// ALIGN_PARENT_RIGHT is a boolean rule, and RelativeLayout treats any non-zero subject as
		// true, so id 1 here simply pins the button to the right edge.
		shareParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, navigationTextView.getId());
		shareButton.setLayoutParams(shareParams);
		return shareButton;
	}

	private ImageButton createMapButton(final RichNotification rn, ImageButton shareButton) {
		ImageButton mapButton = new ImageButton(getActivity());
		mapButton.setBackgroundResource(android.R.drawable.ic_menu_mapmode);

		mapButton.setId(3);

		RelativeLayout.LayoutParams mapParams = new RelativeLayout.LayoutParams(dpToPixels(context, 50), RelativeLayout.LayoutParams.MATCH_PARENT);

		// The map button sits directly left of the share button.
		mapParams.addRule(RelativeLayout.LEFT_OF, shareButton.getId());
		mapButton.setLayoutParams(mapParams);

		mapButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				RalnevanSDK.addMetric(context.getApplicationContext(), MetricAction.NOTIF_RICH_MAP, rn.getMid());
				// For example, latitude 40.7 and longitude -74.0 give "geo:40.7,-74.0", which a
				// map app can open.
				String uri = "geo:" + rn.getRuleLat() + "," + rn.getRuleLon();
				startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri)));
			}
		});
		return mapButton;
	}

	/**
	 * Draws two 1dp strips: a dark line left of the button, and a light strip right of that line.
	 * The separator id is needed because the light strip anchors to it.
	 */
	private void addTitleSeparator(Context context, ImageButton button, RelativeLayout topView, int separatorId) {
		ImageView titleSeparator = new ImageView(context);
		titleSeparator.setId(separatorId);
		RelativeLayout.LayoutParams tSepParams = new RelativeLayout.LayoutParams(dpToPixels(context, 1), RelativeLayout.LayoutParams.MATCH_PARENT);

		tSepParams.addRule(RelativeLayout.LEFT_OF, button.getId());

		titleSeparator.setLayoutParams(tSepParams);
		titleSeparator.setBackgroundColor(Color.parseColor("#9f9f9f"));
		topView.addView(titleSeparator);

		ImageView separatorShadow = new ImageView(context);

		RelativeLayout.LayoutParams shadow = new RelativeLayout.LayoutParams(dpToPixels(context, 1), RelativeLayout.LayoutParams.MATCH_PARENT);
		shadow.addRule(RelativeLayout.RIGHT_OF, titleSeparator.getId());
		separatorShadow.setLayoutParams(shadow);
		separatorShadow.setBackgroundColor(Color.parseColor("#EDEDED"));
		topView.addView(separatorShadow);
	}

	private RelativeLayout constructMidView(RichNotification rn) {
		// Weight 1 in the vertical parent lets this section take the height left over after the
		// fixed 45dp header and the 65dp action bar.
		LinearLayout.LayoutParams linearLayoutParamsMid = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1f);
		RelativeLayout midView = new RelativeLayout(context);
		midView.setLayoutParams(linearLayoutParamsMid);
		
		addWebViewToMid(rn, midView);
		return midView;
	}

	private void addWebViewToMid(RichNotification rn, RelativeLayout midView) {
		WebView webview = new WebView(getActivity());
		RelativeLayout.LayoutParams relativeLayoutParamsWeb = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

		webview.setLayoutParams(relativeLayoutParamsWeb);
		// JavaScript is enabled so scripts in the notification content can run.
		webview.getSettings().setJavaScriptEnabled(true);

		// The subject goes in a 16pt block and the content in a 10pt block, with a null base URL
		// and an empty history URL.
		webview.loadDataWithBaseURL(null, "<div style=\"font-size: 16pt;\"><p>" + rn.getSubject() + "</p></div>" + "<div style=\"font-size: 10pt;\">" + rn.getContent() + "</div>", MIMETYPE, ENCODING, "");

		midView.addView(webview);
	}

	/**
	 * When there is no action, this stays an empty layout with no params; buildView does not
	 * attach it in that case.
	 */
	private RelativeLayout constructBottomView(RichNotification rn) {
		RelativeLayout bottomView = new RelativeLayout(context);

		addActionButton(rn, bottomView);
		return bottomView;
	}

	private void addActionButton(final RichNotification rn, RelativeLayout bottomView) {
		Log.d(TAG, "addActionButton: rn=" + rn);
		if (rn.getHasAction()) {
			// 65dp grey bar, the fixed height the weighted content section yields to.
			LinearLayout.LayoutParams linearLayoutParamsBottom = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dpToPixels(context, 65));
			bottomView.setLayoutParams(linearLayoutParamsBottom);
			bottomView.setBackgroundColor(Color.parseColor("#9f9f9f"));

			Button actionButton = new Button(context);

			String actionType = rn.getActionType();
			// The default label follows the type: WEB or OPEN_URL gets the open-URL string,
			// anything else the custom-data string. A non-empty actionLabel then overrides either
			// one.
			if (actionType.equals("WEB") || actionType.equals("OPEN_URL")) {
				actionButton.setText(getString(R.string.OPENURL));
			} else {
				actionButton.setText(getString(R.string.CUSTOMDATA));
			}
			
			String actionlabel = rn.getActionLabel();
			Log.d(TAG, "------>actionLabel: " + actionlabel);
			if(actionlabel != null && !actionlabel.equals(""))
				actionButton.setText(rn.getActionLabel());

			RelativeLayout.LayoutParams actionButtonParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

			actionButtonParams.addRule(RelativeLayout.CENTER_IN_PARENT);

			actionButtonParams.setMargins(dpToPixels(context, 60), dpToPixels(context, 7), dpToPixels(context, 60), dpToPixels(context, 5));
			actionButton.setLayoutParams(actionButtonParams);

			actionButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					RalnevanSDK.addMetric(context.getApplicationContext(), MetricAction.NOTIF_RICH_ACTION, rn.getMid());

					// PHN dials, WEB or OPEN_URL opens a page, and CST or CUSTOM_ACTION sends the
					// custom intent; any other type only records the metric.
					if (rn.getActionType().equals("PHN")) {
						callPhone(rn.getActionData());
					} else if (rn.getActionType().equals("WEB") || rn.getActionType().equals("OPEN_URL")) {
						openWebPage(rn.getActionData());
					} else if (rn.getActionType().equals("CST") || rn.getActionType().equals("CUSTOM_ACTION")) {
						sendCustomIntent(rn.getActionData(), getActivity());
					}
				}
			});

			bottomView.addView(actionButton);
		}
	}

	/**
	 * ACTION_CALL places the call directly rather than opening the dialer; if no activity handles
	 * it, the exception is swallowed and nothing happens.
	 */
	private void callPhone(String phoneNumber) {
		try {
			Intent callIntent = new Intent(android.content.Intent.ACTION_CALL);
			callIntent.setData(Uri.parse("tel:" + phoneNumber));
			startActivity(callIntent);
		} catch (ActivityNotFoundException ex) {

		}
	}

	private void openWebPage(String webUrl) {
		Log.d(TAG, "openWebPage:"+webUrl);
		Uri uri = Uri.parse(webUrl);
		String scheme = uri.getScheme();
		if(scheme == null) uri = Uri.parse("http://"+webUrl);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(uri);
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException ex) {

		}
	}

	/**
	 * The action string is used three ways: as the action of a broadcast, as the activity's result
	 * intent, and as livebar navigation text. For example, "livebarid:12,tabid:3" splits into
	 * "livebarid:12" and "tabid:3", giving gotoLiveBar("12", "3").
	 */
	private void sendCustomIntent(String intentAction, Context context) {
		Intent intent = new Intent(intentAction);
		context.sendBroadcast(intent);
		getActivity().setResult(Activity.RESULT_OK,intent);
		
		Log.d(TAG, "RalnevanSDK custom intent: " + intentAction); 
		// handle livebar intents of the form "livebarid:<id>,tabid:<id>"
		String[] livebarParts = intentAction.split(",");
		// String.split always returns a non-empty array, so this block runs for every action
		// string, and one without commas is treated as a single part.
		if(livebarParts != null && livebarParts.length >= 1) {
			String livebarId = null;
			String tabId = null;
			for(String part : livebarParts) {
				String[] livebarComp = part.split(":");
				// Parts without a colon are skipped and keys match without regard to case. Only
				// the text between the first and second colon is kept, so "tabid:3:4" yields "3";
				// a repeated key keeps its last value.
				if(livebarComp.length > 1) {
					if(livebarComp[0].equalsIgnoreCase("livebarid")) livebarId = livebarComp[1];
					else if(livebarComp[0].equalsIgnoreCase("tabid")) tabId = livebarComp[1];
				}
			}
			// Navigation only happens when a livebar id was found; the tab id is optional.
			if(livebarId != null) {
				if(tabId != null) HomeFragmentActivity.getCurrentInstance().gotoLiveBar(livebarId, tabId);
				else HomeFragmentActivity.getCurrentInstance().gotoLiveBar(livebarId);
			}
		}
	}

	/**
	 * Rounds half up. For example, at density 1.5, 45dp gives 45 * 1.5 + 0.5 = 68.0, so 68 pixels,
	 * and 25dp gives 37.5 + 0.5 = 38.
	 */
	public static int dpToPixels(Context context, float dp) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}

	/**
	 * Inner task that shares the fragment's context, pd and rootLayout. The rn field keeps the
	 * first parsed notification for onPostExecute.
	 */
	private class GetNotifTask extends AsyncTask<Void, Void, RichNotification> {
		RichNotification rn;
		String rnQuery = null;
		
		public GetNotifTask(String url) {
			// The dialog is indeterminate and not cancelable, so it only goes away through dismiss
			// in onPostExecute or onPause.
			pd = ProgressDialog.show(context, getString(R.string.loading_elipsis), getString(R.string.getting_notif), true, false);
			rnQuery = url;
		}

		@Override
		protected RichNotification doInBackground(Void... params) {
			RichNotification notification = null;
			try {
				Response resp = HttpHelper.get(rnQuery);
				if (resp.getHttpResponseCode() == HttpURLConnection.HTTP_OK || resp.getHttpResponseCode() == HttpURLConnection.HTTP_NO_CONTENT) {
					ArrayList<RichNotification> rnList = RichNotification.getRnFronJsonString(resp.getResponseMessage());
					if (rnList.size() > 0) {
						rn = rnList.get(0);
					}
				}
				notification = rn;
			} catch (Exception e) {

			}
			return notification;
		}

		@Override
		protected void onPostExecute(RichNotification resultRN) {
			// Runs on the main thread, so the dialog can be dismissed and views added here.
			pd.dismiss();

			// A fetched notification is stored locally, marked read and removed from the unread
			// count before it is shown.
			if (resultRN != null) {
				insertRN(resultRN);
				rn = resultRN;
				
				NotificationDBA ent = new NotificationDBA(MainApp.getContext());
				ent.setRead(rn.getMid());
				NotificationController.getInstance().reduceCount(MainApp.getContext());
			} else if (rn == null) {
				rn = new RichNotification(null, null, null, getString(R.string.content_unavailable), "", "", null, null, null, null, true);
			}

			// Same date normalization as the database route, so both routes reach the expiry check
			// with dates in the dateFormatOut format.
			String timestamp = Calendar.getInstance().getTime().toString();
			try {
				timestamp = NotificationDBA.dateFormatOut.format(ISO8601.toDate(rn.getDate()));
			} catch (ParseException e) {
				Date now = new Date();
				timestamp = NotificationDBA.dateFormatOut.format(now);
			}

			rn.setDate(timestamp);

			// Exceptions while rendering are dropped here, leaving the frame empty after the
			// dialog closes.
			try {
				if (rn.isExpired()) {
					rootLayout.addView(getExpirationWebView(context));
				} else {
					rootLayout.addView(buildView(rn));
				}
			} catch (Exception e) {
			}
		}
	}
}
