/*
 * Shows the statistics and chart for one recorded track and lets the user share a text summary by
 * Facebook, Twitter or a generic send intent. onCreate registers the Facebook session callback,
 * onCreateView inflates the layout and wires the three share buttons and the Twitter OAuth web
 * view, and onActivityCreated reads the track from the arguments, opens the database, computes
 * formatted strings, binds them to text views and draws the chart. Every share path builds its
 * message with formatDefaultText, which fills placeholders from those strings, so statistics must
 * be loaded before any share. Twitter login completes through TwitterDelegate callbacks, and
 * Facebook login runs through the login button, with pendingAction carrying a requested post
 * across the login.
 */
package com.pelvivio.rtp.livepasslibrary.fragments.livebars;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pelvivio.rtp.livepasslibrary.R;
import com.pelvivio.rtp.livepasslibrary.application.MainApp;
import com.pelvivio.rtp.livepasslibrary.fragments.HomeFragmentActivity;
import com.pelvivio.rtp.livepasslibrary.fragments.PelmeNoBaseFragment;
import com.pelvivio.rtp.livepasslibrary.settings.FBLoginButton;
import com.pelvivio.rtp.livepasslibrary.settings.FacebookController;
import com.pelvivio.rtp.livepasslibrary.settings.PelmeNoCache;
import com.pelvivio.rtp.livepasslibrary.views.TweetDialog;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.SessionLoginBehavior;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.dalnetix.pelmeno.android.runtracker.RunChartView;
import com.dalnetix.pelmeno.android.social.FacebookPostActivity;
import com.dalnetix.pelmeno.android.social.TwitterPostActivity;
import com.dalnetix.pelmeno.android.twitter.TwitterController;
import com.dalnetix.pelmeno.android.twitter.TwitterDelegate;
import com.dalnetix.pelmeno.android.twitter.TwitterWebViewClient;
import com.dalnetix.pelmeno.android.verttracker.db.DatabaseHandler;
import com.dalnetix.pelmeno.android.verttracker.db.TrackEntity;
import com.dalnetix.pelmeno.android.verttracker.db.TrackInterface;
import com.dalnetix.pelmeno.android.verttracker.util.ConversionFactors;

import java.text.DecimalFormat;

import twitter4j.ResponseList;
import twitter4j.Status;
import twitter4j.TwitterException;
import twitter4j.User;
import twitter4j.auth.RequestToken;

/**
 * Implements TwitterDelegate so that TwitterController and the OAuth web view client report
 * request tokens, login and tweet results back to this fragment.
 */
public class TabDayDetailsFragment extends PelmeNoBaseFragment implements TwitterDelegate {
    public static final String TAG = "TabDayDetailsFragment";
    public static final String MAP_TAB = "map";
    public static final String RUNS_TAB = "runs";
    public static final String DETAILS_TAB = "detail";
    public static final String RUN_LABEL = "RUN_LABEL";
    /**
     * These two values are only keys that select a message template in formatDefaultText and a
     * branch in sendText; they are compared with equals and nothing else.
     */
    private static final String FACEBOOK_PACKAGE = "com.facebook.";
    private static final String TWITTER_PACKAGE = "com.twitter.";
    private static final String TEXT_TYPE = "text/plain";

    // *** Widgets
    private UiLifecycleHelper uiHelper;
    /**
     * One non-cancelable progress dialog serves both Twitter login and sharing, so its message is
     * set before each show; it is also handed to the web view client, which can control it.
     */
    private ProgressDialog mSpinner;
    /**
     * Stays hidden until a Twitter request token arrives, then shows the authentication page.
     */
    private WebView oauthWebview;
    /**
     * Kept so that a dialog that is still showing can be dismissed before a new one opens and
     * after a tweet result arrives.
     */
    private TweetDialog tweetDialog;

    // *** Helper and formatting variables
    DecimalFormat toTwoPlaces = new DecimalFormat("#.##");
    /**
     * With toTwoPlaces, "#.##" gives at most two decimals, so 12.346 becomes "12.35" and 3.0
     * becomes "3"; "#,###" groups thousands and drops the fraction, so 12345.6 becomes "12,346".
     */
    DecimalFormat largeNumber = new DecimalFormat("#,###");
    /**
     * Holds a status update requested before Facebook login so it can resume once user info
     * arrives; it is reset to NONE after use or cancellation.
     */
    private FacebookController.PendingAction pendingAction = FacebookController.PendingAction.NONE;
    private FBLoginButton fbButton;

    // *** DB
    DatabaseHandler db;
    /**
     * db is opened in onActivityCreated and closed in onDestroy; track is read from the fragment
     * arguments in the same place.
     */
    TrackEntity track;

    // *** Stats
    private String detailDate, shortDetailDate;
    /**
     * Formatted display strings with their units, filled by fetchStatistics and read by the bind
     * methods and by formatDefaultText; they are null until loadDayDetails runs.
     */
    private String verticalDescent;
    private String vertTotal;
    private String distance;
    private String skiDistance;
    private String speedMax;
    private String speedAvg;
    private String timeTotal;
    private String liftCount;
    private String runCount;

    /**
     * NewApi is suppressed because setLayerType below is guarded by an SDK version check.
     */
    @SuppressLint ("NewApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (container == null) {
            // Without a containing frame there is no view to create.
            return null;
        }

        // Created against the activity here and dismissed in onDestroyView.
        mSpinner = new ProgressDialog(getActivity());
        mSpinner.setCancelable(false);
        mSpinner.setMessage("Sharing...");

        // attachToRoot is false because the fragment framework attaches the returned view itself;
        // statistics are bound later in onActivityCreated, once getView returns this root.
        View root = inflater.inflate(R.layout.verttracker_daydetail_main, container, false);

        // *** Facebook button
        ImageButton facebookButton = (ImageButton)root.findViewById(R.id.facebookButton);
        facebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFacebookButtonClick(v);
            }
        });

        // *** Twitter button
        ImageButton twitterButton = (ImageButton)root.findViewById(R.id.twitterButton);
        twitterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTwitterButtonClick(v);
            }
        });

        // *** Email button
        ImageButton emailButton = (ImageButton)root.findViewById(R.id.emailButton);
        emailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onEmailButtonClick(v);
            }
        });

        // *** Twitter web view
        oauthWebview = (WebView)root.findViewById(R.id.oauthWebview);
        // Requesting focus on touch down or up lets fields on the OAuth page take keyboard input;
        // returning false leaves the touch for the WebView to handle as usual.
        oauthWebview.requestFocus(View.FOCUS_DOWN);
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
        // The login page in this web view does not store passwords or form entries.
        oauthWebview.getSettings().setSavePassword(false);
        oauthWebview.getSettings().setSaveFormData(false);
        // The client reports token and login results to this fragment's twitter callbacks and may
        // show or hide the shared spinner.
        TwitterWebViewClient twitterWebViewClient = new TwitterWebViewClient();
        twitterWebViewClient.setDelegate(this);
        twitterWebViewClient.setmSpinner(mSpinner);
        oauthWebview.setWebViewClient(twitterWebViewClient);
        // setLayerType exists only from API 11 on, so the check keeps older devices from calling
        // it; on newer ones the web view draws in software.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            oauthWebview.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
        }

        return root;
    }


    // **********************************************************************************************
    // *** Button Helpers
    // **********************************************************************************************
    private void onFacebookButtonClick(View v) {
        Log.d(TAG, "onFacebookButtonClick");
        // The message is built first, so statistics must already be loaded; the login branch below
        // does not use it.
        String text = formatDefaultText(FACEBOOK_PACKAGE);

        // The two-argument call resolves to showAlert(Context, String), because the first argument
        // is an Activity; its positive button starts Facebook login, and updateFacebookStatus
        // later clicks the Facebook button again so this method runs once more on the logged-in
        // path.
        if(!FacebookController.sharedInstance().hasFBLogginedIn())
            showAlert( this.getActivity(), this.getActivity().getString(R.string.social_signin_message) );
        else {
            // The status update screen receives its text under the "title" and "content" keys and
            // is opened through the host activity that is currently registered.
            Bundle statusUpdateFragmentBoundle =  new Bundle();
            statusUpdateFragmentBoundle.putString("title", "Status Update");
            statusUpdateFragmentBoundle.putString("content", text);
            FacebookStatusUpdateFragment statusUpdateFragment = new FacebookStatusUpdateFragment();
            statusUpdateFragment.setArguments(statusUpdateFragmentBoundle);

            HomeFragmentActivity.getCurrentInstance().navigateTo(statusUpdateFragment, "FacebookStatusUpdateFragment");
        }
    }

    /**
     * When logged in the tweet dialog opens at once; otherwise login(this) starts the flow that
     * ends in twitterGetRequestToken and then twitterLoginned, which opens the same dialog.
     */
    private void onTwitterButtonClick(View v) {
        Log.d(TAG, "onTwitterButtonClick");
        formatDefaultText(TWITTER_PACKAGE);
        if (TwitterController.sharedApp().isLogged()) {
            showTweetDialog();
        }
        else {
            // The shared spinner gets a login message here, and the send handler sets it back to
            // "Sharing..." before reuse.
            mSpinner.setMessage("logging...");
            mSpinner.show();
            TwitterController.sharedApp().login(this);
        }
    }

    /**
     * A dialog still on screen is dismissed so two never stack, and the text is rebuilt from
     * current statistics each time.
     */
    private void showTweetDialog() {
        if (tweetDialog != null && tweetDialog.isShowing()) {
            tweetDialog.dismiss();
        }
        tweetDialog = new TweetDialog(getActivity());
        String text = formatDefaultText(TWITTER_PACKAGE);
        tweetDialog.setText(text);
        tweetDialog.setLimitation(true);
        tweetDialog.setTweetListener(new TweetDialog.TweetListener() {
            @Override
            public void onSendClick(TweetDialog dialog, String text, Drawable links)
            {
                // The tweet runs through TwitterController, and its result arrives in
                // twitterTweet, which hides this spinner and closes the dialog.
                mSpinner.setMessage("Sharing...");
                mSpinner.show();
                TwitterController.sharedApp().tweet(text, TabDayDetailsFragment.this);
            }
            @Override
            public void onCancelClick(TweetDialog dialog) {}
        });
        tweetDialog.show();
    }

    /**
     * A null target selects the email template in formatDefaultText and the ACTION_SEND branch in
     * sendText.
     */
    public void onEmailButtonClick(View v) {
        Log.d(TAG, "onEmailButtonClick");
        String text = formatDefaultText(null);
        sendText(text, null);
    }


    // **********************************************************************************************
    // *** Life Cycle Management
    // **********************************************************************************************
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // db and track must be set before loadDayDetails and generateGraph, which both read them;
        // the arguments must hold a TrackEntity keyed by the TrackInterface class name.
        super.onActivityCreated(savedInstanceState);

        db = new DatabaseHandler(getActivity());
        track = (TrackEntity)getArguments().getSerializable(TrackInterface.class.getName());
        loadDayDetails();
        generateGraph();

        // Login goes through the web dialog because single sign-on is suppressed, and publish
        // permissions are requested up front.
        fbButton = (FBLoginButton)getView().findViewById(R.id.fbLoginButton);
        fbButton.setLoginBehavior(SessionLoginBehavior.SUPPRESS_SSO);
        fbButton.setPublishPermissions(FacebookController.PERMISSIONS);
        fbButton.setUserInfoChangedCallback(new FBLoginButton.UserInfoChangedCallback() {
            @Override
            public void onUserInfoFetched(GraphUser user) {
                // Storing the user and then calling updateFacebookStatus resumes a post that was
                // requested before login.
                Log.d(TAG, "FacebookSDK onUserInfoFetched: " + user);
                FacebookController.sharedInstance().setUser(user);
                updateFacebookStatus();
            }

            @Override
            public void onUserInfoFetching() {}
        });
    }

    // *** GRAPH
    private void generateGraph() {
        // Ensure that the activity is still active
        if (!this.getActivity().isFinishing()) {
            // Prepare a graph
            RunChartView graphView = (RunChartView)getView().findViewById(R.id.dayChart);
            // The cursor is closed right after generateGraph, so the chart must read all its data
            // during that call.
            Cursor data = db.getWayPointsForTrackId(track.getId(), true);
            // The chart label shows only the date of the track, formatted for the device locale.
            String dateLabel = DateUtils.formatDateTime( this.getActivity(), track.getDate().getTime(), DateUtils.FORMAT_SHOW_DATE );
            graphView.generateGraph(data, dateLabel);
            data.close();
        }
    }

    // *** STATS
    private void fetchStatistics(boolean isMetric) {
        // Get the units
        String skiUnit = isMetric ? getString(R.string.m) : getString(R.string.ft);
        // Unit labels follow the same isMetric flag passed to ConversionFactors, so each value and
        // its label agree: metres or feet, kilometres or miles, and kph or mph.
        String distUnit = isMetric ? getString(R.string.km) : getString(R.string.miles_abbrev);
        String speedUnit = isMetric ? getString(R.string.kph) : getString(R.string.mph);

        // Get all the other data
        detailDate = track.getStartDateTimeAsShortString(getActivity());
        // detailDate fills the title, and the shorter date-only string fills %trackDate% in share
        // messages.
        shortDetailDate = track.getStartDateAsShortString(getActivity());
        runCount = Integer.toString(track.getNumRuns());
        liftCount = Integer.toString(track.getNumPointsUp());
        // For example, if m_or_feet returns 1234.6, largeNumber makes "1,235", and the unit label
        // is appended after a space.
        verticalDescent = largeNumber.format(ConversionFactors.m_or_feet(isMetric, db.getSkiVerticalForTrack(track))) + " " + skiUnit;
        // Ski and lift vertical are summed before conversion, so the total is rounded only once.
        vertTotal = largeNumber.format(ConversionFactors.m_or_feet(isMetric, db.getSkiVerticalForTrack(track) + db.getLiftVerticalForTrack(track))) + " " + skiUnit;
        // For example, if km_or_miles returns 12.346, this gives "12.35" followed by the distance
        // unit.
        distance = toTwoPlaces.format(ConversionFactors.km_or_miles(isMetric, db.getTotalDistanceForTrack(track))) + " " + distUnit;
        skiDistance = toTwoPlaces.format(ConversionFactors.km_or_miles(isMetric, db.getSkiDistanceForTrack(track))) + " " + distUnit;
        // The track converts speeds itself from the isMetric flag, and only the formatting is done
        // here.
        speedMax = toTwoPlaces.format(track.getTopSpeedDown(isMetric)) + " " + speedUnit;
        speedAvg = toTwoPlaces.format(track.getAvgMovingSpeedDown(isMetric)) + " " + speedUnit;
        // The duration string comes from the track as is, with no unit added.
        timeTotal = track.getDurationAsString();
    }

    private void bindSkiVertical(boolean isMetric) {
        // Each bind method looks up its view by id on every call and shows the localized label, ":
        // " and the prepared string.
        TextView daySkiVertical = (TextView)getView().findViewById(R.id.daySkiVertical);
        daySkiVertical.setText(getString(R.string.runtracker_ski_vertical) + ": " + verticalDescent);
    }

    private void bindTotalVertical(boolean isMetric) {
        TextView dayTotalVertical = (TextView)getView().findViewById(R.id.dayTotalVertical);
        dayTotalVertical.setText(getString(R.string.runtracker_total_vertical) + ": " + vertTotal);
    }

    private void bindTotalDistance(boolean isMetric) {
        TextView dayTotalDistance = (TextView)getView().findViewById(R.id.dayTotalDistance);
        dayTotalDistance.setText(getString(R.string.runtracker_total_distance) + ": " + distance);
    }

    private void bindSkiDistance(boolean isMetric) {
        TextView daySkiDistance = (TextView)getView().findViewById(R.id.daySkiDistance);
        daySkiDistance.setText(getString(R.string.runtracker_ski_distance) + ": " + skiDistance);
    }

    private void bindSpeedMax(boolean isMetric) {
        TextView dayMaxSpeed = (TextView)getView().findViewById(R.id.dayMaxSpeed);
        // Visibility follows the hide-max-speed setting, and the text is set even while the view
        // is hidden.
        dayMaxSpeed.setVisibility(showMaxSpeed() ? View.VISIBLE : View.GONE);
        dayMaxSpeed.setText(getString(R.string.runtracker_speed_maximum) + ": " + speedMax);
    }

    private void bindSpeedAvg(boolean isMetric) {
        TextView dayAvgSpeed = (TextView)getView().findViewById(R.id.dayAvgSpeed);
        dayAvgSpeed.setText(getString(R.string.runtracker_speed_avg) + ": " + speedAvg);
    }

    private void bindDuration() {
        TextView dayTotalTime = (TextView)getView().findViewById(R.id.dayTotalTime);
        dayTotalTime.setText(getString(R.string.runtracker_duration) + ": " + timeTotal);
    }

    private void bindTitle() {
        TextView dayDetailDay = (TextView)getView().findViewById(R.id.dayDetailDay);
        dayDetailDay.setText(detailDate);
    }

    private void loadDayDetails() {
        // Get our settings
        boolean isMetric =
            PelmeNoCache.sharedCache().getAppSettings().isUseMetric();

        // fetchStatistics must run before the bind calls, because they only read the fields it
        // fills.
        fetchStatistics(isMetric);
        bindTitle();
        bindSkiVertical(isMetric);
        bindTotalVertical(isMetric);
        bindTotalDistance(isMetric);
        bindSkiDistance(isMetric);
        bindSpeedMax(isMetric);
        bindSpeedAvg(isMetric);
        bindDuration();
    }

    /**
     * The setting is read from the shared cache on every call and inverted, so speed shows unless
     * hiding is turned on.
     */
    private static boolean showMaxSpeed() {
        return !PelmeNoCache.sharedCache().getAppSettings().getVertTrackerSettings().isHideMaxSpeed();
    }


    // **********************************************************************************************
    // *** Social Network Helpers
    // **********************************************************************************************
    /**
     * Send the given text to the Facebook or Twitter post screen, depending on
     * packagename.  If packagename is null, send via the SEND intent.
     */
    protected void sendText(String text, String packagename) {
        Log.d(TAG, "Message text=" + text);
        // A null text sends nothing, and a non-null package that matches neither constant also
        // starts no activity.
        if (text != null) {
            // Handle the Send action
            if (packagename == null) {
                Intent callIntent = new Intent(Intent.ACTION_SEND);
                callIntent.setType(TEXT_TYPE);
                callIntent.putExtra(Intent.EXTRA_TEXT, text);
                // The subject line is the application's label, read through its own package
                // manager.
                callIntent.putExtra(Intent.EXTRA_SUBJECT, MainApp.getUniqueInstance().getApplicationInfo().loadLabel(MainApp.getUniqueInstance().getPackageManager()).toString());
                startActivity(callIntent);
            }

            // Handle the Facebook action
            else if (FACEBOOK_PACKAGE.equals(packagename)) {
                Intent i = new Intent(getActivity(), FacebookPostActivity.class);
                // The post activities read the message under these literal extra keys, so the keys
                // here must match theirs; the Facebook title is left empty.
                i.putExtra("SocialPostActivity.EXTRA_TEXT", text);
                i.putExtra("SocialPostActivity.EXTRA_TITLE", "");
                startActivity(i);
            }

            // Handle the Twitter action
            else if (TWITTER_PACKAGE.equals(packagename)) {
                Intent i = new Intent(getActivity(), TwitterPostActivity.class);
                i.putExtra("SocialPostActivity.EXTRA_TEXT", text);
                startActivity(i);
            }
        }
    }

    /**
     * Prepare the text that will be used for the message
     */
    private String formatDefaultText(String target) {
        // The final format string
        String msgFormat = null;

        // The template depends on the target: null means email, the two package constants mean
        // Twitter or Facebook, and any other value leaves msgFormat null; a null template from any
        // path falls back to the default social text.
        if(target == null) {
            msgFormat = PelmeNoCache.sharedCache().getAppSettings().getVertTrackerSettings().getEmailSocialMessage();
        }
        else if(target.equals(TWITTER_PACKAGE)) {
            msgFormat = PelmeNoCache.sharedCache().getAppSettings().getVertTrackerSettings().getTwitterSocialMessage();
        }
        else if(target.equals(FACEBOOK_PACKAGE)) {
            msgFormat = PelmeNoCache.sharedCache().getAppSettings().getVertTrackerSettings().getFacebookSocialMessage();
        }

        if(msgFormat == null) {
            msgFormat = PelmeNoCache.sharedCache().getAppSettings().getVertTrackerSettings().getDefaultSocialText();
        }

        // String.replace swaps every literal occurrence of each of the seven placeholders; other
        // tokens stay as they are, and every replacement value must be non-null, so
        // fetchStatistics has to have run. For example, "%verticalDescent% on %trackDate%" could
        // become "1,235 ft on" followed by the short date.
        msgFormat = msgFormat.replace( "%trackDate%", shortDetailDate );
        msgFormat = msgFormat.replace( "%verticalDescent%", verticalDescent );
        msgFormat = msgFormat.replace( "%distance%", distance );
        msgFormat = msgFormat.replace( "%skiDistance%", skiDistance );
        msgFormat = msgFormat.replace( "%runCount%", runCount );
        msgFormat = msgFormat.replace( "%liftCount%", liftCount );
        msgFormat = msgFormat.replace( "%averageSpeed%", speedAvg );

        return msgFormat;
    }


    // **********************************************************************************************
    // *** Twitter Callbacks
    // **********************************************************************************************
    private void showAlert(String title, String message) {
        // This is a plain informational dialog with an OK button; the Context overload further
        // down is the Facebook login prompt.
        new AlertDialog.Builder(getActivity())
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(R.string.ok, null)
            .show();
    }

    @Override
    public void twitterGetRequestToken(RequestToken requestToken) {
        // The request token can arrive off the UI thread, so both branches post their UI work with
        // runOnUiThread; a null token means the request failed and shows an error dialog.
        if (requestToken == null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run()
                {
                    mSpinner.hide();
                    TwitterController.sharedApp().showAlertDialog(getActivity(),
                            "Twitter API Error",
                            "Twitter API raised Exception, can't binding your account now.");
                }
            });
        }
        else {
            // Showing the web view and loading the authentication URL hands the rest of the login
            // to TwitterWebViewClient, which reports back through twitterLoginned.
            final String oauthUrl = requestToken.getAuthenticationURL();
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run()
                {
                    oauthWebview.setVisibility(View.VISIBLE);
                    oauthWebview.loadUrl(oauthUrl);
                }
            });
        }
    }

    @Override
    public void twitterLoginned(User user) {
        // Hides the login page and spinner, then opens the tweet dialog so the share the user
        // started goes on after login.
        oauthWebview.setVisibility(View.GONE);
        mSpinner.hide();
        showTweetDialog();
    }

    @Override
    public void twitterLogout() {
        oauthWebview.setVisibility(View.GONE);
        mSpinner.hide();
    }

    /**
     * This fragment does not issue timeline requests, so this result is left empty.
     */
    @Override
    public void twitterHomeTimeline(ResponseList<Status> posts) {}

    @Override
    public void twitterTweet(TwitterException ex) {
        // A null exception means the tweet succeeded; otherwise the Twitter error message is added
        // to the alert.
        if (ex == null)
            showAlert("Twitter", "Sharing by twitter successful");
        else
            showAlert("Twitter", "Sharing by twitter failed. " + ex.getErrorMessage());
        // The spinner is hidden and the tweet dialog closed whether or not the tweet succeeded.
        mSpinner.hide();
        if (tweetDialog != null && tweetDialog.isShowing()) {
            tweetDialog.dismiss();
        }
    }

    /**
     * Retweet, favorite, photo, find-user and follow requests are not issued by this fragment, so
     * these results are left empty.
     */
    @Override
    public void twitterRetweet(TwitterException ex) {}

    @Override
    public void twitterFavorite(TwitterException ex) {}

    @Override
    public void twitterPhoto(TwitterException ex) {}

    @Override
    public void twitterFindUser(User user, TwitterException ex) {}

    @Override
    public void twitterFollow(TwitterException ex) {}

    @Override
    public void twitterIsFollowing(Boolean isFollowing, TwitterException ex) {}

    @Override
    public Context twitterContext() {
        return null;
    }


    // **********************************************************************************************
    // *** Facebook Callbacks
    // **********************************************************************************************
    private void showAlert(Context context, String message) {
        // The button labels come from the Facebook SDK's login view resources; the positive button
        // marks a pending status update and clicks the login button, and the negative button only
        // closes the dialog.
        String okButton =
                getResources().getString(
                        R.string.com_facebook_loginview_log_in_button);
        String cancelButton =
                getResources().getString(
                        R.string.com_facebook_loginview_cancel_action);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message).setCancelable(true)
                .setPositiveButton(okButton, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        pendingAction = FacebookController.PendingAction.POST_STATUS_UPDATE;
                        fbButton.performClick();
                    }
                }).setNegativeButton(cancelButton, null);
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Runs on resume and after user info is fetched; it acts only when the user is logged in and a
     * post is pending, clicking the Facebook share button to re-enter onFacebookButtonClick, and
     * then clears pendingAction so the post fires once.
     */
    private void updateFacebookStatus() {
        if (FacebookController.sharedInstance().hasFBLogginedIn()
                && pendingAction == FacebookController.PendingAction.POST_STATUS_UPDATE)
        {
            ImageButton facebookButton = (ImageButton)getView().findViewById(R.id.facebookButton);
            facebookButton.performClick();
            pendingAction = FacebookController.PendingAction.NONE;
        }
    }

    /**
     * A cancelled or refused login while an action is pending shows a notice and drops the action,
     * and a token update after permissions are granted runs the pending action.
     */
    private void onSessionStateChange(Session session, SessionState state, Exception exception) {
        if (pendingAction != FacebookController.PendingAction.NONE &&
                (exception instanceof FacebookOperationCanceledException ||
                exception instanceof FacebookAuthorizationException)) {
            new AlertDialog.Builder(getActivity()).setTitle("Cancelled").setMessage("Permission not granted")
                    .setPositiveButton("OK", null).show();
            pendingAction = FacebookController.PendingAction.NONE;
        } else if (state == SessionState.OPENED_TOKEN_UPDATED) {
            handlePendingAction();
        }
    }

    /**
     * True only when an active session exists and its permissions include "publish_stream".
     */
    private boolean hasUploadPhotoPermission() {
        Session session = Session.getActiveSession();
        return ( session != null && session.getPermissions().contains("publish_stream") );
    }

    private void handlePendingAction() {
        FacebookController.PendingAction previouslyPendingAction = pendingAction;
        // These actions may re-set pendingAction if they are still pending, but we assume they
        // will succeed.
        pendingAction = FacebookController.PendingAction.NONE;

        // Only POST_STATUS_UPDATE leads to work; any other value is cleared above with nothing
        // done.
        switch (previouslyPendingAction) {
            case POST_STATUS_UPDATE:
                postStatusByFacebook();
                break;
            default:
                break;
        }
    }

    /**
     * Passed to UiLifecycleHelper in onCreate; session state is handled first and then logged,
     * together with any exception.
     */
    private Session.StatusCallback callback = new Session.StatusCallback() {
        @Override
        public void call(Session session, SessionState state,
                         Exception exception) {
            onSessionStateChange(session, state, exception);
            if (exception != null)
                Log.e("FacebookCallback", exception.getLocalizedMessage() );
            Log.d("FacebookCallback", "FacebookSDK State = " + state);
            Log.d("FacebookCallback", "FacebookSDK Session = isClosed:" + session.isClosed() + ", isOpened:" + session.isOpened() );
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The helper is created in onCreate, before any view exists, so the session callback is
        // registered early; each lifecycle method below forwards to it.
        uiHelper = new UiLifecycleHelper(getActivity(), callback);
        uiHelper.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        uiHelper.onResume();

        // Registers this fragment with the host activity while it is visible, cleared again in
        // onDestroy, then finishes any post still pending after a return from login.
        HomeFragmentActivity.getCurrentInstance().setFacebookFragment(this);

        updateFacebookStatus();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        uiHelper.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "public void onActivityResult(int requestCode, int resultCode, Intent data) {");
        // Forwards the result so a Facebook login started from this fragment can complete its
        // session.
        uiHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPause() {
        super.onPause();
        uiHelper.onPause();
    }

    @Override
    public void onDestroyView() {
        // The spinner belongs to the activity window, so it is dismissed together with this view.
        if (mSpinner != null)
            mSpinner.dismiss();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // The helper is released, the fragment is unregistered from the host, and the database is
        // closed before the framework finishes destruction.
        uiHelper.onDestroy();

        HomeFragmentActivity.getCurrentInstance().setFacebookFragment(null);

        // Close the db connection
        if(db != null)
            db.close();

        super.onDestroy();
    }

    private void postStatusByFacebook() {
        Log.d(TAG, "RTPMOB-652 post photo by Facebook");
    }
}
