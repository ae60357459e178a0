/*
 * Shows one account's Twitter posts in a pull-to-refresh ListView. At view creation the posts are
 * read from the shared FeedCache; if none are found, onStart calls feedUpdate, which starts an
 * HttpGetAPI request tagged "twitterRequest". done() passes a status-200 body to onUpdatePost,
 * which parses, caches and binds the posts, then runs ContinueFeedUpdate in the background to
 * follow the parser's next URLs until MAX_POSTS is reached. bindPosts builds the row adapter, and
 * tapping a row opens ShowSocialDetailFragment. Of the TwitterDelegate methods, only
 * twitterFindUser acts: it downloads the profile image, caches it and refreshes the list.
 */
package com.pelvivio.rtp.livepasslibrary.fragments.livebars;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import com.pelvivio.rtp.livepasslibrary.settings.FeedCache;
import com.pelvivio.rtp.livepasslibrary.settings.cache.TwitterFeeds;
import com.pelvivio.rtp.livepasslibrary.tasks.network.HttpAPICallbacker;
import com.pelvivio.rtp.livepasslibrary.tasks.network.HttpAPIRequest;
import com.pelvivio.rtp.livepasslibrary.tasks.network.HttpAPIResponse;
import com.pelvivio.rtp.livepasslibrary.tasks.network.HttpGetAPI;
import com.dalnetix.pelmeno.android.URLConnector;
import com.dalnetix.pelmeno.android.settings.LiveBarSetting;
import com.dalnetix.pelmeno.android.social.SocialNetworkParser;
import com.dalnetix.pelmeno.android.social.SocialPost;
import com.dalnetix.pelmeno.android.social.TwitterParser;
import com.dalnetix.pelmeno.android.twitter.TwitterDelegate;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

import twitter4j.ResponseList;
import twitter4j.TwitterException;
import twitter4j.User;
import twitter4j.auth.RequestToken;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher;

/**
* <p> This will provide twitter feeds of PelmeNo content.
* </p>
* 
*/
public class TweetFeedsFragment extends PelmeNoBaseFragment implements PullToRefreshAttacher.OnRefreshListener,
		HttpAPICallbacker, TwitterDelegate {
	private static final String TAG = "TweetFeedsFragment";
	/**
	 * Upper bound on existing plus pending posts. ContinueFeedUpdate stops fetching further pages
	 * once the sum reaches this.
	 */
	private static final int MAX_POSTS = 25;
	/**
	 * Caps the number of next-page fetches in one ContinueFeedUpdate run, so a run makes at most 7
	 * requests even if every page adds posts.
	 */
	private static final int MAX_ITERATIONS = 7;
	private static final String SPACE = " ";
	private static final String BIG_NUMBER_FORMAT = "###,###,###";
	protected SocialNetworkParser parser;
	/**
	 * Passed to the detail fragment as "mIsFacebookPost"; it is false for this feed.
	 */
	protected Boolean showLikes = false;
	/**
	 * When true, bindPosts adds the list header once and then clears the flag, so repeated binds
	 * do not stack headers.
	 */
	protected boolean mFirstTime;
	private String feedUrl;
	private String accountName;
	private ArrayAdapter<SocialPost> listAdapter;
	/**
	 * The current feed, shared by the cache, the adapter and ContinueFeedUpdate. Every successful
	 * feed response replaces it with a new object.
	 */
	private TwitterFeeds posts;
	/**
	 * Kept so that a newer profile lookup or onDestroy can cancel a download that is still
	 * running.
	 */
	private ImageDownloader accountImageTask;
	/**
	 * The feed request in flight. feedUpdate cancels the previous one before starting another, and
	 * onDestroy aborts it.
	 */
	HttpGetAPI worker;
	HttpGetAPI workerProfile;
	private LiveBarSetting liveBarSetting;
	
	/**
	 * Both flags are reset at the start of each feedUpdate. The feed flag is set once the tagged
	 * response has been applied.
	 */
	private boolean isFeedRequestDone = false;
	private boolean isProfileRequestDone = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		// The lookup happens before onActivityCreated, so a cache hit lets onStart bind at once
		// without a network call.
		posts = (TwitterFeeds) FeedCache.sharedCache().getFeedsFromCache("TwitterFeeds",1);
		Log.d(TAG, "FeedCache get twitter feeds from cache: " + posts);
		View view = inflater.inflate(R.layout.ft_sociallivebar_max, container, false);
		ListView postList = (ListView) view.findViewById (R.id.social_posts_listview);
    	// Attaching pull-to-refresh makes a pull call onRefreshStarted, which reloads the feed.
    	buildPushToRefreshView(postList);
		return view;
	}
	
	/**
	 * Does nothing until the view is created and contains the list.
	 */
	public void addRefreshView() {
		if (getView() != null) {
			ListView postList = (ListView) getView().findViewById (R.id.social_posts_listview);
			if (postList != null) {
				Log.d(TAG, "TweetFeedsFragment addRefreshView");
				buildPushToRefreshView(postList);
			}
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// The arguments must be present with these keys, otherwise getSerializable fails. The
		// parser must exist before onStart, because onUpdatePost and ContinueFeedUpdate use it.
		Bundle data = getArguments();
		liveBarSetting = (LiveBarSetting) data.getSerializable("LiveBarSetting");
		feedUrl = data.getString("feedUrl");
		accountName = data.getString("feedProfileAccoutName");
		parser = new TwitterParser(getActivity(), feedUrl);		
	}
	
	@Override
	public void onStart() {
		super.onStart();
		Log.d(TAG, "TweetFeeds get twitter feeds onStart from cache: " + posts);
		// Cached posts are bound directly; only a cache miss goes to the network.
		if (posts != null) {
			bindPosts();
		} else {
			feedUpdate(feedUrl);
		}
		
	}

	@Override
	public void onDestroy(){
		// Cancels the image task and aborts both workers before the base-class teardown. done()
		// also drops responses once getActivity() is null.
		if(accountImageTask!=null){
			accountImageTask.cancel(true);
		}
		if(worker!=null){
			worker.abort();
		}
		worker = null;
		if(workerProfile!=null){
			workerProfile.abort();
		}
		workerProfile = null;
		
		super.onDestroy();
	}
    
    public void feedUpdate(final String feedUrl){
    	
    	// The flags are reset and the progress indicator is started before the request exists, so
    	// done() always has something to stop.
    	isFeedRequestDone = false;
    	isProfileRequestDone = false;
    	startProgress();
    	
    	Log.d(TAG, "FeedUpdate from "+feedUrl+", check "+posts);
		// Posting to the application's main looper means the worker is created and started on the
		// main thread, whatever thread called feedUpdate.
		Handler mainHandler = new Handler(MainApp.getUniqueInstance().getMainLooper());
	    Runnable myRunnable = new Runnable() {
	    	public void run()
	    	{
				HttpAPIRequest request = new HttpAPIRequest();
				request.setUrl(feedUrl);
				request.setRequestTag("twitterRequest");
				
				// Only the most recent request is kept in worker; an earlier one is cancelled and
				// replaced.
				if (worker != null)
				{
					worker.cancel(true);
					worker = null;
				}
	
				worker = new HttpGetAPI(TweetFeedsFragment.this);
				worker.execute(request);
				
	    	}
	    };       
	    mainHandler.post(myRunnable);	    
    }

	@Override
	public void done(HttpAPIResponse response) {
		// Responses arriving after the fragment is detached are dropped. Only status 200 with the
		// tag set in feedUpdate updates the list; any other status is logged and ends the progress
		// and refresh indicators.
		if(getActivity() != null)
		{
			Log.d(TAG, "FeedUpdate from callCompeleted "+response.getStatusCode());
    		if(response.getStatusCode()==HttpStatus.SC_OK){
        		final String data = response.getResponseData();
        		final String tag = response.getRequestTag();
        		// List binding and the stopping of the indicators are posted to the UI thread.
        		getActivity().runOnUiThread(new Runnable() {
        			public void run() {
					if(tag!=null) {
						if(tag.equals("twitterRequest")){
							isFeedRequestDone = true;
							onUpdatePost(data);
							stopProgress();
							onRefeshStoped();
						}
					}
        			}
        		});
        	} else {
        		Log.d(TAG, "FeedUpdate callError");
        		getActivity().runOnUiThread(new Runnable() {
        			public void run() {
        				stopProgress();
        				onRefeshStoped();
        			}
        		});
        	}
		}
		
	}
 
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void onUpdatePost(String data)
	{
		// posts is replaced even when parsing yields null; in that case nothing is cached or bound
		// here.
		List<SocialPost> socialPosts = parser.getPosts(data);
		posts = new TwitterFeeds(socialPosts);
		if(socialPosts != null)
		{
			Log.d(TAG, "socialPosts size:"+socialPosts.size());
			FeedCache.sharedCache().cacheFeeds("TwitterFeeds",posts);
			bindPosts();
		}
		
		// The paging task runs in both cases and cancels itself if there is no post list. Above
		// API 11, executeOnExecutor runs it on the thread pool instead of the serial default
		// executor, so it does not wait behind other tasks.
		ContinueFeedUpdate task = new ContinueFeedUpdate();
		if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB_MR1){
			task.execute();
		}else{
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}
	
	public void bindPosts() {
		// Binding needs a created view and a non-null post list; otherwise the call does nothing.
		if (getView() != null && posts != null && posts.getPosts() != null) {
			ListView postList = (ListView) getView().findViewById (R.id.social_posts_listview);
			
			bindTextView(R.id.social_account_label_facebook ,getAccountDisplayName());
			
			if(mFirstTime){
				LinearLayout facebookHeader = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.ft_facebook_header, null);
				postList.addHeaderView(facebookHeader);
				mFirstTime = false;
			}
			
			// A new adapter is built on each bind, backed directly by the posts list. Posts
			// appended in onPostExecute therefore appear on the next bind.
			listAdapter = new ArrayAdapter<SocialPost> (getActivity (), R.layout.ft_facebook_list_item, posts.getPosts()) {
				@Override
				public View getView (int position, View convertView, ViewGroup parent) {
					View view = convertView;
					if (view == null) 
					{
						//inflate a new view from XML
						view = getActivity().getLayoutInflater().inflate(R.layout.ft_facebook_list_item, parent, false);
					}
					
					//bind view item to data
					SocialPost post = getItem(position);
					Log.d(TAG, "getView: position="+position+", post="+post.getPostText());
					
					String profileName = getAccountDisplayName();
					bindTextView(view, R.id.account_name, profileName,true);
					// The header text is stored on the post as its row renders. The click handler
					// uses it as the detail title and falls back to the account display name.
					post.setHeaderText(getAccountDisplayName());
					
					String postText = post.getPostText();
					
					// truncate long posts at the last word boundary
					if (postText.length() > 300) {
						postText = postText.substring(0, 300);
						int lastIndex = postText.lastIndexOf(SPACE); 
						postText = postText.substring(0, lastIndex >= 0 ? lastIndex : postText.length()) + getContext().getString(R.string.ellipsis);
					}
					
					// Every row shows the same bundled drawable as the profile image.
					bindImageView(view, R.id.social_image_profile, R.drawable.icon_pelmeno);
					
					bindTextView(view, R.id.social_post_text, postText, false);
					bindTextView(view, R.id.social_post_timestamp, post.getPostTime());
					
					View likesView = view.findViewById(R.id.social_post_likes);
					// The likes area is always hidden for these rows.
					likesView.setVisibility(View.GONE);
					
					bindTextView(view, R.id.social_post_name, post.getName());
					bindTextView(view, R.id.social_post_caption, post.getCaption());

					return view;
				}
			};		    

			postList.setAdapter(listAdapter);
			 
			postList.setOnItemClickListener (new AdapterView.OnItemClickListener() 
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Header views report the id -1, so taps on the header are ignored.
					if (id >= 0) {
						SocialPost post = posts.getPosts().get(position);
						
						ShowSocialDetailFragment detailsFragment = new ShowSocialDetailFragment();
						Bundle data = new Bundle();
						data.putBoolean("mIsFacebookPost", showLikes);
						data.putSerializable("SocialPost", post);
						String header = post.getHeaderText(); 
						if (header == null || header.length() == 0) {
							header = post.getAccountDisplayName();
						}
						data.putString("title", header);
						detailsFragment.setArguments(data);
						
						HomeFragmentActivity.getCurrentInstance().navigateTo(detailsFragment, "ShowSocialDetails");
						
					}
				}			
			});
	
			// Ends the pull-to-refresh animation after each bind.
			onGetData();
		}
	}
	
	private void onGetData ()
	{			
		// The attacher comes from the base class and may not be set up yet.
		if (mPullToRefreshAttacher != null) 
		{
			mPullToRefreshAttacher.setRefreshComplete();
		}
	}

	protected void bindTextView(int id, String text) {
        if (getView() != null) {
            TextView tv = (TextView) getView().findViewById(id);
            if (tv != null) {
                tv.setText(text);
                tv.setVisibility(View.VISIBLE);
            }
        }
    }
	
	protected void bindImageView(int id, Drawable d) {
        bindImageView(getView(), id, d);
    }

    /**
     * A null drawable hides the image instead of showing an empty one.
     */
    protected void bindImageView(View v, int id, Drawable d) {
        if (v != null) {
            ImageView iv = (ImageView) v.findViewById(id);
            if (d != null) {
                iv.setImageDrawable(d);
                iv.setScaleType(ImageView.ScaleType.FIT_XY);
                iv.setVisibility(View.VISIBLE);
            }
            else {
            	iv.setVisibility(View.GONE);
            }
        }
    }

    protected void bindImageView(int id, int resId) {
        bindImageView(getView(), id, resId);
    }

    /**
     * Sets the resource with FIT_XY scaling and makes the image visible.
     */
    protected void bindImageView(View v, int id, int resId) {
        if (getView() != null) {
            ImageView iv = (ImageView) v.findViewById(id);
            iv.setImageResource(resId);
            iv.setScaleType(ImageView.ScaleType.FIT_XY);
            iv.setVisibility(View.VISIBLE);
        }
    }

    public String obtainAlternateImageUrl() {
    	return null;
    }
   
    /**
     * The size is given in scaled pixels (sp).
     */
    protected void bindTextView(int id, String text, float size) {
        if (getView() != null) {
            TextView tv = (TextView) getView().findViewById(id);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
            tv.setText(text);
            tv.setVisibility(View.VISIBLE);
        }
    }
	
    
	/**
	 * A null text hides the view. bold only ever applies the bold typeface.
	 */
	protected void bindTextView(View v, int id, String text, boolean bold) {
        if (v != null) {
            TextView tv = (TextView) v.findViewById(id);
            if (tv != null) 
            {
            	if (bold)
            		tv.setTypeface(Typeface.DEFAULT_BOLD, Typeface.BOLD);
            	
            	if (text != null) 
            	{
            		tv.setText(text);
                	tv.setVisibility(View.VISIBLE);
            	}
            	else
            	{
            		tv.setVisibility(View.GONE);
            	}
            }
        }
    }
	
	protected void bindTextView(View v, int id, String text) {
		bindTextView(v, id, text, false);
    }

	public String getAccountDisplayName() {
		return accountName;
	}
	
	@Override
	public void onRefreshStarted(View view) 
	{			
		feedUpdate(feedUrl);
	}	

	/**
	 * Fetches further pages through the parser's next URL and collects them in pending. They are
	 * appended only in onPostExecute, on the UI thread, so the adapter's list is not changed from
	 * the background.
	 */
	private class ContinueFeedUpdate extends AsyncTask<Void, Integer, Void> {
		private final List<SocialPost> pending = new ArrayList<SocialPost>();
		/**
		 * Captured when the task is constructed, on the UI thread, right after posts is replaced.
		 * If another update swaps posts before the task finishes, the stale pending posts are
		 * discarded.
		 */
		private final List<SocialPost> target = (posts != null) ? posts.getPosts() : null;
		@Override
		protected Void doInBackground(Void... arg) {
			if(parser==null){
				cancel(true);
			}
			else
			{
				if (posts == null || posts.getPosts() == null) {
					cancel(true);
				} else {
					String dataNext;
					int iterations = 0;
					// Locking on the shared parser keeps overlapping tasks from interleaving their
					// use of its next URL.
					synchronized (parser) {
						// Example: 20 posts and a 10-post page give 5 added, reaching 25, and the
						// loop ends. Short-circuit evaluation means iterations counts only when
						// the earlier checks pass; with a value of 0 to 6 the check passes, so
						// there are 7 fetches at most.
						while (posts.getPosts().size() + pending.size() < MAX_POSTS
								&& parser != null
								&& parser.getNextUrl() != null
								&& iterations++ < MAX_ITERATIONS) {
				            		try {
				            			Log.d(TAG, "next Url:" + parser.getNextUrl());
				            			// A blocking read on the background thread. An IOException
				            			// is logged and the loop tries again while iterations
				            			// remain.
				            			dataNext = URLConnector.convertInputStreamToString(URLConnector.getInputStream(getActivity(), parser.getNextUrl()));
				            			Log.d(TAG, "dataNext:" + dataNext);
										List<SocialPost> socialPostsNext = parser.getPosts(dataNext);
										// An empty page ends paging early.
										if (socialPostsNext.size() == 0) {
											break;
										}
										Log.d(TAG, "adding posts:" + socialPostsNext.size());
										for (SocialPost singlePost : socialPostsNext) {
											if (posts.getPosts().size() + pending.size() < MAX_POSTS)
												pending.add(singlePost);
											else
												break;
										}
										publishProgress(iterations);
										Log.d(TAG, "socialPosts size:"+posts.getPosts().size());
									} catch (IOException e) {
										Log.e(TAG,"IOException",e);
									}
						}
					}
				}
			}
			return null;
		}	
		@Override
		protected void onProgressUpdate(Integer... progress) {
			if ((progress[0] % 10) == 0) { // update every 10 pulls
				if (posts != null && posts.getPosts() != null) {
					bindPosts();
				}
			}
		}
		@Override
		protected void onPostExecute(Void results) {
			if (posts != null && posts.getPosts() != null) {
				// Appends only if posts still holds the list that was current when the task was
				// built.
				if (posts.getPosts() == target)
					posts.getPosts().addAll(pending);
				bindPosts();
			}			
		}
	}

    /**
     * <p> An AsyncTask to asynchronously download an image from Twitter server needed for user's
     * profile image.
     * </p>
     */
    private class ImageDownloader extends AsyncTask<String, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(String... param) {
            // Returns null on any failure. onPostExecute still caches the result, so a null bitmap
            // can be stored.
            return downloadBitmap(param[0]);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
        	Log.d(TAG, "TwitterProfileImage onPostExecute "+result);
        	FeedCache.sharedCache().cacheImage("TwitterAccountFace", result);
        	updateProfileImage();
        }

        private Bitmap downloadBitmap(String url) {
        	Log.d(TAG, "TwitterProfileImage download from "+url);
            final DefaultHttpClient client = new DefaultHttpClient();
            final HttpGet getRequest = new HttpGet(url);

            try {
                HttpResponse response = client.execute(getRequest);
                final int statusCode = response.getStatusLine().getStatusCode();
                // A non-200 status yields no bitmap.
                if (statusCode != HttpStatus.SC_OK) { 
                    Log.w(TAG, "TwitterProfileImage Error " + statusCode + " while retrieving bitmap from " + url); 
                    return null;
                }
                
                final HttpEntity entity = response.getEntity();
                if (entity != null) {
                    InputStream inputStream = null;
                    try {
                        inputStream = entity.getContent(); 
                        return BitmapFactory.decodeStream(inputStream);
                    } finally {
                        if (inputStream != null) {
                            inputStream.close();  
                        }
                        entity.consumeContent();
                    }
                }
            } 
            catch (Exception e) {
                // Any exception aborts the request and falls through to return null.
                getRequest.abort();
                Log.e(TAG, "TwitterProfileImage Something went wrong while retrieving bitmap from " + url 
                		+ e.toString());
            } 
            
            return null;
        }
    }

	/**
	 * Reads from the "Social/" asset folder. Turning off scaling, dithering and density makes the
	 * bitmap keep the file's pixel size.
	 */
	private Drawable getAssetImage(String filename) throws IOException {
	    BitmapFactory.Options options = new BitmapFactory.Options();
	    options.inScaled = false;
	    options.inDither = false;
	    options.inDensity = 0;
	    
	    AssetManager assets = getActivity().getAssets();
	    InputStream buf = new BufferedInputStream(assets.open("Social/" + filename));
	    Bitmap bitmap = BitmapFactory.decodeStream(buf, null, options);
	    buf.close();
	    return new BitmapDrawable(bitmap);
	}
	
	@Override
	public void twitterGetRequestToken(RequestToken t) {
		
	}

	@Override
	public void twitterLoginned(User user) {
		
	}

	@Override
	public void twitterLogout() {
		
	}

	@Override
	public void twitterTweet(TwitterException e) {
	}

	@Override
	public void twitterHomeTimeline(
			ResponseList<twitter4j.Status> replTimeline) {
		
	}

	@Override
	public void twitterRetweet(TwitterException e) {
		
	}

	@Override
	public void twitterFavorite(TwitterException e) {
		
	}

	@Override
	public void twitterPhoto(TwitterException e) {
		
	}

	@Override
	public void twitterFindUser(User user, TwitterException e) {
		// The exception is ignored. A lookup without a profile image URL leaves any running
		// download untouched; otherwise the old download is cancelled and a new one started.
		if(user!=null){
			String profileImgUrl = user.getProfileImageURL();
			if(profileImgUrl!=null){
		    	if(accountImageTask!=null){
		    		accountImageTask.cancel(true);
		    	}
				accountImageTask = new ImageDownloader();
    			accountImageTask.execute(profileImgUrl);
			}
		}

	}

	@Override
	public void twitterFollow(TwitterException e) {
		
	}

	@Override
	public void twitterIsFollowing(Boolean isFollowing, TwitterException e) {
		
	}

	@Override
	public Context twitterContext() {
		// No context is supplied to the Twitter delegate.
		return null;
	}
	
	/**
	 * Runs on the UI thread and refreshes the rows only when a cached image exists. Needs the
	 * fragment to be attached and bindPosts to have run, because getActivity() and listAdapter are
	 * used unchecked.
	 */
	private void updateProfileImage() {
		getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				Bitmap img = FeedCache.sharedCache().getCachedImage("TwitterAccountFace");
				if(img!=null){
					Log.d(TAG, "TwitterProfileImage update profile img");
					listAdapter.notifyDataSetChanged();
				}
			}
		});

	}

}
