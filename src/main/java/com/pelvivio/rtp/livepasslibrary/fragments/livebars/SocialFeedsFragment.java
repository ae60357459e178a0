/*
 * Shows a social page's posts and profile in a list fragment. In onStart it reads both from
 * FeedCache when both are cached, and otherwise sends two HTTP GET requests tagged "request" and
 * "requestProfile". Each response reaches done, which posts it to the UI thread for onUpdatePost
 * or onRetrieveData. These parse the data through the shared SocialNetworkParser, store the
 * results in the posts and profile fields and in FeedCache, and rebind the views. After the first
 * page, a ContinueFeedUpdate task follows the parser's next-page URLs in the background until 25
 * posts are collected. Two done flags decide when the spinner and pull-to-refresh stop.
 */
package com.pelvivio.rtp.livepasslibrary.fragments.livebars;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvivio.rtp.livepasslibrary.R;
import com.pelvivio.rtp.livepasslibrary.application.MainApp;
import com.pelvivio.rtp.livepasslibrary.fragments.HomeFragmentActivity;
import com.pelvivio.rtp.livepasslibrary.fragments.PelmeNoBaseFragment;
import com.pelvivio.rtp.livepasslibrary.settings.FacebookController;
import com.pelvivio.rtp.livepasslibrary.settings.FeedCache;
import com.pelvivio.rtp.livepasslibrary.settings.cache.FacebookFeeds;
import com.pelvivio.rtp.livepasslibrary.settings.cache.FacebookProfile;
import com.pelvivio.rtp.livepasslibrary.tasks.network.HttpAPICallbacker;
import com.pelvivio.rtp.livepasslibrary.tasks.network.HttpAPIRequest;
import com.pelvivio.rtp.livepasslibrary.tasks.network.HttpAPIResponse;
import com.pelvivio.rtp.livepasslibrary.tasks.network.HttpGetAPI;
import com.dalnetix.pelmeno.android.URLConnector;
import com.dalnetix.pelmeno.android.settings.LiveBarSetting;
import com.dalnetix.pelmeno.android.settings.LiveBarSetting_SocialViewControllerInterface;
import com.dalnetix.pelmeno.android.social.FacebookParser;
import com.dalnetix.pelmeno.android.social.SocialNetworkParser;
import com.dalnetix.pelmeno.android.social.SocialPost;
import com.dalnetix.pelmeno.android.social.SocialProfile;
import com.dalnetix.pelmeno.android.util.AsyncImageLoader;
import com.dalnetix.pelmeno.android.util.AsyncImageView;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher;

/**
 * Fragment handling Facebook feeds.
 */
public class SocialFeedsFragment extends PelmeNoBaseFragment implements PullToRefreshAttacher.OnRefreshListener,
        HttpAPICallbacker {

    /**
     * Read from the arguments in onActivityCreated; getAccountDisplayName casts it to
     * LiveBarSetting_SocialViewControllerInterface, so the setting passed in must implement that
     * interface.
     */
    private LiveBarSetting liveBarSetting;
    /**
     * Replaced by the UI thread on each first-page parse. ContinueFeedUpdate takes its list when
     * the task is built, so a later replacement does not change the list that task is filling.
     */
    private FacebookFeeds posts;
    private FacebookProfile profile;
    private String feedProfileUrl;
    private String feedUrl;

    /**
     * Passed to the detail fragment under "mIsFacebookPost". onActivityCreated sets it to true
     * before any post can be clicked.
     */
    protected Boolean showLikes = false;
    private String accountName;

    /**
     * When true, bindPosts adds the header layout to the list and clears the flag. Later rebinds
     * then do not stack a second header on top of the first.
     */
    protected boolean mFirstTime;
    /**
     * Built in onActivityCreated from the feed URL. Paging calls getNextUrl after getPosts, so it
     * relies on the parser keeping the next URL between calls. The parser object itself is the
     * lock that the paging task and onRetrieveData share.
     */
    protected SocialNetworkParser parser;

    /**
     * Feed and profile request tasks for the current round; feedUpdate replaces them and onDestroy
     * aborts them.
     */
    HttpGetAPI worker;
    HttpGetAPI workerProfile;

    /**
     * DecimalFormat pattern with grouping, used for the follower count; for example 1234567
     * followers display as 1,234,567 with the default locale's separator.
     */
    private static final String BIG_NUMBER_FORMAT = "###,###,###";
    private static final String TAG = "SocialFeedsFragment"; //$NON-NLS$
    private static final String SPACE = " ";
    /**
     * Upper bound on the total posts held after paging, first page included.
     */
    private static final int MAX_POSTS = 25;
    /**
     * Upper bound on extra pages fetched after the first page.
     */
    private static final int MAX_ITERATIONS = 7;
    /**
     * Written only on the UI thread, by feedUpdate's posted runnable and by done's runnable, so no
     * lock is needed between them.
     */
    private boolean isFeedRequestDone = false;
    private boolean isProfileRequestDone = false;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Both cached objects are read before the view exists so onStart can decide whether a
        // network round is needed; either may be null.
        posts = (FacebookFeeds) FeedCache.sharedCache().getFeedsFromCache(
                "FacebookFeeds", 1);
        profile = (FacebookProfile) FeedCache.sharedCache().getFeedsFromCache(
                "FacebookProfile", 1);

        Log.d(TAG, "FacebookFeeds get facebook feeds from cache: "+posts); //$NON-NLS-1$
        Log.d(TAG, "FacebookFeeds get facebook profile from cache: "+profile); //$NON-NLS-1$

        View assetView = inflater.inflate(R.layout.ft_sociallivebar_max, container, false);

        final ListView lvPosts = (ListView) assetView.findViewById(R.id.social_posts_listview);
        // Pull-to-refresh is attached here so that a pull on the list calls onRefreshStarted.
        buildPushToRefreshView(lvPosts);

        return assetView;
    }

    /**
     * Attaches pull-to-refresh to the posts list if the view exists.
     */
    public void addRefreshView(){
        // Does nothing before onCreateView has returned a view, or when the layout has no posts
        // list.
        if (getView() != null) {
            final ListView lvPosts = (ListView) getView().findViewById(R.id.social_posts_listview);
            if (lvPosts != null) {
                buildPushToRefreshView(lvPosts);
                Log.d(TAG, "SocialFeedsFragment buildPushToRefreshView");
            }
        }
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getArguments must not be null here; the string and serializable lookups below would
        // throw otherwise.
        Bundle data = getArguments();

        this.liveBarSetting = (LiveBarSetting) data.getSerializable("LiveBarSetting"); //$NON-NLS-1$
        feedProfileUrl = data.getString("feedProfileUrl"); //$NON-NLS-1$
        feedUrl = data.getString("feedUrl"); //$NON-NLS-1$
        // The key is spelled "feedProfileAccoutName"; a caller must use exactly that spelling or
        // accountName stays null.
        accountName = data.getString("feedProfileAccoutName"); //$NON-NLS-1$ 
        showLikes = true;

        // The parser is created here, and onStart runs after onActivityCreated, so it exists
        // before any request can complete.
        parser = new FacebookParser(getActivity(), feedUrl);
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG, "FacebookFeeds get facebook feeds onStart from cache: "+posts); //$NON-NLS-1$
        
        // Cached posts and profile skip the network. The home tile caches its posts under the same
        // key without a profile, so without a cached profile both are fetched again: the profile
        // first, whose page name the parser then filters the posts by.
        if (posts != null && profile != null) {
            bindPosts();
            if (profile != null && profile.getSocialProfile() != null) {
                // bindProfileSpec formats the follower count, so it runs only after the null
                // checks on the profile above.
                bindProfile();
                bindProfileSpec();
            }
        } else {
            feedUpdate(feedUrl, feedProfileUrl);
        }
    }
    
    @Override
    public void onDestroy() {
        // Aborting the tasks before the fragment goes away stops their results from arriving
        // later; done also returns early once no activity is attached.
        if (worker != null) {
            worker.abort();
        }
        worker = null;

        if (workerProfile != null) {
            workerProfile.abort();
        }
        workerProfile = null;

        super.onDestroy();
    }

    /**
     * Sends requests for the Facebook profile and feeds.
     */
    public void feedUpdate(final String feedUrl, final String profileUrl) {

        // Both flags are reset so the spinner stops once both responses of this round arrive with
        // HTTP_OK, or as soon as either response fails.
        isFeedRequestDone = false;
        isProfileRequestDone = false;

        startProgress();
        Log.d(TAG, "FeedUpdate from "+feedUrl+", check "+posts); //$NON-NLS-1$ //$NON-NLS-2$
        // The requests are started from a runnable posted to the main looper, because
        // AsyncTask-style execute calls must be made on the UI thread.
        Handler h = new Handler(MainApp.getUniqueInstance().getMainLooper());
        Runnable r = new Runnable() {

            @Override
            public void run() {

                // With no profile URL, the profile flag is set at once, so the feed response alone
                // can stop the spinner.
                if (profileUrl != null) {
                    HttpAPIRequest requestProfile = new HttpAPIRequest();
                    requestProfile.setUrl(profileUrl);
                    requestProfile.setRequestTag("requestProfile");

                    // A request still pending from an earlier round is cancelled before its
                    // replacement starts, so at most one profile request and one feed request run
                    // at a time.
                    if (workerProfile != null) {
                        workerProfile.cancel(true);
                        workerProfile = null;
                    }
                    // The fragment is the callback, so the response comes back through done
                    // carrying the tag set above.
                    workerProfile = new HttpGetAPI(SocialFeedsFragment.this);
                    workerProfile.execute(requestProfile);
                } else {
                    isProfileRequestDone = true;
                }

                HttpAPIRequest request = new HttpAPIRequest();
                request.setUrl(feedUrl);
                request.setRequestTag("request");

                if (worker != null) {
                    worker.cancel(true);
                    worker = null;
                }
                worker = new HttpGetAPI(SocialFeedsFragment.this);

                worker.execute(request);
            }
        };

        h.post(r);
    }

    @Override
    public void done(HttpAPIResponse response) {
        // Return if activity is null
        if (null == getActivity()) {
            return;
        }

        Log.d(TAG, "FeedUpdate from callCompeleted "+response.getStatusCode()); //$NON-NLS-1$
        // Only HTTP_OK responses are parsed; the request tag then chooses between the feed path
        // and the profile path.
        if (response.getStatusCode() == HttpURLConnection.HTTP_OK) {

            final String data = response.getResponseData();
            final String tag = response.getRequestTag();

            // Parsing, binding and the flag updates run on the UI thread because they touch views
            // and share the done flags with feedUpdate.
            getActivity().runOnUiThread(new Runnable() {

                public void run() {

                    if (tag != null) {
                        if (tag.equals("request")) {
                            isFeedRequestDone = true;
                            onUpdatePost(data);
                            // Progress stops only when both responses have arrived. Example: the
                            // profile arrives first and sets its flag, then the feed arrives, sets
                            // its own flag and stops the spinner.
                            if (isProfileRequestDone && isFeedRequestDone) {
                                stopProgress();
                                onRefeshStoped();
                            }
                        } else if (tag.equals("requestProfile")) {
                            isProfileRequestDone = true;
                            onRetrieveData(data);
                            if (isProfileRequestDone && isFeedRequestDone) {
                                stopProgress();
                                onRefeshStoped();
                            }
                        }    
                    }                    
                }
            });
        } else {
            /** 
             * Web service errors are logged and end the progress indicators.
             */
            Log.d(TAG, "FeedUpdate callError"); //$NON-NLS-1$
            // A failure of either request stops both indicators at once, even while the other
            // request of the round is still running.
            getActivity().runOnUiThread(new Runnable() {

                public void run() {
                    stopProgress();
                    onRefeshStoped();
                }
            });
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void onUpdatePost(String data) {
        // getPosts may return null. posts is replaced with a wrapper anyway, and bindPosts then
        // returns early because the wrapped list is null.
        List<SocialPost> socialPosts = parser.getPosts(data);
        posts = new FacebookFeeds(socialPosts);

        Log.d(TAG, "socialPosts size:" + (socialPosts != null ? socialPosts.size() : 0));

        // The parser may return null
        if (socialPosts != null)
        {
            FeedCache.sharedCache().cacheFeeds("FacebookFeeds", posts);
            bindPosts();
        }

        // Paging starts after every first page. When the first page parsed to null, the task's
        // target is null and it cancels itself without fetching.
        ContinueFeedUpdate exec = new ContinueFeedUpdate();

        // On HONEYCOMB_MR1 and older, execute already runs tasks in parallel. Newer versions run
        // execute calls one at a time, so the thread pool executor lets paging run alongside other
        // AsyncTasks.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB_MR1)
        {
            exec.execute();
        }
        else
        {
            exec.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
   
    }

    /**
     * Fetches further pages in the background after the first page is bound. The new posts are
     * added to the list the adapter shows on the UI thread, and the list is rebound when done.
     */
    private class ContinueFeedUpdate extends AsyncTask<Void, Integer, Void> {

        // The list shown when paging starts, and the posts fetched for it in the background.
        private final List<SocialPost> target = (posts != null) ? posts.getPosts() : null;
        /**
         * The field initializers run when the task is built on the UI thread. target is therefore
         * the list bound at that moment, and pending is touched only by the background thread
         * until onPostExecute.
         */
        private final List<SocialPost> pending = new ArrayList<SocialPost>();

        @Override
        protected Void doInBackground(Void ... arg) {
            // Cancelling from inside doInBackground means AsyncTask calls onCancelled instead of
            // onPostExecute, so nothing is rebound when there is no parser or no list.
            if (parser == null) {
                this.cancel(true);
            } else if (target == null) {
                this.cancel(true);
            } else {
                int iterations = 0;
                // The count starts from the first page's size; a first page of 25 or more posts
                // skips paging entirely.
                int count = target.size();
                String nextUrl;
                // The parser lock is held only around parser calls, not during network reads.
                // onRetrieveData takes the same lock, so profile parsing waits for one parser call
                // at most.
                // The post counter is incremented only after the other checks pass, so at most
                // 7 extra pages are read (counter values 0 to 6). Paging stops at 25 posts or
                // when the parser reports no next URL. Example: pages of 10 give 10, then 20,
                // then 25, because only 5 are taken from the third page.
                while ((count < MAX_POSTS) 
                        && (parser != null) 
                        && ((nextUrl = readNextUrl()) != null)
                        && (iterations++ < MAX_ITERATIONS)) {

                    try {
                        Log.d(TAG, "next Url:"+nextUrl);

                        // The network read happens outside the parser lock, so profile parsing is
                        // not blocked while a page downloads.
                        String dataNext = URLConnector.convertInputStreamToString(
                                URLConnector.getInputStream(getActivity(), nextUrl));
                        Log.d(TAG, "dataNext:"+dataNext);

                        List<SocialPost> socialPostsNext;
                        synchronized (parser) {
                            socialPostsNext = parser.getPosts(dataNext);
                        }

                        // A missing or empty page ends paging early. onPostExecute still runs and
                        // rebinds what was collected.
                        if ((socialPostsNext == null) || (socialPostsNext.size() == 0)) {
                            return null;
                        }

                        Log.d(TAG, "adding posts:" + socialPostsNext.size());
                        // Only as many posts as fit under the limit are kept from this page; the
                        // rest are dropped.
                        for (SocialPost post : socialPostsNext) {
                            if (count >= MAX_POSTS) {
                                break; // stop once the post limit is reached
                            }
                            pending.add(post);
                            count++;
                        }
                        // The page counter is passed as progress, so onProgressUpdate receives
                        // values from 1 to 7.
                        publishProgress(iterations);

                        Log.d(TAG, "socialPosts size:" + count);

                    } catch (IOException ioException) {
                        // After a failed read the loop goes on with whatever readNextUrl then
                        // returns, still bounded by the iteration limit.
                        Log.e(TAG, "IOException", ioException); //$NON-NLS-1$
                    }
                }
            }
            return null;
        }

        /**
         * getNextUrl is read under the same lock as getPosts, so it never interleaves with a
         * profile parse.
         */
        private String readNextUrl() {
            synchronized (parser) {
                return parser.getNextUrl();
            }
        }

        @Override
        protected void onProgressUpdate(Integer ... progress) {
            // The published value is the page counter; the posts are rebound only when that
            // counter is a multiple of 10.
            if ((progress[0] % 10) == 0) { //Only be called once per 10 iteration
                if ((posts != null) && (posts.getPosts() != null)) {
                    bindPosts();  
                }
            }
        }

        @Override
        protected void onPostExecute(Void result){
            // Runs on the UI thread after paging, so the list shows every post that was collected.
            // Posts collected for a list that a refresh has since replaced are dropped.
            if ((posts != null) && (posts.getPosts() != null)) {
                // Posts are appended only when the fragment still shows the same list object the
                // task started from; a refresh that replaced posts in the meantime leaves that new
                // list untouched.
                if (posts.getPosts() == target) {
                    target.addAll(pending);
                }
                bindPosts();
            }
        }
    }

    /**
     * Parses the profile under the parser lock, caches it, and loads the page photo from the Graph
     * picture endpoint when an access token exists; then binds the profile views.
     */
    private void onRetrieveData(String data) {
        
        synchronized (parser) {
            
        Log.d(TAG, "RTPMOB-638, " + data);
            SocialProfile socialProfile = parser.getProfile(data);
            // The wrapper is replaced even when parsing yields null; the binding below is then
            // skipped by its null check.
            profile = new FacebookProfile(socialProfile);
            if (socialProfile != null) {
                FeedCache.sharedCache().cacheFeeds("FacebookProfile",profile);

                // Load the profile photo
                Log.d(TAG, "RTPMOB-638, socialProfile.getName = " + socialProfile.getName());
                Log.d(TAG, "RTPMOB-638, socialProfile.getAccoutImageUrl = " + socialProfile.getAccoutImageUrl());
                Log.d(TAG, "RTPMOB-638, socialProfile.getImageUrl = " + socialProfile.getImageUrl());
                Log.d(TAG, "RTPMOB-638, socialProfile.getId = " + socialProfile.getId());

                String accessToken = FacebookController.sharedInstance().getAccessToken();
                if (accessToken != null) {
                    String photoUrl = "https://graph.facebook.com/" + socialProfile.getId() + "/picture" + "?access_token=" + accessToken;
                    Log.d(TAG, "RTPMOB-638, socialProfile photoUrl = " + photoUrl);
                    MainApp.getUniqueInstance().getAsyncImageLoader().loadDrawable(
                            photoUrl, AsyncImageView.ImageSize.ORIGINAL, new AsyncImageLoader.ImageCallback() {
                        
                        @Override
                        public void imageLoaded(Drawable imageDrawable, String imageUrl) {
                            // The callback binds into the fragment's root view, and bindImageView
                            // returns without effect if that view is gone by then.
                            bindImageView(R.id.social_image_profile, imageDrawable);
                        }
                    });
                }
            }                
        }
        Log.d(TAG, "ParseProfileFeedTask.onPostExecute(): socialProfile=" + profile);
        if (profile != null && profile.getSocialProfile() != null) {
            bindProfile();
            bindProfileSpec();
        }
    }

    @SuppressWarnings("boxing")
    protected void bindProfileSpec() {
        // The follower count is widened to double for DecimalFormat; for example 42000 becomes
        // "42,000".
        bindTextView(R.id.social_text_profile_num_likes, new DecimalFormat(BIG_NUMBER_FORMAT)
                .format((double) profile.getSocialProfile().getFollowers()));
        bindTextView(R.id.social_text_profile__likes_or_follows, getString(R.string.social_likes));
    }

    /**
     * Called after every successful profile bind; the empty body leaves this class's profile
     * header to bindProfileSpec.
     */
    protected void bindProfile() {
        // Empty here; subclasses may override
    }

    /**
     * Binds the cached posts to the posts list view.
     */
    public void bindPosts() {

        //No data to show if this is not hooked to its view
        if (getView() == null) {
            return;
        }

        //No data to show if posts is null or the it doesn't contain the posts object
        if ((posts == null) || (posts.getPosts() == null)) {
            return;
        }

        final ListView lvPosts = (ListView) getView().findViewById(R.id.social_posts_listview);
        if (profile != null && profile.getSocialProfile() != null) {
            try {
                // The page name goes to the label; a NullPointerException here is printed and
                // binding of the list goes on.
                bindTextView(R.id.social_account_label_facebook, profile.getSocialProfile().getName());
            } catch (NullPointerException ex) {
                ex.printStackTrace();
            }
        }

        if (mFirstTime) {
            LinearLayout llayout = (LinearLayout) LayoutInflater.from(getActivity())
                    .inflate(R.layout.ft_facebook_header, null);

            lvPosts.addHeaderView(llayout);
            mFirstTime = false;
        }

        // ArrayAdapter wraps posts.getPosts() directly, so posts appended to that list by
        // onPostExecute show up through the adapter set on the next rebind.
        lvPosts.setAdapter(new ArrayAdapter<SocialPost>(
                getActivity(), R.layout.ft_facebook_list_item,
                posts.getPosts()) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                //specific layout defined for Facebook list item
                View view = convertView;
                // Recycled rows are reused; every field below is set or hidden on each call so no
                // content from the old row remains.
                if (view == null) {
                    view = getActivity().getLayoutInflater().inflate(
                            R.layout.ft_facebook_list_item, parent, false);
                }

                final SocialPost post = getItem(position);
                // The row is tagged with its post so the async image callback below can check that
                // the row still shows the same post.
                view.setTag(post);

                Log.d(TAG, "getView: position=" + position + ", post=" + post.getPostText());

                //FaceBook specific layout with dynamic image visibility based on post type
                String accountName = ""; //$NON-NLS-1$
                if (profile != null && profile.getSocialProfile() != null) {
                    accountName = profile.getSocialProfile().getName();
                }
                bindTextView(view, R.id.account_name, accountName, true);

                String photoUrl = null;

                // Get profile photo from the image cache
                Bitmap bitmap = FeedCache.sharedCache().getCachedImage(accountName);
                if (bitmap == null)
                {
                    String accessToken = FacebookController.sharedInstance().getAccessToken();
                    Log.d(TAG, "RTPMOB-638, accessToken = " + accessToken);
                    if (accessToken != null && profile != null && profile.getSocialProfile() != null) {
                        photoUrl = "https://graph.facebook.com/" + profile.getSocialProfile().getId() + "/picture" + "?access_token=" + accessToken;
                        Log.d(TAG, "RTPMOB-638, socialProfile photoUrl = " + photoUrl);
                    }

                    if (photoUrl != null) {
                        final String profilePhotoName = accountName;
                        final View view1 = view;
                        MainApp.getUniqueInstance().getAsyncImageLoader().loadDrawable(photoUrl, 
                                AsyncImageView.ImageSize.ORIGINAL, new AsyncImageLoader.ImageCallback() {

                            @Override
                            public void imageLoaded(Drawable imageDrawable, String imageUrl) {
                                bindImageView(view1, R.id.social_image_profile, imageDrawable);
                                // Once stored, later getView calls for this account find the
                                // bitmap and skip the network load.
                                FeedCache.sharedCache().cacheImage(profilePhotoName, ((BitmapDrawable)imageDrawable).getBitmap());
                            }
                        });
                    }
                    else 
                    {
                        bindImageView(view, R.id.social_image_profile,
                                null);
                    }
                }
                else
                {
                    Log.d(TAG, "RTPMOB-638, Show default profile photo");
                    bindImageView(view, R.id.social_image_profile, new BitmapDrawable(bitmap));
                }

                // The display name from the setting is stored on the post so the click handler can
                // use it as the detail title.
                post.setHeaderText(getAccountDisplayName());

                String postText = post.getPostText();
                // Long text is cut back to the last space. Example: 350 characters are cut to 300,
                // and with the last space at index 295 the first 295 characters plus the ellipsis
                // are shown; with no space, all 300 are kept.
                if (postText.length() > 300) {
                    postText = postText.substring(0, 300);

                    int lastSpaceIndex = postText.lastIndexOf(SPACE);
                    if (lastSpaceIndex < 0) {
                        lastSpaceIndex = postText.length();
                    }

                    // Show ellipsis instead of partial last word.
                    postText = postText.substring(0, lastSpaceIndex) + getContext().getString(R.string.ellipsis);
                }

                bindTextView(view, R.id.social_post_text,
                        postText, false);
                bindTextView(view, R.id.social_post_timestamp,
                        post.getPostTime(), false);
                bindTextView(view, R.id.social_post_likes, getContext().getString(R.string.social_likes)
                        + ": " + Integer.toString(post.getLikes()), false);
                bindTextView(view, R.id.social_post_name, post.getName());
                bindTextView(view, R.id.social_post_caption, post.getCaption());

                if (post.getImageUrl() != null) {
                    final View finalView = view;
                    MainApp.getUniqueInstance().getAsyncImageLoader().loadDrawable(
                            post.getImageUrl(), AsyncImageView.ImageSize.ORIGINAL, new AsyncImageLoader.ImageCallback() {
                        @Override
                        public void imageLoaded(Drawable imageDrawable, String imageUrl) {
                            // A recycled row may show another post by the time the image loads, so
                            // the image is bound only if the tag still matches.
                            if (finalView.getTag() == post) {
                                bindImageView(finalView, R.id.social_picture, imageDrawable);
                            }
                        }
                    });
                } else {
                    bindImageView(view, R.id.social_picture, null);
                }

                return view;
            }

        });

        //events to process on user click
        lvPosts.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Header rows report an id of -1 through the list's header-wrapping adapter, so
                // clicks on them are ignored.
                if (id >= 0) {

                    final SocialPost post = posts.getPosts().get(position);
                    final ShowSocialDetailFragment detailsFragment = new ShowSocialDetailFragment();
                    Bundle data = new Bundle();
                    data.putBoolean("mIsFacebookPost", showLikes); //$NON-NLS-1$
                    data.putSerializable("SocialPost", post); //$NON-NLS-1$
                    String header = post.getHeaderText();
                    // An empty header text falls back to the post's own account display name.
                    if (null == header || 0 == header.length()) {
                        header = post.getAccountDisplayName();
                    }
                    data.putString("title", header); //$NON-NLS-1$
                    detailsFragment.setArguments(data);
                    HomeFragmentActivity.getCurrentInstance().navigateTo(detailsFragment, "ShowSocialDetails"); //$NON-NLS-1$
                }
            }
        });

        onGetData();
    }

    /**
     * Ends the pull-to-refresh gesture once the posts are bound; nothing happens when no attacher
     * exists.
     */
    private void onGetData() {
        if (mPullToRefreshAttacher != null) {
            mPullToRefreshAttacher.setRefreshComplete();
        }
    }

    /**
     * Returns without effect when the view or the TextView is absent; otherwise sets the text and
     * makes it visible.
     */
    protected void bindTextView(int id, String text) {

        // Return if no view created
        if (null == getView()) {
            return;
        }

        TextView tv = (TextView) getView().findViewById(id);

        // Return if text view doesn't exist
        if (null == tv) {
            return;
        }

        tv.setText(text);
        tv.setVisibility(View.VISIBLE);
    }

    protected void bindImageView(int id, Drawable d) {
        bindImageView(getView(), id, d);
    }

    protected void bindImageView(View v, int id, Drawable d) {

        // Return if parent view passed is null
        if (null == v) {
            return;
        }

        ImageView iv = (ImageView) v.findViewById(id);

        // Return if image view doesn't exist
        if (null == iv) {
            return;
        }

        // A null drawable hides the image rather than showing an empty frame.
        if (null != d) {
            iv.setImageDrawable(d);
            iv.setScaleType(ImageView.ScaleType.FIT_XY);
            iv.setVisibility(View.VISIBLE);
        } else {
            iv.setVisibility(View.GONE);
        }
    }

    protected void bindImageView(int id, int resId) {
        bindImageView(getView(), id, resId);
    }

    /**
     * Sets a resource image, stretches it to fill the view, and shows it.
     */
    protected void bindImageView(View v, int id, int resId) {

        // Return if no view created
        if (null == getView()) {
            return;
        }

        ImageView iv = (ImageView) v.findViewById(id);
        iv.setImageResource(resId);
        iv.setScaleType(ImageView.ScaleType.FIT_XY);
        iv.setVisibility(View.VISIBLE);
    }

    public String obtainAlternateImageUrl() {
        return null;
    }

    /**
     * Sets the text size in sp before the text, then shows the view.
     */
    protected void bindTextView(int id, String text, float sizeSP) {

        // Return if no view created
        if (null == getView()) {
            return;
        }

        TextView tv = (TextView) getView().findViewById(id);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSP);
        tv.setText(text);
        tv.setVisibility(View.VISIBLE);
    }

    protected void bindTextView(View v, int id, String text, boolean isBold) {

        // Return if parent view passed is null
        if (null == v) {
            return;
        }

        TextView tv = (TextView) v.findViewById(id);

        // Return if text view doesn't exist
        if (null == tv) {
            return;
        }

        // Bold is applied when asked for but is never cleared here.
        if (isBold) {
            tv.setTypeface(Typeface.DEFAULT_BOLD, Typeface.BOLD);
        }

        // Null text hides the view, so optional post fields such as name and caption take no
        // space.
        if (null != text) {
            tv.setText(text);
            tv.setVisibility(View.VISIBLE);
        } else {
            tv.setVisibility(View.GONE);
        }
    }

    protected void bindTextView(View v, int id, String text) {
        bindTextView(v, id, text, false);
    }

    public String getAccountDisplayName() {
        // Delegates to the setting, which must implement the social view controller interface for
        // this cast to succeed.
        return ((LiveBarSetting_SocialViewControllerInterface) liveBarSetting).getAccountDisplayName();
    }

    @Override
    public void onRefreshStarted(View view) {
        // A pull starts the same two-request round as a cold start, using the URLs read from the
        // arguments.
        feedUpdate(feedUrl, feedProfileUrl);
    }
}
