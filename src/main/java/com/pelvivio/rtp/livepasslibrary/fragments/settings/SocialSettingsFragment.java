/*
 * Settings screen where the user signs in and out of Facebook and Twitter. The Facebook SDK's
 * UiLifecycleHelper sends session events to the status callback, which passes them to
 * onSessionStateChange. The fragment forwards its own lifecycle calls to that helper. For Twitter,
 * the button asks the shared TwitterController to log in, and the controller answers with a
 * request token. Its authentication URL loads into the embedded WebView, and the login and logout
 * callbacks hide the WebView and spinner and rebuild the button. Views are looked up in
 * onActivityCreated, and later callbacks rely on them being set.
 */
package com.pelvivio.rtp.livepasslibrary.fragments.settings;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.pelvivio.rtp.livepasslibrary.R;
import com.pelvivio.rtp.livepasslibrary.fragments.livebars.ActionBarFragment;
import com.pelvivio.rtp.livepasslibrary.network.NetworkChangeReceiver;
import com.pelvivio.rtp.livepasslibrary.settings.FBLoginButton;
import com.pelvivio.rtp.livepasslibrary.settings.FacebookController;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.SessionLoginBehavior;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.dalnetix.pelmeno.android.twitter.TwitterController;
import com.dalnetix.pelmeno.android.twitter.TwitterDelegate;
import com.dalnetix.pelmeno.android.twitter.TwitterWebViewClient;

import twitter4j.ResponseList;
import twitter4j.Status;
import twitter4j.TwitterException;
import twitter4j.User;
import twitter4j.auth.RequestToken;

public class SocialSettingsFragment extends ActionBarFragment implements TwitterDelegate {
	private static final String TAG = "SocialSettingsFragment";

	private FBLoginButton facebookButton;
	private TextView facebookLabel;
	private Button twitterButton;
	private TextView twitterLabel;
	private UiLifecycleHelper uiHelper;
	/**
	 * Starts as NONE. The cancel alert in onSessionStateChange appears only while this differs
	 * from NONE, and showing the alert resets it.
	 */
	private FacebookController.PendingAction pendingAction = FacebookController.PendingAction.NONE;
    /**
     * Handed to the UiLifecycleHelper in onCreate. It handles the state change first, then logs
     * any error and the session's open or closed flags.
     */
    private Session.StatusCallback callback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			onSessionStateChange(session, state, exception);

			if (exception != null) {
				Log.e("FacebookCallback", exception.getLocalizedMessage());
			}

			Log.d("FacebookCallback", "FacebookSDK State = " + state);
			Log.d("FacebookCallback", "FacebookSDK Session = isClosed:" + session.isClosed() + ", isOpened:" + session.isOpened());
		}
	};

	private void onSessionStateChange(Session session, SessionState state, Exception exception) {
		// A cancellation or authorization failure while an action is pending shows one alert and
		// clears the action. A token update instead runs FacebookController's pending action.
		// Every other state is ignored here.
		if (pendingAction != FacebookController.PendingAction.NONE &&
				(exception instanceof FacebookOperationCanceledException ||
				exception instanceof FacebookAuthorizationException)) {
			new AlertDialog.Builder(getActivity())
					.setTitle("Cancelled")
					.setMessage("Permission not granted")
					.setPositiveButton("OK", null)
					.show();
			pendingAction = FacebookController.PendingAction.NONE;
		}
		else if (state == SessionState.OPENED_TOKEN_UPDATED){
			FacebookController.sharedInstance().handlePendingAction();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) { return inflater.inflate(R.layout.settings_social_fragment, container, false); }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must be created here, before any other lifecycle method, because onResume, onPause,
		// onSaveInstanceState and onDestroy all use uiHelper.
		uiHelper = new UiLifecycleHelper(getActivity(), callback);
	    uiHelper.onCreate(savedInstanceState);
	}

	@SuppressLint("NewApi")
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		facebookLabel = (TextView)getView().findViewById(R.id.facebookText);
		facebookButton = (FBLoginButton)getView().findViewById(R.id.facebookButton);
		// SUPPRESS_SSO keeps login away from the installed Facebook app's single sign-on, so it
		// goes through the web dialog.
		facebookButton.setLoginBehavior(SessionLoginBehavior.SUPPRESS_SSO);
		facebookButton.setPublishPermissions(FacebookController.PERMISSIONS);
		// Once the button has fetched the signed-in user, the user is stored in FacebookController
		// and the label is refreshed. The start of fetching needs no action.
		facebookButton.setUserInfoChangedCallback(new FBLoginButton.UserInfoChangedCallback() {
			@Override
			public void onUserInfoFetching() {

			}
			@Override
			public void onUserInfoFetched(GraphUser user) {
				Log.d(TAG, "FacebookSDK onUserInfoFetched: " + user);
				FacebookController.sharedInstance().setUser(user);
				updateUI();
			}
		});

		oauthWebview = (WebView)getView().findViewById(R.id.oauthWebview);
		oauthWebview.requestFocus(View.FOCUS_DOWN);
		// Pressing or releasing on the login page gives the WebView focus. Returning false still
		// lets the WebView handle the touch itself.
		oauthWebview.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_UP:
                    if (!v.hasFocus()) {
                        v.requestFocus();
                    }
                    break;
                }
                return false;
			}
		});

		twitterLabel = (TextView)getView().findViewById(R.id.twitterText);
		twitterButton = (Button)getView().findViewById(R.id.twitterButton);

		// The spinner is shared with the WebView client. Cancelling it stops the controller's
		// login tasks and re-enables the button that the login click disabled.
		mSpinner = new ProgressDialog(getActivity());
		mSpinner.setCancelable(true);
		mSpinner.setMessage("Loading...");
		mSpinner.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				TwitterController.sharedApp().cancelLoginTasks();
				twitterButton.setEnabled(true);
			}
		});

		// Passwords and form data typed into the Twitter login page are not remembered by the
		// WebView.
		oauthWebview.getSettings().setSavePassword(false);
		oauthWebview.getSettings().setSaveFormData(false);

        // The client reports back to this fragment through the TwitterDelegate methods below, and
        // it controls the shared spinner.
        TwitterWebViewClient client = new TwitterWebViewClient();
        client.setDelegate(this);
        client.setmSpinner(mSpinner);
		oauthWebview.setWebViewClient(client);

        //render the login page in software
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            oauthWebview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        // The button is set up before the connectivity check, so it shows the right state even
        // when the alert appears.
        updateTwitterStatus();

		if(!TwitterController.sharedApp().isConnectingToInternet()){
			TwitterController.sharedApp().showAlertDialog(getActivity(),"Internet Connection Error",
				"Please connect to working Internet connection");
			return;
		}
	}

	public void onBackPressed(){

	}

	@Override
	public void onResume() {
		super.onResume();
	    uiHelper.onResume();

		// The fragment stays registered with the parent activity until onDestroy clears it, not
		// only while it is resumed.
		getParentActivity().setFacebookFragment(this);

	    updateUI();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	    uiHelper.onSaveInstanceState(outState);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		Log.d(TAG, "public void onActivityResult(int requestCode, int resultCode, Intent data) {");
		// The helper uses this result to finish a Facebook login that returns from another
		// activity.
		uiHelper.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onPause() {
		super.onPause();
	    uiHelper.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	    uiHelper.onDestroy();

		getParentActivity().setFacebookFragment(null);
	}

	/**
	 * When logged in and the user is known, the label reads "Signed in as First Last". When logged
	 * in but the user is not fetched yet, the old text stays visible. When logged out, the label
	 * is hidden.
	 */
	private void updateUI() {
		if (FacebookController.sharedInstance().hasFBLogginedIn()) {
			if (FacebookController.sharedInstance().getUser() != null){
				facebookLabel.setText("Signed in as "+FacebookController.sharedInstance().getUser().getFirstName()+" "+
						FacebookController.sharedInstance().getUser().getLastName());
			}
			facebookLabel.setVisibility(View.VISIBLE);
		} else {
			facebookLabel.setText("Please sign in Facebook first.");
			facebookLabel.setVisibility(View.GONE);
		}
	}

	/**
	 * Each call re-enables the button and replaces its click listener according to the current
	 * Twitter state, so it must run again after every login or logout.
	 */
	private void updateTwitterStatus() {
		twitterButton.setEnabled(true);

		if(TwitterController.sharedApp().isLogged()){
			twitterButton.setText("Log Out");
			twitterButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The button stays disabled until the twitterLogout callback calls
					// updateTwitterStatus again.
					twitterButton.setEnabled(false);

					if (TwitterController.sharedApp().isLogged() == false) return;

					TwitterController.sharedApp().logout(SocialSettingsFragment.this);
				}
			});

			twitterLabel.setText("Signed in as "+ TwitterController.sharedApp().getUsername());
		} else{
			twitterButton.setText("Log In");
			twitterButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Without a network the click does nothing and the button stays enabled.
					// Otherwise the button is disabled and the spinner shown until a delegate
					// callback or a cancel undoes both.
					if(NetworkChangeReceiver.checkNetworkAvailable(getActivity())){
						twitterButton.setEnabled(false);

						if (TwitterController.sharedApp().isLogged()) return;

						mSpinner.show();

						TwitterController.sharedApp().login(SocialSettingsFragment.this);
					} else {
						return;
					}
				}
			});
			twitterLabel.setText("Please sign in twitter first.");
		}
	}

	WebView oauthWebview;
	ProgressDialog mSpinner;

	/**
	 * A null token means the controller could not start authorization. Both branches post their
	 * view changes to the UI thread.
	 */
	@Override
	public void twitterGetRequestToken(RequestToken requestToken) {
		if(requestToken==null){
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mSpinner.hide();
					TwitterController.sharedApp().showAlertDialog(getActivity(), "Twitter API Error",
							"Twitter API raised Exception, can't binding your account now.");
				}
			});
		} else{
			// The WebView becomes visible to show Twitter's authorization page. Its client then
			// drives the rest of the OAuth exchange with this fragment as delegate.
			final String oauthUrl = requestToken.getAuthenticationURL();
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					oauthWebview.setVisibility(View.VISIBLE);
					oauthWebview.loadUrl(oauthUrl);
				}
			});
		}
	}

	/**
	 * Unlike twitterGetRequestToken, this callback and twitterLogout change views directly without
	 * posting to the UI thread.
	 */
	@Override
	public void twitterLoginned(User twitterUser) {
		oauthWebview.setVisibility(View.GONE);
		mSpinner.hide();
		updateTwitterStatus();
	}

	@Override
	public void twitterLogout() {
		oauthWebview.setVisibility(View.GONE);
		mSpinner.hide();
		updateTwitterStatus();
	}

	/**
	 * This screen only handles sign-in, so the timeline, tweet, follow and photo callbacks do
	 * nothing.
	 */
	@Override
	public void twitterHomeTimeline(ResponseList<Status> posts) {

	}

	/**
	 * The controller gets the host activity as its context. It is null while the fragment is
	 * detached.
	 */
	@Override
    public Context twitterContext() {
		return getActivity();
	}

	@Override
	public void twitterTweet(TwitterException ex) {

	}

	@Override
	public void twitterRetweet(TwitterException ex) {

	}

	@Override
	public void twitterFavorite(TwitterException ex) {

	}

	@Override
	public void twitterFindUser(User user, TwitterException ex) {

	}

	@Override
	public void twitterFollow(TwitterException ex) {

	}

	@Override
	public void twitterIsFollowing(Boolean isFollowing, TwitterException ex) {

	}

	@Override
	public void twitterPhoto(TwitterException ex) {

	}
}
