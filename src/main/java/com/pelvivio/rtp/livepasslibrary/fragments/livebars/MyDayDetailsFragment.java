/*
 * Shows the summary of one tracked day. A TrackEntity is read from the arguments and handed to a
 * VTDaySummaryPresenter, which calls back presentation to fill four child fragments: a data box, a
 * map, a vertical curve and a runs bar graph. Tapping a loaded thumbnail opens a full map,
 * vertical-feet graph or runs list through HomeFragmentActivity, passing the track or map data in
 * a Bundle. An action-bar Share button opens a chooser that routes to the presenter's Facebook,
 * Twitter or message sharing, and the presenter answers through showAlert, showTweetDialog,
 * twitterLogin or navigateFacebookWall. Twitter login runs in an embedded WebView whose client
 * reports back through the TwitterDelegate methods, while the presenter's UiLifecycleHelper
 * receives each lifecycle event forwarded here.
 */
package com.pelvivio.rtp.livepasslibrary.fragments.livebars;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import com.actionbarsherlock.app.ActionBar;
import com.pelvivio.rtp.livepasslibrary.R;
import com.pelvivio.rtp.livepasslibrary.fragments.HomeFragmentActivity;
import com.pelvivio.rtp.livepasslibrary.settings.FBLoginButton;
import com.pelvivio.rtp.livepasslibrary.settings.FacebookController;
import com.pelvivio.rtp.livepasslibrary.views.TweetDialog;
import com.facebook.SessionLoginBehavior;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.dalnetix.pelmeno.android.runtracker.fragment.VTBarGraphThumbnailFragment;
import com.dalnetix.pelmeno.android.runtracker.fragment.VTCurveGraphThumbnailFragment;
import com.dalnetix.pelmeno.android.runtracker.fragment.VTDataBoxFragment;
import com.dalnetix.pelmeno.android.runtracker.fragment.VTMapThumbnailFragment;
import com.dalnetix.pelmeno.android.runtracker.iview.IVTDaySummaryView;
import com.dalnetix.pelmeno.android.runtracker.presenter.VTDaySummaryPresenter;
import com.dalnetix.pelmeno.android.runtracker.presenter.model.VTDaySummary;
import com.dalnetix.pelmeno.android.runtracker.presenter.model.VTMapData;
import com.dalnetix.pelmeno.android.twitter.TwitterController;
import com.dalnetix.pelmeno.android.twitter.TwitterDelegate;
import com.dalnetix.pelmeno.android.twitter.TwitterWebViewClient;
import com.dalnetix.pelmeno.android.verttracker.db.TrackEntity;

import twitter4j.ResponseList;
import twitter4j.Status;
import twitter4j.TwitterException;
import twitter4j.User;
import twitter4j.auth.RequestToken;

public class MyDayDetailsFragment extends ActionBarFragment implements IVTDaySummaryView, TwitterDelegate {
	private static final String LOG_TAG = "MyDayDetailsFragment";
	/**
	 * Created in onCreate and set to null in onDestroy. Its uiHelper and callback carry the
	 * Facebook session state, which the lifecycle methods below forward to.
	 */
	private VTDaySummaryPresenter presenter;
	
	/**
	 * The four child fragments are either added fresh in onActivityCreated or found again by
	 * container id after recreation, then filled by presentation.
	 */
	private VTDataBoxFragment           dataSummaryFragment;
	private VTMapThumbnailFragment      mapThumbnailFragment;
	private VTCurveGraphThumbnailFragment curveGraphThumbnailFragment;
	private VTBarGraphThumbnailFragment barGraphThumbnailFragment;
	
	/**
	 * Only one tweet dialog is kept: showTweetDialog dismisses an open one before replacing it,
	 * and twitterTweet dismisses it once a result arrives.
	 */
	private TweetDialog tweetDialog;
	/**
	 * One non-cancelable progress dialog serves both login and sharing, so its message is reset
	 * before each show; it is also handed to the OAuth WebView client.
	 */
	private ProgressDialog mSpinner;
	/**
	 * Shown when a request token arrives and set to GONE again on login or logout.
	 */
	private WebView oauthWebview;
	private FBLoginButton    fbButton;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(LOG_TAG,"MyDayDetailsFragment lifecycle onCreate");
		
		Bundle bundle = getArguments();
		// The key is the TrackEntity class name, the same key the vertical and runs listeners use
		// to pass the track on; getArguments() must be non-null here or this line throws.
		TrackEntity track = (TrackEntity)bundle.getSerializable(TrackEntity.class.getName());
		Log.d(LOG_TAG, "MyDayDetailsFragment load track " + track);
		
		// The presenter exists before any view does, so view-dependent work waits for onStart,
		// where loadDaySummary triggers presentation.
		presenter = new VTDaySummaryPresenter(this,track);
	}
	
	public void onDestoryView() {
		Log.d(LOG_TAG,"MyDayDetailsFragment lifecycle onDestoryView");
		super.onDestroyView();
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d(LOG_TAG,"MyDayDetailsFragment lifecycle onCreateView");
		View view = inflater.inflate(R.layout.layout_vt_day_summary, container, false);
		
        // Because it can't be cancelled, the spinner stays up until code hides it: on a failed
        // request token, login, logout or a tweet result.
        mSpinner = new ProgressDialog(getActivity());
    	mSpinner.setCancelable(false);
    	mSpinner.setMessage("Sharing...");
    	
		oauthWebview = (WebView)view.findViewById(R.id.oauthWebview);
		oauthWebview.requestFocus(View.FOCUS_DOWN); 
		// Re-requests focus on touch down and up so the page's input fields can take keyboard
		// input; returning false leaves the event to the WebView's normal handling.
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
		oauthWebview.getSettings().setSavePassword(false); // disable password saving
		oauthWebview.getSettings().setSaveFormData(false); // disable auto completion
		// The client reports login progress back to this fragment through TwitterDelegate and
		// controls the shared spinner.
		final TwitterWebViewClient oauthWebViewClient = new TwitterWebViewClient();
		oauthWebViewClient.setDelegate(MyDayDetailsFragment.this);
		oauthWebViewClient.setmSpinner(mSpinner);
		oauthWebview.setWebViewClient(oauthWebViewClient);
		
		// setLayerType only exists from API 11, so older devices skip it; the TargetApi annotation
		// covers this guarded call.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			oauthWebview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}		
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.d(LOG_TAG,"MyDayDetailsFragment lifecycle onActivityCreated");
		
        // UiLifecycleHelper needs the activity, so it is built here rather than in onCreate.
        // onResume, onPause, onSaveInstanceState and onActivityResult all dereference it.
        presenter.uiHelper = new UiLifecycleHelper(getActivity(),
        		presenter.callback);
        presenter.uiHelper.onCreate(savedInstanceState);
        
        FragmentManager fm = getChildFragmentManager();
        // A non-empty summary container means the child fragments were restored by the manager, so
        // they are looked up instead of being added twice. Checking one container is enough
        // because all four are added in a single transaction.
        if (fm.findFragmentById(R.id.summaryOfValuesFragment) == null) {
            FragmentTransaction ft = fm.beginTransaction();
        
            dataSummaryFragment = new VTDataBoxFragment();
            ft.add(R.id.summaryOfValuesFragment, dataSummaryFragment);       

            mapThumbnailFragment = new VTMapThumbnailFragment();
            Bundle bundle = new Bundle();
            // The map gets the track id as a string under "ArgTrackId"; presentation later tags
            // the map data with the same string.
            bundle.putString("ArgTrackId", String.valueOf(presenter.getTrack().getId()));
            mapThumbnailFragment.setArguments(bundle);
            ft.add(R.id.mapThumbnailFragment, mapThumbnailFragment);
        
            curveGraphThumbnailFragment = new VTCurveGraphThumbnailFragment();
            ft.add(R.id.curveGraphThumbnailFragment, curveGraphThumbnailFragment);

            barGraphThumbnailFragment = new VTBarGraphThumbnailFragment();
            ft.add(R.id.barGraphThumbnailFragment, barGraphThumbnailFragment);
        
            // commit is asynchronous, so child views may not exist right away; onStart checks
            // getView() for null before attaching listeners.
            ft.commit();
        } else {
            dataSummaryFragment = (VTDataBoxFragment) fm.findFragmentById(R.id.summaryOfValuesFragment);
            mapThumbnailFragment = (VTMapThumbnailFragment) fm.findFragmentById(R.id.mapThumbnailFragment);
            curveGraphThumbnailFragment = (VTCurveGraphThumbnailFragment) fm.findFragmentById(R.id.curveGraphThumbnailFragment);
            barGraphThumbnailFragment = (VTBarGraphThumbnailFragment) fm.findFragmentById(R.id.barGraphThumbnailFragment);
        }
		
		fbButton =(FBLoginButton)getView().findViewById(R.id.fbLoginButton);
		// SUPPRESS_SSO makes the button use the web dialog login rather than single sign-on
		// through the native app.
		fbButton.setLoginBehavior(SessionLoginBehavior.SUPPRESS_SSO);
		fbButton.setPublishPermissions(FacebookController.PERMISSIONS);
		fbButton.setUserInfoChangedCallback(new FBLoginButton.UserInfoChangedCallback() {
			
			@Override
			public void onUserInfoFetched(GraphUser user) {
				// The fetched user goes into the shared controller singleton before the presenter
				// refreshes. The null check covers a callback arriving after onDestroy has cleared
				// the presenter.
				FacebookController.sharedInstance().setUser(user);
				if (presenter != null) {
					presenter.updateFacebookStatus();
				}
			}
			
			@Override
			public void onUserInfoFetching() {
			}
		});
		
		Log.d(LOG_TAG, "MyDayDetailsFragment onActivityCreated");
	}
	
	@Override
	public void onStart() {
		super.onStart();
		Log.d(LOG_TAG,"MyDayDetailsFragment onStart");
		
		// A listener is attached only when its child view exists; otherwise that thumbnail stays
		// unclickable until the next onStart.
		if (barGraphThumbnailFragment!=null && barGraphThumbnailFragment.getView()!=null) {
			barGraphThumbnailFragment.getView().setOnClickListener(barGraphClickListener);
		}

		// The map is made clickable both through its container view and through the fragment's own
		// map hook, both using the same listener.
		View mapThumbnailView = getView().findViewById(R.id.mapThumbnailFragment);
		Log.d(LOG_TAG,"MyDayDetailsFragment mapThumbnailView = " + mapThumbnailView);
		if (mapThumbnailView!=null) {
			mapThumbnailView.setOnClickListener(mapClickListener);
			mapThumbnailFragment.setOnMapClickListener(mapClickListener);
		}
		
		if (curveGraphThumbnailFragment!=null && curveGraphThumbnailFragment.getView()!=null) {
			curveGraphThumbnailFragment.getView().setOnClickListener(verticalClickListener);
		}
		
		// Runs on every start, so the children are rebound each time the screen returns; the
		// result arrives through presentation.
		presenter.loadDaySummary();
	}
	
	
	
    @Override
    public void onSaveInstanceState(Bundle outState) {
          super.onSaveInstanceState(outState);
          // Facebook session state is saved into the same bundle that onActivityCreated later
          // passes to uiHelper.onCreate.
          presenter.uiHelper.onSaveInstanceState(outState);
    }
    
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(LOG_TAG,"public void onActivityResult(int requestCode, int resultCode, Intent data) {");
		// Forwards the result of the Facebook login activity to the helper; super is not called.
		presenter.uiHelper.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The Share button is shown on resume and hidden again in onStop.
		addRightButton();
		presenter.uiHelper.onResume();
		
		// Registers this fragment with the activity as its Facebook fragment; onDestroy clears it
		// by setting null.
		HomeFragmentActivity.getCurrentInstance().setFacebookFragment(this);
		presenter.updateFacebookStatus();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		presenter.uiHelper.onPause();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		removeRightButton();
	}

	@Override
	public void onDestroy() {
		Log.d(LOG_TAG,"MyDayDetailsFragment lifecycle onDestroy");
		
		// The helper is destroyed and the activity's reference dropped before the presenter is
		// destroyed and nulled; of the callbacks, only onUserInfoFetched checks for that null.
		presenter.uiHelper.onDestroy();
		HomeFragmentActivity.getCurrentInstance().setFacebookFragment(null);
		presenter.onDestroy();
		presenter = null;
		
		super.onDestroy();
	}
	
	@Override
	public Context getAppContext() {
		return getActivity();
	}

	@Override
	public void presentation(VTDaySummary daySummary,boolean isMetric,boolean isHideMaxSpeed) {
		// A null summary is only logged, so the children keep whatever they showed before.
		if (daySummary==null) {
			Log.e(LOG_TAG, "MyDayDetailsFragment can't bind null data");
		} else {
			dataSummaryFragment.bindData(daySummary.getDataSummary(),isMetric,isHideMaxSpeed);
			VTMapData mapData = daySummary.getMapSummary();
			// Map data is forced to satellite style and tagged with the track id, matching the
			// "ArgTrackId" argument given to the thumbnail.
			mapData.setMapSattliteStyle(true);
			mapData.setId(String.valueOf(presenter.getTrack().getId()));
			mapThumbnailFragment.bindData(mapData);
			curveGraphThumbnailFragment.bindData(daySummary.getVerticalSummary());
			barGraphThumbnailFragment.bindData(daySummary.getRunsSummary());
		}
	}	
	
	
	/*
	 *  Clicked listeners 
	 */
	
	private View.OnClickListener mapClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Log.d(LOG_TAG,"MyDayDetailsFragment Go to the map of the day");
			
			// Each listener navigates only once its thumbnail reports loaded, so taps before the
			// data arrive do nothing. The title comes from the track's start date.
			if( mapThumbnailFragment.isLoaded()) {
				ShowMapFragment mapFragment = new ShowMapFragment();
				
				Bundle data = new Bundle();
				data.putString("title", presenter.getTrack().getStartDateAsTitle(getAppContext()));
				// The map screen receives the presenter's day map data, whereas the graph and runs
				// screens receive the TrackEntity under its class-name key.
				data.putSerializable("MapData", presenter.getDayMapData());

				mapFragment.setArguments(data);
				HomeFragmentActivity.getCurrentInstance().navigateTo(mapFragment,"ShowMapFragment",false);
			}
		}		
	};
	
	private View.OnClickListener verticalClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Log.d(LOG_TAG,"MyDayDetailsFragment Go to day vertical feet graph");
			
			if (curveGraphThumbnailFragment.isLoaded()) {
				ShowDayVerticalFeetFragment dayGraphFragment = new ShowDayVerticalFeetFragment();
				Bundle data = new Bundle();
				data.putString("title", presenter.getTrack().getStartDateAsTitle(getAppContext()));
				data.putSerializable(TrackEntity.class.getName(), presenter.getTrack());
				dayGraphFragment.setArguments(data);
				HomeFragmentActivity.getCurrentInstance().navigateTo(dayGraphFragment,"ShowDayVerticalFeetFragment",false);
			}
		}		
	};
	
	private View.OnClickListener barGraphClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Log.d(LOG_TAG,"MyDayDetailsFragment Go to runs list");
			
			if (barGraphThumbnailFragment.isLoaded()) {

				ShowRunsOfDayFragment runsFragment = new ShowRunsOfDayFragment();
				Bundle data = new Bundle();
				data.putString("title", presenter.getTrack().getStartDateAsTitle(getAppContext()));
				data.putSerializable(TrackEntity.class.getName(), presenter.getTrack());
				Log.d(LOG_TAG, "MyDayDetailsFragment load track " + presenter.getTrack());
				runsFragment.setArguments(data);
				HomeFragmentActivity.getCurrentInstance().navigateTo(runsFragment,"ShowRunsOfDayFragment",false);
			}
		}		
	};
	
	
	/*
	 * Add the right button and its event listener
	 */
	private void addRightButton() {
		// Assumes the action bar has a custom view holding both nav containers. The right
		// container is hidden, and the user container is shown with its button relabelled "Share";
		// each resume sets a new click listener on it.
		ActionBar actionBar = getParentActivity().getSupportActionBar();	
		View customActionView = actionBar.getCustomView();
		
		View userContainer = customActionView.findViewById(R.id.navUserContainer);
		View rightContainer= customActionView.findViewById(R.id.navRightContainer);
		Button shareButton = (Button)userContainer.findViewById(R.id.right_userbutton_item);

		//Hide the right container
		if (rightContainer!=null) {
			rightContainer.setVisibility(View.GONE);
		}
		
		if (userContainer!=null) {
			//Show the user button container
			userContainer.setVisibility(View.VISIBLE);
			
			//Set the share text
			shareButton.setText("Share");
		
			//Add the event listener
			shareButton.setOnClickListener(new View.OnClickListener() {	
				@Override
				public void onClick(View v) {
					Log.d(LOG_TAG,"MyDayDetailsFragment Share button clicked");
					onCreateDialog().show();
				}
			});
		}
	}

	private void removeRightButton() {
		ActionBar actionBar = getParentActivity().getSupportActionBar();	
		View customActionView = actionBar.getCustomView();
		
		View userContainer = customActionView.findViewById(R.id.navUserContainer);
		View rightContainer= customActionView.findViewById(R.id.navRightContainer);

		//Hide the right container
		if (rightContainer!=null) {
			rightContainer.setVisibility(View.GONE);
		}
		
		if (userContainer!=null) {
			// INVISIBLE hides the user container but keeps its layout space, unlike the GONE used
			// for the right container.
			userContainer.setVisibility(View.INVISIBLE);
		}
	}

	public Dialog onCreateDialog() {
	     // Use the Builder class for convenient dialog construction
	     AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
	     // Item positions map to actions: 0 shares to Facebook, 1 to Twitter, and any other index
	     // by message, so the order of share_of_socials must match.
	     builder.setTitle(R.string.share)
	            .setItems(R.array.share_of_socials, new DialogInterface.OnClickListener() {
	                   @Override
	                   public void onClick(DialogInterface dialog, int which) {
	                       // The 'which' argument contains the index position
	                       // of the selected item

	                       switch (which) {
							case 0:
								presenter.shareToFacebook();
								break;
							case 1:
								presenter.shareToTwitter();
								break;
							default:
								presenter.shareToMessage();
							break;
						}
	                   }
	            });
	     return builder.create();
	}
	
	@Override
	public void showAlert(int messageId) {
		
        // Button labels reuse the Facebook SDK's login and cancel strings.
        String login = getResources().getString(R.string.com_facebook_loginview_log_in_button);
        String cancel = getResources().getString(R.string.com_facebook_loginview_cancel_action);
		
        String message = getString(messageId);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(message)
               .setCancelable(true)
               .setPositiveButton(login, new DialogInterface.OnClickListener() {
                   @Override
                   public void onClick(DialogInterface dialog, int id) {
               		// Records a pending status update before simulating a tap on the login button,
               		// so the presenter can carry on with the post once login finishes.
               		presenter.updateFacebookPendingAction(FacebookController.PendingAction.POST_STATUS_UPDATE);
               		fbButton.performClick();
                   }
               })
               .setNegativeButton(cancel,null);
        AlertDialog alert = builder.create();
        alert.show();
	}

	
	@Override
	public void navigateFacebookWall(String content) {
		
		Bundle dataBundle = new Bundle();
		// The status screen gets a fixed title plus the presenter's content; this uses the
		// two-argument navigateTo.
		dataBundle.putString("title", "Status Update");
		dataBundle.putString("content", content);				
		
		FacebookStatusUpdateFragment fbFragment = new FacebookStatusUpdateFragment(); 
		fbFragment.setArguments(dataBundle);
		
		HomeFragmentActivity.getCurrentInstance().navigateTo(fbFragment, "FacebookStatusUpdateFragment");		
	}


	@Override
	public void twitterGetRequestToken(RequestToken requestToken) {
		// A null token means the token request failed. Both branches go through runOnUiThread
		// because this callback may arrive off the UI thread.
		if (requestToken == null) {
			getActivity().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					mSpinner.hide();
					TwitterController.sharedApp().showAlertDialog(getActivity(), "Twitter API Error", "Twitter API raised Exception, can't binding your account now.");
				}
			});
		} else {
			// The URL is read before posting and held final so the runnable can load it.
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


	@Override
	public void twitterLoginned(User user) {
		// After login, the WebView and spinner are hidden and the Twitter share that needed login
		// is started again.
		oauthWebview.setVisibility(View.GONE);
		mSpinner.hide();
		presenter.shareToTwitter();
	}


	@Override
	public void twitterLogout() {
		oauthWebview.setVisibility(View.GONE);
		mSpinner.hide();
	}


	/**
	 * Delegate callbacks this screen does not use are left empty.
	 */
	@Override
	public void twitterHomeTimeline(ResponseList<Status> posts) {
	}


	@Override
	public void twitterTweet(TwitterException ex) {
		// A null exception means the tweet was posted; otherwise the error message is appended to
		// the alert.
		if (ex == null) {
			showAlert("Twitter","Sharing by twitter successful");
		} else {
			showAlert("Twitter","Sharing by twitter failed. " + ex.getErrorMessage());
		}
		
		mSpinner.hide();
		
		// The tweet dialog is closed after either outcome, and only if it is still showing.
		if (tweetDialog!=null && tweetDialog.isShowing()) {
			tweetDialog.dismiss();
		}
	}


	@Override
	public void twitterRetweet(TwitterException ex) {
	}


	@Override
	public void twitterFavorite(TwitterException ex) {
	}


	@Override
	public void twitterPhoto(TwitterException ex) {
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
	public Context twitterContext() {
		return null;
	}
	
	/**
	 * This private two-argument overload is separate from the interface's showAlert(int) and is
	 * used for tweet results.
	 */
	private void showAlert(String title,String message) {		
		new AlertDialog.Builder(getActivity())
		.setTitle(title)
		.setMessage(message)
		.setPositiveButton(R.string.ok,null)
		.show();
	}


	@Override
	public void showTweetDialog(String content) {
		if (tweetDialog != null && tweetDialog.isShowing()) {
			tweetDialog.dismiss();
		}
		tweetDialog = new TweetDialog(getActivity());
		tweetDialog.setText(content);
		tweetDialog.setLimitation(true);
		// On send, the edited text is tweeted with this fragment as delegate, so the outcome comes
		// back through twitterTweet; the level drawable is ignored.
		tweetDialog.setTweetListener(new TweetDialog.TweetListener() {			
			@Override
			public void onSendClick(TweetDialog dialog, String content, Drawable levelDrawable) {
				mSpinner.setMessage("Sharing...");
				// Sharing immediately
				mSpinner.show();
				TwitterController.sharedApp().tweet(content, MyDayDetailsFragment.this);
			}
			
			@Override
			public void onCancelClick(TweetDialog dialog) {
			}
		});
		tweetDialog.show();
	}


	@Override
	public void twitterLogin() {
		// The spinner stays up until twitterGetRequestToken fails or twitterLoginned or
		// twitterLogout hides it.
		mSpinner.setMessage("logging...");
		// logging immediately
		mSpinner.show();
		TwitterController.sharedApp().login(this);
	}
	
	
	/**
	 * Same as the private showAlert except that the button text is a literal "OK" instead of the
	 * ok string resource.
	 */
	@Override
	public void showOkAlert(String title,String message) {		
		new AlertDialog.Builder(getActivity())
		.setTitle(title)
		.setMessage(message)
		.setPositiveButton("OK",null)
		.show();
	}
}
