/*
 * Shows the signed-in user's Twitter home timeline as a pull-to-refresh list, and runs the Twitter
 * sign-in inside an embedded WebView when no account is signed in. onCreateView wires the views
 * and loads any cached feed. onStart then either binds those posts or calls updateMyFeeds, which
 * asks TwitterController for the home timeline or shows the login button. TwitterController
 * answers through the TwitterDelegate callbacks: twitterGetRequestToken opens the authentication
 * page, twitterLoginned reloads the cache and fetches again, and twitterHomeTimeline turns
 * statuses into SocialPost rows, binds them and writes them back to FeedCache. myFeeds is the
 * state these paths share.
 */
package com.pelvivio.rtp.livepasslibrary.fragments.livebars;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvivio.rtp.livepasslibrary.R;
import com.pelvivio.rtp.livepasslibrary.application.MainApp;
import com.pelvivio.rtp.livepasslibrary.fragments.HomeFragmentActivity;
import com.pelvivio.rtp.livepasslibrary.fragments.PelmeNoBaseFragment;
import com.pelvivio.rtp.livepasslibrary.settings.FeedCache;
import com.pelvivio.rtp.livepasslibrary.settings.cache.TwitterFeeds;
import com.dalnetix.pelmeno.android.social.SocialPost;
import com.dalnetix.pelmeno.android.twitter.TwitterController;
import com.dalnetix.pelmeno.android.twitter.TwitterDelegate;
import com.dalnetix.pelmeno.android.twitter.TwitterWebViewClient;
import com.dalnetix.pelmeno.android.util.AsyncImageLoader;
import com.dalnetix.pelmeno.android.util.AsyncImageView;

import java.util.ArrayList;
import java.util.List;

import twitter4j.ResponseList;
import twitter4j.Status;
import twitter4j.TwitterException;
import twitter4j.User;
import twitter4j.auth.RequestToken;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher;

public class TwitterMyFeedFragment extends PelmeNoBaseFragment
		implements PullToRefreshAttacher.OnRefreshListener, TwitterDelegate {
	private static final String LOGTAG = "TwitterMyFeedFragment";
	private static final String SPACE = " "; 
	
	/**
	 * Cache key for this feed: onCreateView and twitterLoginned read it, and twitterHomeTimeline
	 * writes it after each non-empty response.
	 */
	private static final String feedsCacheName = "MyTwitterFeeds";	
	
	/**
	 * Last known feed, taken from the cache or rebuilt from the latest timeline response; null
	 * while signed out.
	 */
	private TwitterFeeds myFeeds;
	
	private ListView postList;
	/**
	 * Passed to the detail fragment as "mIsFacebookPost"; nothing in this class changes it from
	 * false.
	 */
	protected Boolean showLikes = false;

	private TextView signinMsg;
	private View settingsTwitter;
	private Button twitterLogin;
	private WebView oauthWebview;
	private ProgressDialog mSpinner;
	
	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.ft_sociallivebar_max, container, false);
		
		postList = (ListView) view.findViewById(R.id.social_posts_listview);
		buildPushToRefreshView(postList);

		// This spinner is also handed to TwitterWebViewClient, and cancelling it aborts any
		// running login tasks.
		mSpinner = new ProgressDialog(getActivity());
		mSpinner.setCancelable(true);
		mSpinner.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				Log.d(LOGTAG, "TwitterMyFeedFragment cancel twitter login");
				TwitterController.sharedApp().cancelLoginTasks();
			}
		});
		mSpinner.setMessage("logging...");

		signinMsg = (TextView) view.findViewById(R.id.socialSigninMessageTxt);
		signinMsg.setText(R.string.twitter_signin_message);
		settingsTwitter = view.findViewById(R.id.settingsTwitter);
		twitterLogin = (Button) view.findViewById(R.id.settingsTwitterButton);
		oauthWebview = (WebView) view.findViewById(R.id.oauthWebview);
		oauthWebview.requestFocus(View.FOCUS_DOWN);
		// Gives the WebView focus on touch so the sign-in page's fields can take keyboard input;
		// returning false leaves the event to the WebView as usual.
		oauthWebview.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_DOWN:
					if (!v.hasFocus()) {
						v.requestFocus();
					}
					break;
				}
				return false;
			}
		});
		// Keeps the WebView from storing what is typed into the sign-in page.
		oauthWebview.getSettings().setSavePassword(false);
		oauthWebview.getSettings().setSaveFormData(false);
		// The client gets the spinner and this fragment as delegate, so page loads and the sign-in
		// result come back to the callbacks below.
		TwitterWebViewClient webViewClient = new TwitterWebViewClient();
		webViewClient.setmSpinner(mSpinner);
		webViewClient.setDelegate(this);
		oauthWebview.setWebViewClient(webViewClient);
		// setLayerType exists only from API 11, hence the version check and the NewApi suppression
		// on this method.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			oauthWebview.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
		}

		// The cache is used only while signed in; a null myFeeds makes onStart go through
		// updateMyFeeds, which shows the login button.
		if (TwitterController.sharedApp().isLogged()) {
			myFeeds = (TwitterFeeds) FeedCache.sharedCache().getFeedsFromCache(feedsCacheName, 1);
		} else {
			myFeeds = null;
		}

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.d(LOGTAG, "TwitterMyFeedFragment onStart");

		// A missing or empty feed triggers a fetch; a non-empty cached feed is shown without any
		// network call until the user pulls to refresh.
		if (myFeeds == null || myFeeds.getPosts() == null || myFeeds.getPosts().size() == 0) {
			updateMyFeeds();
		} else if (myFeeds != null && myFeeds.getPosts() != null) {
			showTwitterPosts();
			bindPosts(myFeeds.getPosts());
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d(LOGTAG, "TwitterMyFeedFragment onResume");
		addRefreshView();
	}

	/**
	 * Attaches pull-to-refresh again to the list in the current view on each resume; does nothing
	 * before the view exists.
	 */
	public void addRefreshView() {
		if (getView() != null) {
			ListView postList = (ListView) getView().findViewById(R.id.social_posts_listview);
			if (postList != null) {
				buildPushToRefreshView(postList);
				Log.d(LOGTAG, "TwitterMyFeedFragment buildPushToRefreshView");
			}
		}
	}

	/**
	 * When signed in, binds any cached posts at once and then requests the home timeline, whose
	 * result arrives in twitterHomeTimeline. When signed out, it shows the login button and calls
	 * onRefeshStoped, just as twitterHomeTimeline does after a response, so a refresh is ended on
	 * both paths.
	 */
	private void updateMyFeeds() {
		if (TwitterController.sharedApp().isLogged()) {
			if (myFeeds != null && myFeeds.getPosts() != null) {
				showTwitterPosts();
				bindPosts(myFeeds.getPosts());
			}
			TwitterController.sharedApp().getHomeTimeline(this);
		} else {
			showLoginButton();
			onRefeshStoped();
		}
	}

	private void showLoginButton(){
		signinMsg.setVisibility(View.VISIBLE);
		settingsTwitter.setVisibility(View.VISIBLE);
		// The spinner shows before login starts; the request token then comes back in
		// twitterGetRequestToken.
		twitterLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mSpinner.show();
				TwitterController.sharedApp().login(TwitterMyFeedFragment.this);
			}
		});
	}
	
	private void hideLoginButton(){
		signinMsg.setVisibility(View.GONE);
		settingsTwitter.setVisibility(View.GONE);
	}
	/**
	 * Looks every view up through getView(), so it does nothing if the view does not exist yet.
	 */
	private void showTwitterPosts() {
		if (getView() != null) {
			getView().findViewById(R.id.socialSigninMessageTxt).setVisibility(View.GONE);
			Button loginButton = (Button) getView().findViewById(R.id.settingsFbButton);
			loginButton.setVisibility(View.GONE);
			getView().findViewById(R.id.settingsFb).setVisibility(View.GONE);
			
			ListView postList = (ListView) getView().findViewById(R.id.social_posts_listview);
			if (postList != null) {
				postList.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Sets a new adapter over socialPosts on each call; a null list keeps the old adapter but
	 * still replaces the click listener. Rows are recycled, so each row's tag holds the post it
	 * shows now, and the async image callbacks check that tag before drawing.
	 */
	public void bindPosts(List<SocialPost> socialPosts) {
		if (getView() != null) {
			ListView postList = (ListView) getView().findViewById(R.id.social_posts_listview);
			postList.setVisibility(View.VISIBLE);
			if (socialPosts != null) {
				postList.setAdapter(new ArrayAdapter<SocialPost>(getActivity(), R.layout.ft_facebook_list_item, socialPosts) {
					@Override
					public View getView(int position, View v, ViewGroup parent) {
						if (v == null) {
							v = LayoutInflater.from(getContext()).inflate(R.layout.ft_facebook_list_item, null);
						}

						SocialPost post = getItem(position);
						// The click handler and the picture callback both read this tag to know
						// which post the row shows.
						v.setTag(post);
						bindTextView(v, R.id.account_name, post.getAccountDisplayName(), true);
						String postText = post.getPostText();
						// Long texts are cut at the last space within the first 300 characters;
						// for example, a 450-character post whose last such space is at index 287
						// keeps 287 characters plus the ellipsis, and a text with no space is cut
						// at 300.
						if(postText.length()>300){
							String temp = postText.substring(0,300);
							int pos = temp.lastIndexOf(SPACE);
							if (pos < 0) {
								pos = temp.length();
							}
							postText = temp.substring(0, pos) + getContext().getString(R.string.ellipsis);
						}
						if (post.getAccoutImageUrl() != null) {
							final View view = v;
							final String profileUrl = post.getAccoutImageUrl();
							// The URL tag lets the callback drop its drawable if the recycled row
							// has moved on to another profile by the time the image loads; the old
							// image is cleared first.
							v.findViewById(R.id.social_image_profile).setTag(profileUrl);
							bindImageView(v, R.id.social_image_profile, (Drawable) null);
							MainApp.getUniqueInstance().getAsyncImageLoader().loadDrawable(profileUrl, AsyncImageView.ImageSize.ORIGINAL, new AsyncImageLoader.ImageCallback() {
								public void imageLoaded(Drawable imageDrawable, String imageUrl) {
									if (profileUrl.equals(view.findViewById(R.id.social_image_profile).getTag())) {
										bindImageView(view, R.id.social_image_profile, imageDrawable);
									}
								}
							});
						} else {
							// Clearing the tag makes any still-pending profile load for this row
							// discard its result.
							v.findViewById(R.id.social_image_profile).setTag(null);
							bindImageView(v, R.id.social_image_profile, (Drawable) null);
						}
						bindTextView(v, R.id.social_post_text, postText, false);
						bindTextView(v, R.id.social_post_timestamp, post.getPostTime(), false);
						// Rows with zero likes get an empty label, so a recycled row never keeps
						// an older post's count.
						if (post.getLikes() > 0) {
							bindTextView(v, R.id.social_post_likes, getContext().getString(R.string.social_likes) + ": " + Integer.toString(post.getLikes()), false);
						} else {
							bindTextView(v, R.id.social_post_likes, "", false);
						}

						bindTextView(v, R.id.social_post_name, post.getName());
						bindTextView(v, R.id.social_post_caption, post.getCaption());
						if (post.getImageUrl() != null) {
							final View view = v;
							MainApp.getUniqueInstance().getAsyncImageLoader().loadDrawable(post.getImageUrl(), AsyncImageView.ImageSize.ORIGINAL, new AsyncImageLoader.ImageCallback() {
								public void imageLoaded(Drawable imageDrawable, String imageUrl) {
									// Compares by identity with the post bound when the load
									// started, so a recycled row ignores late images meant for
									// another post.
									if (view.getTag() == post) {
										bindImageView(view, R.id.social_picture, imageDrawable);
									}
								}
							});
						} else {
							bindImageView(v, R.id.social_picture, (Drawable) null);
						}
						return v;
					}
				});
			}

			// Builds the detail screen from the tapped row's tagged post; the title falls back to
			// the account display name when the header is null or empty.
			postList.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					SocialPost post = (SocialPost) arg1.getTag();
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

					Log.d(LOGTAG, "TwitterMyFeedFragment Navigate to: " + detailsFragment);
					HomeFragmentActivity.getCurrentInstance().navigateTo(detailsFragment, "ShowSocialDetails");
				}
			});
		}
	}

	protected void bindTextView(int id, String text) {
		TextView tv = (TextView) getView().findViewById(id);
		tv.setText(text);
	}

	protected void bindTextView(int id, String text, float size) {
		TextView tv = (TextView) getView().findViewById(id);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
		tv.setText(text);
	}

	/**
	 * Bold is only ever switched on here, never off.
	 */
	protected void bindTextView(View v, int id, String text, boolean bold) {
		TextView tv = (TextView) v.findViewById(id);
		if (bold) {
			tv.setTypeface(Typeface.DEFAULT_BOLD, Typeface.BOLD);
		}
		tv.setText(text);
	}

	protected void bindTextView(View v, int id, String text) {
		bindTextView(v, id, text, false);
	}

	protected void bindImageView(int id, Drawable d) {
		ImageView iv = (ImageView) getView().findViewById(id);
		iv.setImageDrawable(d);
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
	}

	/**
	 * A null drawable clears the image; FIT_XY is applied on every bind.
	 */
	protected void bindImageView(View v, int id, Drawable d) {
		ImageView iv = (ImageView) v.findViewById(id);
		iv.setImageDrawable(d);
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
	}

	protected void bindImageView(int id, int resId) {
		ImageView iv = (ImageView) getView().findViewById(id);
		iv.setImageResource(resId);
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
	}

	protected void bindImageView(View v, int id, int resId) {
		ImageView iv = (ImageView) v.findViewById(id);
		iv.setImageResource(resId);
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
	}
	
	/**
	 * All view work is posted with runOnUiThread. A null token hides the spinner and shows an
	 * error alert; otherwise the login views are hidden and the WebView opens the authentication
	 * URL, leaving the spinner showing.
	 */
	@Override
	public void twitterGetRequestToken(RequestToken requestToken) {
		
		if (requestToken == null) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mSpinner.hide();
					TwitterController.sharedApp().showAlertDialog(getActivity(), "Twitter API Error", "Twitter API raised Exception, can't binding your account now.");
				}
			});
		} else {
			final String oauthUrl = requestToken.getAuthenticationURL();
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					hideLoginButton();
					oauthWebview.setVisibility(View.VISIBLE);
					oauthWebview.loadUrl(oauthUrl);
				}
			});
		}
	}

	/**
	 * Unlike twitterGetRequestToken, this touches views directly. It reloads the cached feed so
	 * updateMyFeeds can show it at once before the fresh timeline arrives.
	 */
	@Override
	public void twitterLoginned(User user) {
		mSpinner.hide();
		oauthWebview.setVisibility(View.GONE);
		hideLoginButton();
		
		myFeeds = (TwitterFeeds) FeedCache.sharedCache().getFeedsFromCache(feedsCacheName, 1);
		updateMyFeeds();
	}

	@Override
	public void twitterLogout() {
		oauthWebview.setVisibility(View.GONE);
		mSpinner.hide();
	}
	
	/**
	 * The tweet, retweet, photo, favorite, find-user and follow callbacks are not used by this
	 * screen and are left empty.
	 */
	@Override
	public void twitterTweet(TwitterException ex) {
	}
	
	

	/**
	 * A null or empty response leaves both the shown list and the cache untouched; only a
	 * non-empty one replaces them. Either way the refresh is ended.
	 */
	@Override
	public void twitterHomeTimeline(ResponseList<Status> posts) {
		if (posts != null && posts.size() > 0) {
			List<SocialPost> twitterPosts = new ArrayList<SocialPost>();
			for (Status tweet : posts) {
				twitterPosts.add(SocialPost.load(getActivity(), tweet));
			}
			bindPosts(twitterPosts);
			myFeeds = new TwitterFeeds(twitterPosts);
			FeedCache.sharedCache().cacheFeeds(feedsCacheName, myFeeds);
		}
		onRefeshStoped();
	}

	@Override
	public void twitterRetweet(TwitterException ex) {
	}

	@Override
	public void twitterPhoto(TwitterException ex) {
	}

	@Override
	public Context twitterContext() {
		return getActivity();
	}

	/**
	 * A pull-to-refresh runs the same path as a fetch from onStart.
	 */
	@Override
	public void onRefreshStarted(View view) {
		updateMyFeeds();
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
	
}
