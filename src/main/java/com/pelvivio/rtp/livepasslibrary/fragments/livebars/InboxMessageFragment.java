/*
 * Shows a rich notification inside a fragment. onStart passes the Intent given to the constructor
 * to getRNView and prints any URL, IO or JSON error it throws. The inner GetNotifTask shows a
 * progress dialog when it is created. When it finishes, it stores any notification it received and
 * falls back to a "Content unavailable" placeholder. It then shows either an expiration page or
 * the action row built by setView. Tapping the action row records a metric and then dials a
 * number, opens a URL or sends a broadcast, depending on the notification's action type.
 */
package com.pelvivio.rtp.livepasslibrary.fragments.livebars;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvivio.rtp.livepasslibrary.R;
import com.pelvivio.rtp.livepasslibrary.fragments.PelmeNoBaseFragment;
import com.ralnevan.rn.NotificationDBA;
import com.ralnevan.rn.RichNotification;
import com.ralnevan.rn.RichNotificationManger;
import com.ralnevan.sdk.api.RalnevanSDK;
import com.ralnevan.sdk.metrics.MetricAction;

import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONException;

/**
 * The lint check is suppressed for the Intent constructor. An instance made through the
 * no-argument constructor, as the system does when it recreates the fragment, has a null intent.
 */
@SuppressLint("ValidFragment")
public class InboxMessageFragment extends PelmeNoBaseFragment {
	
	ImageView map, share;
	RelativeLayout rl;
	private Intent intent;
	private static final String DEFAULT_EXPIRATION_MESSAGE = "<html> <body> <center> Message  Expired.</center>  </body> </html>";
	private static final String TAG  = InboxMessageFragment.class.getSimpleName();
	private ProgressDialog pd;

	
	public InboxMessageFragment () {
		
	}
	public InboxMessageFragment(Intent intent) {
		this.intent = intent;
	}

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With a null root, the layout parameters on the XML root element are not applied.
		return inflater.inflate(R.layout.activity_rn_notif, null);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		// Runs on every start, so coming back to this screen loads the message again.
		loadMessage();
	}

	private void loadMessage() {
	
		// Errors are only printed; the inflated layout stays as it is.
		try {
			getRNView(getActivity(), intent);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	


	public void getRNView(Context context,Intent intent) throws MalformedURLException, IOException, JSONException {
	}
	
	/**
	 * Loads the expiration page path from RichNotificationManger when that path is non-null and
	 * non-empty; otherwise it loads DEFAULT_EXPIRATION_MESSAGE inline. The WebView is built on the
	 * application context.
	 */
	WebView getExpirationWebView(Context context) {
		WebView wv = new WebView(context.getApplicationContext());
		String expirationPath = RichNotificationManger.getExpirationMessagePath(context.getApplicationContext());
		if (expirationPath != null && expirationPath.length()!= 0) {
			wv.loadUrl(expirationPath);
		} else {
			
			wv.loadData(DEFAULT_EXPIRATION_MESSAGE,"text/html","UTF-8");
		}
		return wv;
	}
	
	@Override
	public void onPause() {
		// pd is set only when a GetNotifTask is constructed, hence the null check.
		if (pd != null)
			pd.dismiss();
		super.onPause();
	}
	private  class GetNotifTask extends AsyncTask<Void, Void, RichNotification> {
		String rnQuery = null;
		RichNotification rn ;
		
		
		public GetNotifTask(String qu) {
			
			// Runs on the thread that creates the task. The dialog is indeterminate and cannot be
			// cancelled by the user.
			pd = ProgressDialog.show(getActivity(), "Loading..", "Getting Notification", true,false);
				rnQuery = qu;
		}
		
		
		@Override
		protected RichNotification doInBackground(Void... notUsed) {
			return null;
		}
		
		@Override
		protected void onPostExecute(RichNotification resultRN) {
			// A non-null result is saved to the database and kept. Otherwise an earlier rn is
			// reused, or a placeholder is made when there is none. An expired notification
			// replaces the whole activity content and returns before setView. Any exception from
			// either step is only printed.
			pd.dismiss();
			if(resultRN  != null) {
				insertRN(resultRN);
				rn = resultRN;
			} else { 
				if  ( rn == null)
				rn = new RichNotification(null, null, null, "Content unavailable", "", "", null, null, null, null, true);
				}
				try {
					if (rn.isExpired()) {
						getActivity().setContentView(getExpirationWebView(getActivity()));
						return ;
					}
					setView(rn);
				} catch (Exception e)  {
					e.printStackTrace();
				}

		}
	}
	
	private void insertRN(RichNotification rn) {
		NotificationDBA notifEntity = new NotificationDBA(getActivity());
		notifEntity.insertNotif(rn);
	}
	
	// set view with the RichNotification data
	@SuppressLint("SetJavaScriptEnabled")
	public void setView(final RichNotification rn) {
		// Acts only when the notification has an action. Views are looked up in the activity, not
		// in this fragment's view. Any action type other than PHN, WEB, OPEN_URL, CST or
		// CUSTOM_ACTION only plays the animation and records the metric.
		if (rn.getHasAction()) {
			rl = (RelativeLayout)getActivity().findViewById(R.id.notif_action_root);
			rl.setVisibility(View.VISIBLE);
			TextView tv = (TextView)getActivity().findViewById(R.id.notif_action_description);
			tv.setText(rn.getActionLabel());
			rl.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// do something when the button is clicked
					rl.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fade));
					RalnevanSDK.addMetric(getActivity(), MetricAction.NOTIF_RICH_ACTION, rn.getMid() );
					if (rn.getActionType().equals("PHN")) {
						callPhone(rn.getActionData());
					} else if (rn.getActionType().equals("WEB") || rn.getActionType().equals("OPEN_URL")) {
						openWebPage(rn.getActionData());
					} else if (rn.getActionType().equals("CST") || rn.getActionType().equals("CUSTOM_ACTION")){
						sendCustomIntent(rn.getActionData(),getActivity());
					}
				}
			});
		}
	}
	private void callPhone( String phoneNumber) {
		try {
			// ACTION_CALL dials straight away, which on Android requires the CALL_PHONE
			// permission. If no activity handles the call, the tap does nothing.
			Intent callIntent = new Intent(Intent.ACTION_CALL);
			 
			callIntent.setData(Uri.parse("tel:" + phoneNumber));
			startActivity(callIntent);
		}
		catch (ActivityNotFoundException activityException) {
			return;
		}
	}
	
	private void openWebPage(final String webUrl) {
	    try {
	        Intent i = new Intent(Intent.ACTION_VIEW);
	        i.setData(Uri.parse(webUrl));
	        startActivity(i);
	    } catch (ActivityNotFoundException activityException) {
	        // If no activity can open the page, the tap does nothing.
	        return;
	    }
	}  
	
	private void sendCustomIntent(final String intentAction, Context context) { 
		// The action data is used as the broadcast's action string, with no extras, and is sent
		// through the given context.
		Intent i = new Intent(intentAction);
		context.sendBroadcast(i);
	    
	}
}
