/*
 * Shows the signed-in user's Facebook home feed as a pull-to-refresh list of posts, or a sign-in
 * prompt when no one is logged in. onCreateView loads any cached feed, and onStart uses it to bind
 * cached posts, refresh the UI or show the prompt. Session changes reported through
 * UiLifecycleHelper reach onSessionStateChange and updateUI, which run the stored pendingAction
 * through handlePendingAction. A READ_STREAM action leads to loadHomelines, which fetches the home
 * feed asynchronously, parses it, caches it and binds it. pendingAction is the shared state that
 * carries a wanted feed read across permission requests and instance-state saves, so calls must
 * keep it current.
 */
package com.pelvivio.rtp.livepasslibrary.fragments.livebars;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvivio.rtp.livepasslibrary.R;
import com.pelvivio.rtp.livepasslibrary.application.MainApp;
import com.pelvivio.rtp.livepasslibrary.fragments.HomeFragmentActivity;
import com.pelvivio.rtp.livepasslibrary.fragments.PelmeNoBaseFragment;
import com.pelvivio.rtp.livepasslibrary.settings.FBLoginButton;
import com.pelvivio.rtp.livepasslibrary.settings.FacebookController;
import com.pelvivio.rtp.livepasslibrary.settings.FeedCache;
import com.pelvivio.rtp.livepasslibrary.settings.cache.FacebookFeeds;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionLoginBehavior;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;
import com.dalnetix.pelmeno.android.social.FacebookParser;
import com.dalnetix.pelmeno.android.social.SocialPost;
import com.dalnetix.pelmeno.android.util.AsyncImageLoader;
import com.dalnetix.pelmeno.android.util.AsyncImageView;

import java.util.List;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher;

public class FacebookMyFeedFragment extends PelmeNoBaseFragment implements PullToRefreshAttacher.OnRefreshListener {
    private final static String TAG = "FacebookMyFeedFragment";
    private static final String SPACE = " ";
    /**
     * Passed to the detail fragment under "mIsFacebookPost" when a post is tapped.
     */
    protected Boolean showLikes = true;

    private UiLifecycleHelper uiHelper;
    private boolean mFirstTime = true;
    private FBLoginButton mLoginButton;
    private FacebookFeeds myFeeds;
    /**
     * One key serves both the cache read in onCreateView and the cache write in loadHomelines, so
     * both see the same feed.
     */
    private static final String feedsCacheName = "MyFacebookFeeds";
    /**
     * Action to run once the session has the needed permission. handlePendingAction clears it
     * before dispatching, and it is saved and restored with the instance state.
     */
    private FacebookController.PendingAction pendingAction = FacebookController.PendingAction.NONE;
    /**
     * Registered with uiHelper in onActivityCreated, so every session change passes through
     * onSessionStateChange before being logged.
     */
    private Session.StatusCallback callback = new Session.StatusCallback() {
        @Override
        public void call(Session session, SessionState state, Exception exception) {
            onSessionStateChange(session, state, exception);
            if (exception != null) {
                Log.e("FacebookCallback", exception.getLocalizedMessage());
            }
            Log.d("FacebookCallback", "FacebookSDK State = " + state);
            Log.d("FacebookCallback", "FacebookSDK Session = " + "isClosed:" + session.isClosed() + ", isOpened:" + session.isOpened());
        }
    };

    private void onSessionStateChange(Session session, SessionState state, Exception exception) {
        // A cancel or authorization failure while an action waits drops that action and shows a
        // dialog. Otherwise a token update, as after new permissions are granted, runs the waiting
        // action. updateUI runs in every case.
        if (pendingAction != FacebookController.PendingAction.NONE &&
                (exception instanceof FacebookOperationCanceledException ||
                        exception instanceof FacebookAuthorizationException)) {
            new AlertDialog.Builder(getActivity())
                    .setTitle("Cancel")
                    .setMessage("Permission not granted")
                    .setPositiveButton("Ok", null)
                    .show();
            pendingAction = FacebookController.PendingAction.NONE;
        } else if (state == SessionState.OPENED_TOKEN_UPDATED) {
            Log.d(TAG, "FacebookSDK handle pending event");
            handlePendingAction();
        }
        updateUI();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // May yield null when nothing is cached; onStart checks for null before using it.
        myFeeds = (FacebookFeeds) FeedCache.sharedCache().getFeedsFromCache(feedsCacheName, 1);
        View view = inflater.inflate(R.layout.ft_sociallivebar_max, container, false);
        ListView postList = (ListView) view.findViewById(R.id.social_posts_listview);
        // Attaches pull-to-refresh handling to the list; addRefreshView repeats this for an
        // existing view.
        buildPushToRefreshView(postList);

        return view;
    }

    // Re-attaches the pull to refresh view to the post list
    public void addRefreshView() {
        if (getView() != null) {
            ListView postList = (ListView) getView().findViewById(R.id.social_posts_listview);
            if (postList != null) {
                buildPushToRefreshView(postList);
                Log.d(TAG, "FacebookMyFeedFragment buildPushToRefreshView");
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Created here rather than in onCreateView because it needs the activity. It must exist
        // before onResume, onPause and onActivityResult, which all call into it.
        uiHelper = new UiLifecycleHelper(getActivity(), callback);
        uiHelper.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            // Restores the action stored under the same key in onSaveInstanceState.
            String name = savedInstanceState.getString("com.pelvivio.pelmeno.android:PendingAction");
            pendingAction = FacebookController.PendingAction.valueOf(name);
        }
        mLoginButton = (FBLoginButton) getView().findViewById(R.id.settingsFbButton);
        // Keeps login inside the SDK's web dialog instead of single sign-on through another app.
        mLoginButton.setLoginBehavior(SessionLoginBehavior.SUPPRESS_SSO);
        mLoginButton.setPublishPermissions(FacebookController.PERMISSIONS);
        mLoginButton.setUserInfoChangedCallback(new FBLoginButton.UserInfoChangedCallback() {
            @Override
            public void onUserInfoFetched(GraphUser user) {
                Log.d(TAG, "FacebookSDK onUserInfoFetched " + user);
                FacebookController.sharedInstance().setUser(user);

                // Once a user is known, the list is shown and a feed read is requested.
                // performPublish runs it at once if read_stream is granted, or asks for
                // permissions first.
                if (user != null) {
                    Log.d(TAG, "Start get homelines");
                    showFacebookPosts();
                    performPublish(FacebookController.PendingAction.READ_STREAM);
                }
            }

            @Override
            public void onUserInfoFetching() {
                showFacebookPosts();
                // While user info is still loading, the list is shown and the sign-in message is
                // hidden.
                getView().findViewById(R.id.socialSigninMessageTxt).setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Four cases. With no cached posts and a logged-in user, updateUI may run a waiting read.
        // With cached posts and a logged-in user, they are bound straight away. Without a login,
        // the sign-in prompt is shown either way.
        if (myFeeds == null || myFeeds.getPosts() == null) {
            if (isUserAuthenticated()) {
                updateUI();
            } else {
                userHasntAuthenticate();
            }
        } else {
            if (isUserAuthenticated()) {
                showFacebookPosts();
                bindPosts(myFeeds.getPosts());
            } else {
                userHasntAuthenticate();
            }
        }

        // The login button is hidden by showFacebookPosts when logged in, and shown otherwise.
        if (FacebookController.sharedInstance().hasFBLogginedIn()) {
            showFacebookPosts();
        } else {
            mLoginButton.setVisibility(View.VISIBLE);
        }
    }

    private boolean isUserAuthenticated() {
        return FacebookController.sharedInstance().hasFBLogginedIn();
    }

    private void showFacebookPosts() {
        // Does nothing when the view is gone, so async callbacks can call it late.
        if (getView() != null) {
            getView().findViewById(R.id.socialSigninMessageTxt).setVisibility(View.GONE);
            mLoginButton.setVisibility(View.GONE);
            getView().findViewById(R.id.settingsFb).setVisibility(View.GONE);
            ListView postList = (ListView) getView().findViewById(R.id.social_posts_listview);
            if (postList != null) {
                postList.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Shows the sign-in message and settings block and hides the list. It reads getView()
     * directly, so it must only run while the view exists.
     */
    private void userHasntAuthenticate() {
        getView().findViewById(R.id.socialSigninMessageTxt).setVisibility(View.VISIBLE);
        getView().findViewById(R.id.settingsFbText).setVisibility(View.GONE);
        getView().findViewById(R.id.settingsFb).setVisibility(View.VISIBLE);
        ListView postList = (ListView) getView().findViewById(R.id.social_posts_listview);
        if (postList != null) {
            postList.setVisibility(View.GONE);
        }
    }

    private void updateUI() {
        // Stops any refresh indicator first. When logged in, it hides the sign-in elements and
        // runs any waiting action, which can start a new feed load.
        onRefeshStoped();
        if (FacebookController.sharedInstance().hasFBLogginedIn()) {
            if (getView().findViewById(R.id.settingsFb) != null) {
                getView().findViewById(R.id.settingsFb).setVisibility(View.GONE);
            }
            if (getView().findViewById(R.id.socialSigninMessageTxt) != null) {
                getView().findViewById(R.id.socialSigninMessageTxt).setVisibility(View.GONE);
            }
            handlePendingAction();
        } else {
            userHasntAuthenticate();
        }
    }

    private void loadHomelines() {
        // The request runs only when the user is known and read_stream is granted. Otherwise
        // READ_STREAM is stored so a later handlePendingAction, after a token update or in
        // updateUI, tries again.
        if (FacebookController.sharedInstance().getUser() != null) {
            if (hasReadStreamPermission()) {
                Log.d(TAG, "Within Read Permission");
                onRefreshStarted(getView());

                // The graph path is the username followed by "/home". For example, the username
                // "someuser" gives "someuser/home". It uses GET with no parameters.
                Request request = new Request(Session.getActiveSession(), FacebookController.sharedInstance().getUser().getUsername()
                        + "/home", null, HttpMethod.GET, new Request.Callback() {
                    public void onCompleted(Response response) {
                        Log.d(TAG, response.toString());
                        // Progress and the refresh indicator are stopped before the error check,
                        // so both end on success and on failure.
                        stopProgress();
                        onRefeshStoped();
                        if (response.getError() == null) {
                            GraphObject result = response.getGraphObject();
                            String data = result.getInnerJSONObject().toString();
                            try {
                                FacebookParser fbparser = new FacebookParser(getActivity(), null);
                                List<SocialPost> socialPosts = fbparser.getPosts(data);
                                // myFeeds is replaced even when parsing yields null, but only a
                                // non-null list is cached. A parser exception is logged and leaves
                                // the list as it was.
                                myFeeds = new FacebookFeeds(socialPosts);
                                if (socialPosts != null) {
                                    FeedCache.sharedCache().cacheFeeds(feedsCacheName, myFeeds);
                                }
                                bindPosts(socialPosts);
                            } catch (Exception e) {
                                Log.e(TAG, "Exception", e);
                            }
                        } else {
                            String title = "Error";
                            String alertMessage = "Sorry we were unable to complete your request.";
                            // A failed request only shows a generic alert; cached posts stay on
                            // screen.
                            new AlertDialog.Builder(getActivity())
                                    .setTitle(title)
                                    .setMessage(alertMessage)
                                    .setPositiveButton(R.string.ok, null)
                                    .show();
                        }
                    }
                });
                // Returns at once; the result arrives later in onCompleted.
                request.executeAsync();
            } else {
                Log.d(TAG, "No Read Permission");
                pendingAction = FacebookController.PendingAction.READ_STREAM;
            }
        } else {
            pendingAction = FacebookController.PendingAction.READ_STREAM;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume()");
        // Lets the host activity reach this fragment while it is resumed; onDestroy clears the
        // link.
        HomeFragmentActivity.getCurrentInstance().setFacebookFragment(this);
        uiHelper.onResume();
        // Runs on every resume, so a read stored while paused is retried here.
        updateUI();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "Social detail onActivityResult " + requestCode + " " + resultCode);
        // Passes results on so the SDK can finish login and permission flows started with this
        // fragment as the requester.
        uiHelper.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        HomeFragmentActivity.getCurrentInstance().setFacebookFragment(null);
        super.onDestroy();
        uiHelper.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        uiHelper.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        uiHelper.onSaveInstanceState(outState);
        outState.putString("com.pelvivio.pelmeno.android:PendingAction", pendingAction.name());
    }

    private boolean hasReadStreamPermission() {
        Session session = Session.getActiveSession();
        // True only for an active session whose granted permissions include "read_stream".
        return session != null && session.getPermissions().contains("read_stream");
    }

    private void handlePendingAction() {
        // pendingAction is cleared before dispatch so loadHomelines can store READ_STREAM again if
        // it still cannot run. Any action other than READ_STREAM is dropped.
        FacebookController.PendingAction previouslyPendingAction = pendingAction;
        // These actions may re-set pendingAction if they are still pending, but we assume they
        // will succeed.
        pendingAction = FacebookController.PendingAction.NONE;
        switch (previouslyPendingAction) {
            case READ_STREAM:
                loadHomelines();
                break;
            default:
                break;
        }
    }

    private void performPublish(FacebookController.PendingAction action) {
        // With no active session nothing happens, and pendingAction keeps its old value.
        Session session = Session.getActiveSession();
        if (session != null) {
            pendingAction = action;
            // Without the permission, the action stays stored and the callback runs it on
            // OPENED_TOKEN_UPDATED after the request is granted.
            if (hasReadStreamPermission()) {
                Log.d(TAG, "has Read Stream Permission");
                // We can do the action right away.
                handlePendingAction();
            } else {
                Log.d(TAG, "has not Read Stream Permission");
                // We need to get new permissions, then complete the action when we get called back.
                session.requestNewPublishPermissions(new Session.NewPermissionsRequest(this, FacebookController.PERMISSIONS));
            }
        }
    }

    /**
     * A null list keeps the current adapter, but the list is still made visible and the click
     * listener is still set.
     */
    public void bindPosts(final List<SocialPost> socialPosts) {
        if (getView() != null) {
            ListView postList = (ListView) getView().findViewById(R.id.social_posts_listview);
            postList.setVisibility(View.VISIBLE);
            if (socialPosts != null) {
                postList.setAdapter(new ArrayAdapter<SocialPost>(getActivity(), R.layout.ft_facebook_list_item, socialPosts) {

                    @Override
                    public View getView(int position, View convertView,
                                        ViewGroup parent) {
                        // Recycles convertView when given. The row's tag is then set to its post,
                        // so late image callbacks can tell whether the row now shows another post.
                        View view = convertView;
                        if (view == null) {
                            view = LayoutInflater.from(getContext())
                                    .inflate(R.layout.ft_facebook_list_item, null);
                        }
                        final SocialPost post = getItem(position);

                        view.setTag(post);
                        // account name
                        bindTextView(view, R.id.account_name, post.getAccountDisplayName(), true);

                        // post message text
                        String postText = post.getPostText();
                        // Text over 300 chars is cut to 300, then back to the last space, with an
                        // ellipsis added. For example, 450 chars whose last space in the first 300
                        // is at index 296 give the first 296 chars plus the ellipsis. With no
                        // space past index 0, the 300 chars stay without an ellipsis.
                        if (postText.length() > 300) {
                            postText = postText.substring(0, 300);
                            int lastSpace = postText.lastIndexOf(SPACE);
                            if (lastSpace > 0) {
                                postText = postText.substring(0, lastSpace) + getContext().getString(R.string.ellipsis);
                            }
                        }

                        // account image async
                        final View view1 = view;
                        if (post.getAccoutImageUrl() != null) {
                            MainApp.getUniqueInstance().getAsyncImageLoader().loadDrawable(post.getAccoutImageUrl(), AsyncImageView.ImageSize.ORIGINAL, new AsyncImageLoader.ImageCallback() {
                                @Override
                                public void imageLoaded(Drawable imageDrawable,
                                                        String imageUrl) {
                                    // If the row was recycled for another post before the image
                                    // arrived, the tag no longer matches and the image is
                                    // discarded.
                                    if (view1.getTag() == post) {
                                        bindImageView(view1, R.id.social_image_profile, imageDrawable);
                                    }
                                }
                            });
                        } else {
                            // Clears any image a recycled row still holds from an earlier post.
                            bindImageView(view, R.id.social_image_profile, (Drawable) null);
                        }

                        bindTextView(view, R.id.social_post_text, postText, false);
                        bindTextView(view, R.id.social_post_timestamp, post.getPostTime(), false);
                        // A count of 12 shows as the likes label, ": " and "12". A zero count
                        // writes an empty string, so a recycled row loses its old count.
                        if (post.getLikes() > 0) {
                            bindTextView(view, R.id.social_post_likes, getContext().getString(R.string.social_likes) + ": " + Integer.toString(post.getLikes()), false);
                        } else {
                            bindTextView(view, R.id.social_post_likes, "", false);
                        }
                        bindTextView(view, R.id.social_post_name, post.getName());
                        bindTextView(view, R.id.social_post_caption, post.getCaption());

                        if (post.getImageUrl() != null) {
                            final View view2 = view;
                            MainApp.getUniqueInstance().getAsyncImageLoader().loadDrawable(post.getImageUrl(), AsyncImageView.ImageSize.ORIGINAL, new AsyncImageLoader.ImageCallback() {
                                @Override
                                public void imageLoaded(Drawable imageDrawable,
                                                        String imageUrl) {
                                    if (view2.getTag() == post) {
                                        bindImageView(view2, R.id.social_picture, imageDrawable);
                                    }
                                }
                            });
                        } else {
                            bindImageView(view, R.id.social_picture, (Drawable) null);
                        }

                        return view;
                    }
                });
            }
            postList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The post comes from the row tag set in getView.
                    SocialPost post = (SocialPost) view.getTag();
                    ShowSocialDetailFragment detailsFragment = new ShowSocialDetailFragment();
                    Bundle data = new Bundle();
                    data.putBoolean("mIsFacebookPost", showLikes);
                    data.putSerializable("SocialPost", post);
                    String header = post.getHeaderText();
                    // A null or empty header falls back to the account display name.
                    if (header == null || header.length() == 0) {
                        header = post.getAccountDisplayName();
                    }
                    data.putString("title", header);
                    detailsFragment.setArguments(data);
                    HomeFragmentActivity.getCurrentInstance().navigateTo(detailsFragment, "ShowSocialDetails");
                }
            });
        }
    }

    /**
     * The overloads without a View search the fragment's root view. Those taking a View search the
     * given row.
     */
    protected void bindTextView(int viewId, String text) {
        TextView tv = (TextView) getView().findViewById(viewId);
        tv.setText(text);
    }

    protected void bindTextView(int viewId, String text, float fontSize) {
        TextView tv = (TextView) getView().findViewById(viewId);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
        tv.setText(text);
    }

    protected void bindTextView(View v, int viewId, String text, boolean bold) {
        TextView tv = (TextView) v.findViewById(viewId);
        // Bold is only ever turned on, never reset. Account-name rows always ask for bold, so
        // recycled rows stay consistent.
        if (bold) {
            tv.setTypeface(Typeface.DEFAULT_BOLD, Typeface.BOLD);
        }
        tv.setText(text);
    }

    protected void bindTextView(View v, int viewId, String text) {
        TextView tv = (TextView) v.findViewById(viewId);
        tv.setText(text);
    }

    protected void bindImageView(int viewId, Drawable d) {
        ImageView iv = (ImageView) getView().findViewById(viewId);
        iv.setImageDrawable(d);
        // FIT_XY stretches the image to the view bounds without keeping its aspect ratio.
        iv.setScaleType(ImageView.ScaleType.FIT_XY);
    }

    protected void bindImageView(View v, int viewId, Drawable d) {
        ImageView iv = (ImageView) v.findViewById(viewId);
        iv.setImageDrawable(d);
        iv.setScaleType(ImageView.ScaleType.FIT_XY);
    }

    protected void bindImageView(int viewId, int resId) {
        ImageView iv = (ImageView) getView().findViewById(viewId);
        iv.setImageResource(resId);
        iv.setScaleType(ImageView.ScaleType.FIT_XY);
    }

    protected void bindImageView(View v, int viewId, int resId) {
        ImageView iv = (ImageView) v.findViewById(viewId);
        iv.setImageResource(resId);
        iv.setScaleType(ImageView.ScaleType.FIT_XY);
    }

    /**
     * Only delegates to the base class; loadHomelines calls it to show the refresh indicator.
     */
    @Override
    public void onRefreshStarted(View view) {
        super.onRefreshStarted(view);
    }
}
