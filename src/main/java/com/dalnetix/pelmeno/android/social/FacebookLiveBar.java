/*
 * Builds a Facebook live bar with two tabs, each backed by a support-library fragment, plus a post
 * button that either asks the user to log in or opens a status-update screen. initialize sets up
 * the Facebook UiLifecycleHelper and builds one argument bundle holding the setting and two URLs
 * derived from it. It then registers tabs "Tab1" and "Tab2" in livebarTabInfo through addTab and
 * shows Tab1 by calling onTabChanged directly before installing the listener. onTabChanged swaps
 * fragments in a single transaction, tracking the shown tab in mLastTab. Lifecycle methods forward
 * to uiHelper, session changes route through onSessionStateChange to any pending action, and
 * onDestroy removes the tab fragments and nulls the shared tab state.
 */
package com.dalnetix.pelmeno.android.social;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.pelvivio.rtp.livepasslibrary.R;
import com.pelvivio.rtp.livepasslibrary.application.MainApp;
import com.pelvivio.rtp.livepasslibrary.fragments.HomeFragmentActivity;
import com.pelvivio.rtp.livepasslibrary.fragments.livebars.FacebookMyFeedFragment;
import com.pelvivio.rtp.livepasslibrary.fragments.livebars.FacebookStatusUpdateFragment;
import com.pelvivio.rtp.livepasslibrary.fragments.livebars.ShowSocialDetailFragment;
import com.pelvivio.rtp.livepasslibrary.fragments.livebars.SocialFeedsFragment;
import com.pelvivio.rtp.livepasslibrary.settings.FBLoginButton;
import com.pelvivio.rtp.livepasslibrary.settings.FacebookController;
import com.pelvivio.rtp.livepasslibrary.settings.app.HomeTile;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.SessionLoginBehavior;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.dalnetix.pelmeno.android.settings.LiveBarSetting;
import com.dalnetix.pelmeno.android.util.AsyncImageLoader;
import com.dalnetix.pelmeno.android.util.AsyncImageView;

import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher;

/**
 * Serves as its own tab-change and pull-to-refresh listener; its own createTabContent returns
 * null, so tab content views come from TabFactory, which addTab installs.
 */
public class FacebookLiveBar extends SocialLiveBar implements TabHost.TabContentFactory , PullToRefreshAttacher.OnRefreshListener, TabHost.OnTabChangeListener{
	private static final List<String> PERMISSIONS = Arrays.asList("publish_actions", "read_stream");
	private static final String FEED_URL_BASE = "http://cache.dalnetix.com/httphandlers/genericproxy.ashx?url=https://graph.facebook.com/";
	/**
	 * Groups digits in threes, so 1234567 followers format as "1,234,567", with the separator
	 * taken from the default locale.
	 */
	private static final String BIG_NUMBER_FORMAT = "###,###,###";
	private static final String SPACE = " ";
	/**
	 * Set to true on the first onResume.
	 */
	private boolean isFeedInitialed = false;
	private TabHost mTabHost;
	/**
	 * Tab whose fragment is currently attached; onTabChanged compares the newly selected tab
	 * against it, so reselecting the same tab leaves the fragments alone.
	 */
	private TabInfo mLastTab;
	/**
	 * Raw map from tab tag ("Tab1", "Tab2") to TabInfo, filled in initialize and read by onResume,
	 * onTabChanged and onDestroy; onDestroy sets it to null.
	 */
	private HashMap livebarTabInfo;
	/**
	 * Kept from onCreate so that initialize, which runs later, can pass it to uiHelper and restore
	 * the pending action, so onCreate has to run first.
	 */
	Bundle instanceState;
	/**
	 * Gates the analytics view event in onTabChanged; it is still false during the first
	 * onTabChanged("Tab1") call in initialize, so that automatic selection is not logged.
	 */
	private boolean isInitilized; 
	
	/**
	 * Holds the localized title of the selected tab rather than its tag; getSelectedTabName
	 * returns it.
	 */
	private String currentTabId;
	private UiLifecycleHelper uiHelper;
	/**
	 * Scroll position of the posts list, captured before bindPosts installs a new adapter and
	 * restored afterwards.
	 */
	int mCurrentY = 0;
    int mCurrentIndex = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		instanceState = savedInstanceState;
		Log.d("SocialLiveBar","FacebookLiveBar onCreate");
	}
	
	@Override
	protected void initialize() {
		super.initialize();
		Log.d("SocialLiveBar","FacebookLiveBar initialize");
		// Binds the Facebook session helper to the host activity and the session callback;
		// onResume, onPause, onDestroy, onSaveInstanceState and onActivityResult forward to it.
		uiHelper = new UiLifecycleHelper(getFragment().getActivity(), callback);
	    uiHelper.onCreate(instanceState);

	    // Restores the pending action name that onSaveInstanceState stored under the same key.
	    if (instanceState != null) {
	        String name = instanceState.getString(PENDING_ACTION_BUNDLE_KEY);
	        pendingAction= PendingAction.valueOf(name);
	    }
	    
		livebarTabInfo = new HashMap();
		mTabHost = (TabHost)view.findViewById(R.id.tabhost);
		// setup() without an activity manager is enough here because tab content comes from
		// TabFactory views, not from activities.
		mTabHost.setup();
		
		// Both tabs receive this same bundle, so both fragments get the same setting, profile URL
		// and feed URL.
		Bundle bar = new Bundle();
		bar.putSerializable("LiveBarSetting", liveBarSetting);
		String feedProfileUrl = getFacebookProfileUrl();
		bar.putString("feedProfileUrl",feedProfileUrl);
		
		String feedUrl = getFeedURL();
		bar.putString("feedUrl",feedUrl);

		TabInfo tabInfo = null;
		tabInfo = new TabInfo("Tab1",SocialFeedsFragment.class, bar);
	    addTab(this, mTabHost, mTabHost.newTabSpec("Tab1").setIndicator(getTabView(R.string.tab_resort_feeds,R.drawable.ft_tabbar_resort_button)), tabInfo);
	    Log.d("SocialLiveBar","this.mapTabInfo = "+livebarTabInfo);
	    Log.d("SocialLiveBar","tabInfo = "+tabInfo+", tag = "+tabInfo.tag);
	    livebarTabInfo.put(tabInfo.tag, tabInfo);
	    
  	    tabInfo = new TabInfo("Tab2",FacebookMyFeedFragment.class, bar);
	    addTab(this, mTabHost, mTabHost.newTabSpec("Tab2").setIndicator(getTabView(R.string.tab_my_feeds,R.drawable.ft_tabbar_group_button)), tabInfo);
	    livebarTabInfo.put(tabInfo.tag, tabInfo);
	    // Called directly because the listener is not installed yet; this creates Tab1's fragment
	    // and adds it to the tab content area.
	    this.onTabChanged("Tab1");
	    currentTabId = context.getResources().getString(R.string.tab_resort_feeds);
	    // Installed only after both tabs exist and Tab1 is shown; from here on, user tab switches
	    // reach onTabChanged.
	    mTabHost.setOnTabChangedListener(this);
	    
		Button postButton = (Button) view.findViewById(R.id.postButton);
		postButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				facebookDialog();
			}
		});
		
		isInitilized = true;
	}
	
	private View getTabView(int titlerId, int resourceId) { 
	    // Inflates against the tab widget for layout parameters but without attaching, since the
	    // TabHost adds the indicator view itself.
	    View tab_view = LayoutInflater.from(getContext()).inflate(R.layout.tab_item, (TabWidget)findViewById(android.R.id.tabs), false);
	    ImageView image_view = (ImageView)tab_view.findViewById(R.id.imageViewTabItemIcon);
	    image_view.setImageResource(resourceId);
	    TextView title_view = (TextView)tab_view.findViewById(R.id.textViewTabItemTitle);
	    title_view.setText(titlerId);
	    return tab_view; 
	  }
	
	/**
	 * When the user is not logged in, shows the login prompt; after a login, the user-info
	 * callback calls updateFacebookStatus, which re-enters this method and opens the status-update
	 * fragment.
	 */
	protected void facebookDialog() {
		 FacebookController sharedController = FacebookController.sharedInstance();
		 boolean hasFB = sharedController.hasFBLogginedIn();
		 if (!hasFB) {
			String message = getContext().getString(R.string.social_signin_message);
			showAlert(getContext(), message);
		 } else {
			Bundle action = new Bundle();
			action.putString("title", "Status Update");
			FacebookStatusUpdateFragment statusUpdatefrag = new FacebookStatusUpdateFragment();
			statusUpdatefrag.setArguments(action);
			HomeFragmentActivity.getCurrentInstance().navigateTo(statusUpdatefrag,"FacebookStatusUpdateFragment");
		}
	}
	
	/**
	 * The positive button configures the layout's login button for web-dialog login (SSO
	 * suppressed) with publish permissions and clicks it in code; the negative button has no
	 * listener and only dismisses the dialog.
	 */
	private void showAlert(Context context, String message) {
		final Context dialogContext = context;
		String yesText = getResources().getString(R.string.com_facebook_loginview_log_in_button);
		String noText = getResources().getString(R.string.com_facebook_loginview_cancel_action);
		final AlertDialog.Builder builder = new AlertDialog.Builder(dialogContext);
		builder.setMessage(message).setCancelable(true)
		.setPositiveButton(yesText,new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					FBLoginButton loginButton = (FBLoginButton) view.findViewById(R.id.loginButton);
					loginButton.setLoginBehavior(SessionLoginBehavior.SUPPRESS_SSO);
					loginButton.setPublishPermissions(FacebookController.PERMISSIONS);
					loginButton.setUserInfoChangedCallback(new FBLoginButton.UserInfoChangedCallback() {
						
						@Override
						public void onUserInfoFetched(GraphUser user) {
							FacebookController sharedController = FacebookController.sharedInstance();
							// The user is stored before updateFacebookStatus checks the login
							// state, so the follow-up status screen sees the new login.
							sharedController.setUser(user);
							updateFacebookStatus();
						}
						
						@Override
						public void onUserInfoFetching() {
						}
					});
					loginButton.performClick();
				}
			})
		.setNegativeButton(noText, null);
		builder.create().show();
	}
	
	/**
	 * Reopens the post flow only if the login actually succeeded.
	 */
	private void updateFacebookStatus(){
		FacebookController sharedController = FacebookController.sharedInstance();
		if (sharedController.hasFBLogginedIn()) {
			facebookDialog();
		}
	}
	
	/**
	 * Alternative setup that hosts tab content through a LocalActivityManager: the first tab shows
	 * a view from the layout, the second runs FacebookMyFeedActivity through an intent, and a
	 * FacebookParser is built for the posts feed URL.
	 */
	protected void initialize2() {
    	super.initialize();
    	
    	// The manager is created and resumed before setup(activityManager) so that the
    	// intent-based tab can start and show its activity.
    	LocalActivityManager activityManager = new LocalActivityManager((Activity) context, false);
    	activityManager.dispatchCreate(null);
	    activityManager.dispatchResume();
    	Resources res = getResources(); // Resource object to get Drawables

    	TabHost tabHost = (TabHost)view.findViewById(R.id.tabhost);  // The activity TabHost
        TabHost.TabSpec spec;  // Resusable TabSpec for each tab

        tabHost.setup(activityManager);

        // Initialize a TabSpec for each tab and add it to the TabHost
        spec = tabHost.newTabSpec("resort_feed_tab").setIndicator(context.getString(R.string.tab_resort_feeds), res.getDrawable(R.drawable.ft_tabbar_resort_button)).setContent(R.id.tab1);
            
        tabHost.addTab(spec);

        spec = tabHost.newTabSpec("my_feed_tab").setIndicator(context.getString(R.string.tab_my_feeds), res.getDrawable(R.drawable.ft_tabbar_group_button)).setContent(new Intent(context, FacebookMyFeedActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        
        tabHost.addTab(spec);
        

        tabHost.setCurrentTab(0);
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				// Rebinds pull-to-refresh to the list inside the newly shown tab.
				updateRefreshView(null);
				currentTabId = tabId;
			}
        });
        
        ImageButton editButton = (ImageButton)view.findViewById(R.id.editButton);
        
        editButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				 sendText("", "Facebook");
			}
		});
        
        editButton.setVisibility(View.VISIBLE);
        
        bindTextView(R.id.title_text, liveBarSetting.getDisplayName());
        showLikes = true;
        parser = new FacebookParser(context, getFeedURL());
        bindImageView(R.id.social_image_logo, R.drawable.ft_header_facebook); 
    }

	public FacebookLiveBar(Context context, LiveBarSetting ldc, int layoutId, HomeTile homeTile) {
        super(context, ldc, layoutId, homeTile);
    }

	@Override
	public int getDefaultIconResourceId(){
		return R.drawable.ft_menu_icon_facebook;
	};
	
	@Override
	public String obtainAlternateImageUrl(){
		return null;
	}
		
	@Override
	protected void initHandlers(){}
	
	@Override
	public void onResume(){
		Log.d("SocialLiveBar","FacebookLiveBar onResume");
		if (!isFeedInitialed){
			isFeedInitialed = true;
		}
		uiHelper.onResume();
		// Registers this bar's fragment with the home activity; onDestroy clears it back to null.
		HomeFragmentActivity.getCurrentInstance().setFacebookFragment(getFragment());
		
		// A tab's fragment exists only once that tab has been shown or restored, so each one is
		// null-checked before its refresh view is re-added.
		TabInfo tabInfo1 = (TabInfo) livebarTabInfo.get("Tab1");
		if (tabInfo1 != null && tabInfo1.fragment != null) {
			SocialFeedsFragment frag = (SocialFeedsFragment)tabInfo1.fragment;
			frag.addRefreshView();
		}
		TabInfo tabInfo2 = (TabInfo) livebarTabInfo.get("Tab2");
		if (tabInfo2 != null && tabInfo2.fragment != null) {
			FacebookMyFeedFragment frag = (FacebookMyFeedFragment)tabInfo2.fragment;
			frag.addRefreshView();
		}
		isInitilized = true;
	}
	
	@Override
	protected void bindProfileSpec(){
		bindTextView(R.id.social_text_profile_num_likes, new DecimalFormat(BIG_NUMBER_FORMAT).format(socialProfile.followers));
		bindTextView(R.id.social_text_profile__likes_or_follows, getContext().getString(R.string.social_likes));
	}
	

	/**
	 * With no configured URL, returns the base proxy URL plus the account name. Otherwise it drops
	 * the last "%@" marker and puts the account name in place of any earlier markers. For example
	 * "p/%@/q/%@" with account "x" gives "p/x/q/", and "p/%@/q" gives "p//q".
	 */
	public String getFacebookProfileUrl(){
		String feedURL = super.getFeedURL();
		if (feedURL == null){
			feedURL = FEED_URL_BASE+getAccountName();
		}else{
			String search = "%@";
			int index = feedURL.lastIndexOf(search);
			if (index > -1){
				String replaceWith = getAccountName();
				String replaceUrlString = "";
				String subDescription = feedURL.substring(0, index);
				String subAccountName = "";
				int searchLength = search.length();
				int length = index + searchLength;
				// When the marker ends the string, the suffix stays empty and no substring is
				// taken.
				if (length < feedURL.length()){
					subAccountName = feedURL.substring(index + searchLength);
				}
				feedURL = subDescription + replaceUrlString + subAccountName;
				feedURL = feedURL.replace(search, replaceWith);
			}
		}
		Log.d("SocialLiveBar","Facebook feedURL = "+feedURL);
		return feedURL;
	}
	
	@Override
	public String getFeedURL(){
		String feedURL = super.getFeedURL();
		if (feedURL == null){
			feedURL = FEED_URL_BASE+getAccountName();
		}else{
			String search = "%@";
			int index = feedURL.lastIndexOf(search);
			if (index > -1){
				String replaceWith = "posts";
				String replaceAccountName = getAccountName();
				String subDescription = feedURL.substring(0, index);
				String subAccountName = "";
				int searchLength = search.length();
				int length = index + searchLength;
				if (length < feedURL.length()){
					subAccountName = feedURL.substring(index + searchLength);
				}
				feedURL = subDescription + replaceWith + subAccountName;
				feedURL = feedURL.replace(search, replaceAccountName);
			}
		}
		return feedURL;
	}
	
	public void updateFeeds(){
	}
	
	/**
	 * Does nothing until both the view and the posts exist. Otherwise it saves the scroll
	 * position, fills the top-post header, installs a fresh adapter and click handler, restores
	 * the scroll, and ends any running refresh.
	 */
	public void bindPosts(){
		if ((view == null) || (socialPosts == null)){
			return;
		}
		
		ListView lv = (ListView)view.findViewById(R.id.social_posts_listview);
        // The first visible row index and its pixel offset feed setSelectionFromTop below, so
        // rebinding does not jump the list back to the top.
        View v = lv.getChildAt(0);
        mCurrentY = (v == null) ? 0 : v.getTop();
        mCurrentIndex = lv.getFirstVisiblePosition();
        
        // socialProfile can be null here; the resulting exception is caught and printed so the
        // posts still bind.
        try{
			bindTextView(R.id.social_account_label_facebook, socialProfile.name);
        } catch (NullPointerException e){
        	e.printStackTrace();
        }
        
        if (!socialPosts.isEmpty()){
        	SocialPost firstPost = socialPosts.get(0);
        	
        	RelativeLayout topLayout = (RelativeLayout)view.findViewById(R.id.social_layout_top_post);
        	topLayout.setTag(firstPost);
        	topLayout.setClickable(false);
        	
			int maxLength = 240;
			String fullPostDescription = firstPost.postText;
			String croppedText;
			// A 500-character post whose last space within the first 240 characters is at index
			// 230 shows 230 characters plus the ellipsis; with no space, the text is cut hard at
			// 240.
			if (fullPostDescription.length() > maxLength){
				croppedText = fullPostDescription.substring(0, maxLength);
				int lastIndex = croppedText.lastIndexOf(SPACE);
				// Cut at the last word boundary when there is one
				if (lastIndex > -1){
					croppedText = croppedText.substring(0, lastIndex);
				}
				croppedText = croppedText + getContext().getString(R.string.ellipsis);
			}else{
				croppedText = fullPostDescription;
			}
        	bindTextView(R.id.social_text_top_post, croppedText, 12);
        	
        	bindTextView(R.id.social_text_top_post_time, firstPost.postTime, 12);
        	bindTextView(R.id.social_text_top_post_likes, getContext().getString(R.string.social_likes)+": "+Integer.toString(firstPost.likes), 12);
        }
        
        // mFirstTime is cleared once the header is added, so repeated bindPosts calls do not stack
        // extra headers.
        if (mFirstTime){
	        LinearLayout header = (LinearLayout)LayoutInflater.from(getContext()).inflate(R.layout.ft_facebook_header, null);
	        lv.addHeaderView(header);
	        mFirstTime = false;
        }
        
        ArrayAdapter<SocialPost> postsAdapter =
	        new ArrayAdapter<SocialPost>(getContext(), R.layout.ft_facebook_list_item, socialPosts){
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					View mView = convertView;
					if (mView == null){
						mView = LayoutInflater.from(context).inflate(R.layout.ft_facebook_list_item, null);
					}
					
					SocialPost post = getItem(position);
					Log.d("SocialLiveBar", "getView: position="+position+", post="+post);
					mView.setTag(post);
					
					Log.d("SocialLiveBar", "getView: "+mView+", socialProfile: "+socialProfile);
					
	        	    bindTextView(mView,R.id.account_name, socialProfile.name, true);
	        	    // Stores the display name as the post's header text, which the item click
	        	    // handler uses as the detail title.
	        	    post.headerText = getAccountDisplayName();
	        	    String fullPostDescription = post.postText;
	        	    int maxLength = 300;
	        	    String croppedText;
	        	    if (fullPostDescription.length() > maxLength) {
	        	    	croppedText = fullPostDescription.substring(0, maxLength);
	        	    	int lastIndex = croppedText.lastIndexOf(SPACE);
	        	    	// Cut at the last word boundary when there is one
	        	    	if (lastIndex > -1) {
	        	    		croppedText = croppedText.substring(0, lastIndex);
	        	    	}
	        	    	croppedText = croppedText + getContext().getString(R.string.ellipsis);
	        	    } else {
	        	    	croppedText = fullPostDescription;
	        	    }
					if (socialProfile.imageUrl != null){
						final View view = mView;
					  	MainApp app = MainApp.getUniqueInstance();
	        	    	// The profile image loads asynchronously, and the callback binds it into
	        	    	// this row view.
	        	    	app.getAsyncImageLoader().loadDrawable(socialProfile.imageUrl,AsyncImageView.ImageSize.ORIGINAL, new AsyncImageLoader.ImageCallback() {
	   					@Override
	   					public void imageLoaded(Drawable imageDrawable, String imageUrl) {						
	   						bindImageView(view, R.id.social_image_profile, imageDrawable);
	   					}
	   				});
					 }else{
						 bindImageView(mView, R.id.social_image_profile, null);
					 }

					 bindTextView(mView, R.id.social_post_text, croppedText, false);

					 bindTextView(mView, R.id.social_post_timestamp, post.postTime, false);
					 bindTextView(mView, R.id.social_post_likes, getContext().getString(R.string.social_likes)+": "+Integer.toString(post.likes), false);
					 
					 bindTextView(mView, R.id.social_post_name, post.name);
					 bindTextView(mView, R.id.social_post_caption, post.caption);
					 
					if (post.imageUrl != null) {
			    		  final View view2 = mView;
			    		  final SocialPost rowPost = post;
				          MainApp app = MainApp.getUniqueInstance();
		    				app.getAsyncImageLoader().loadDrawable(post.imageUrl,
		    						AsyncImageView.ImageSize.ORIGINAL, new AsyncImageLoader.ImageCallback() {
		    					@Override
		    					public void imageLoaded(Drawable imageDrawable, String imageUrl) {						
		    						// Rows are recycled, so the tag check drops an image that
		    						// arrives after this row has been reused for another post.
		    						if (view2.getTag() == rowPost) {
		    							bindImageView(view2, R.id.social_picture, imageDrawable);
		    						}
		    					}
		    				});
		    		  } else {
		    		  		bindImageView(mView, R.id.social_picture, null);
		    		    }
					 return mView;
				}
        		
        };
        
    	lv.setAdapter(postsAdapter);
	    lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		    @Override
		    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		        // Header views added to a ListView report id -1, so taps on the header row do
		        // nothing.
		        if (id >= 0) {
		        	SocialPost taggedPost = (SocialPost)view.getTag();

		    		ShowSocialDetailFragment detailsFragment = new ShowSocialDetailFragment();
					Bundle b = new Bundle();
					b.putBoolean("mIsFacebookPost", showLikes);
		    		b.putSerializable("SocialPost", taggedPost);
		    		String text = taggedPost.getHeaderText();
		    		// Falls back to the post's account display name when the header text is null
		    		// or empty.
		    		if((text == null) || (text.length() == 0)){
		    			text = taggedPost.getAccountDisplayName();
		    		}
		    		b.putString("title", text);
		  			detailsFragment.setArguments(b);
		  			HomeFragmentActivity.getCurrentInstance().navigateTo(detailsFragment,"ShowSocialDetailFragment",false);
		        }
		    }
		});
	    lv.setSelectionFromTop(mCurrentIndex, mCurrentY);
	    
	    // Ends any pull-to-refresh that is in progress, now that the list is rebound.
	    onGetData();
    }
	
	public boolean transitionToMaximized(){
		return super.transitionToMaximized();
	}
	
	public boolean transitionToMinimized(){
		return super.transitionToMinimized();
	}

	@Override
	public View createTabContent(String tag) {
		return null;
	}
	
	@Override
	public boolean isSupportPushToRefresh() {
		return true;
	}
	
	@Override
	public void updateRefreshView(String str) {
		// Attaches the refresh gesture to the posts list in the currently shown tab's view, if
		// both the attacher and the tab host exist.
		if (mPullToRefreshAttacher != null && view.findViewById(R.id.tabhost) != null) {
			View refView = ((TabHost)view.findViewById(R.id.tabhost)).getCurrentView().findViewById(R.id.social_posts_listview);
			mPullToRefreshAttacher.setRefreshableView(refView, this);
		}
	}
	
	private void loadData() {}
	
    @Override
    public void onDestroy() {  
		Log.d("SocialLiveBar","FacebookLiveBar onDestroy");
		if (!livebarTabInfo.isEmpty()){
			Iterator<String> iter = livebarTabInfo.keySet().iterator();
			while (iter.hasNext()){
				String key = iter.next();
				TabInfo tab = (TabInfo)livebarTabInfo.get(key);
				if (tab.fragment != null){
					Log.d("SocialLiveBar","Monitor Destroy, remove fragment " + tab.fragment);
					try {
						getFragment().getActivity().getSupportFragmentManager().beginTransaction().remove(tab.fragment).commitAllowingStateLoss();
					} catch (IllegalStateException e) {
						// The activity is being destroyed, and its fragments go with it.
					}
				}
			}
			livebarTabInfo.clear();
		}
		uiHelper.onDestroy();
		HomeFragmentActivity.getCurrentInstance().setFacebookFragment(null);;
		livebarTabInfo = null;
		mTabHost = null;
		mLastTab = null;
    }
	
	private void onGetData() {
		if (mPullToRefreshAttacher != null) {
			mPullToRefreshAttacher.setRefreshComplete();
		}
	}
	
	@Override
	public void onRefreshStarted(View view) {
        loadData();
	}

	/**
	 * Supplies an empty zero-size placeholder view for each tab; the visible content is the
	 * fragment that onTabChanged adds to the tab content area.
	 */
	class TabFactory implements TabHost.TabContentFactory {

	    private final Context mContext;

	    public TabFactory(Context context) {
	        mContext = context;
	    }

	    public View createTabContent(String tag) {
	        View v = new View(mContext);
	        v.setMinimumWidth(0);
	        v.setMinimumHeight(0);
	        return v;
	    }
	}
	
	/**
	 * Per-tab record of tag, fragment class and arguments; fragment stays null until addTab finds
	 * a restored one or onTabChanged instantiates it.
	 */
	private class TabInfo {
	    private String tag;
	    private Class clss;
	    private Bundle args;
	    private Fragment fragment;
	    TabInfo(String _tag, Class _class, Bundle _args) {
	        tag = _tag;
	        clss = _class;
	        args = _args;
	    }
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
	      // The tab tag and the pending action are saved here; initialize reads the pending action
	      // back under the same key.
	      outState.putString("tab", mTabHost.getCurrentTabTag()); //save the tab selected
	      uiHelper.onSaveInstanceState(outState);
	      outState.putString(PENDING_ACTION_BUNDLE_KEY, pendingAction.name());
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    uiHelper.onActivityResult(requestCode, resultCode, data);
	}
	 
	@Override
	public void onPause() {
		Log.d("SocialLiveBar","FacebookLiveBar onPause");
	    super.onPause();
	    uiHelper.onPause();
	}
	
	private static void addTab(FacebookLiveBar liveBar, TabHost tabHost, TabHost.TabSpec tabSpec, TabInfo tabInfo) {
	    // Attach a Tab view factory to the spec
		
		FragmentActivity fragmentActivity = liveBar.getFragment().getActivity();
		
		// Each spec gets its own placeholder factory bound to the host activity.
		tabSpec.setContent(liveBar.new TabFactory(fragmentActivity));
	    String tag = tabSpec.getTag();
	
	    // Check to see if we already have a fragment for this tab, probably
	    // from a previously saved state.  If so, deactivate it, because our
	    // initial state is that a tab isn't shown.
	    tabInfo.fragment = fragmentActivity.getSupportFragmentManager().findFragmentByTag(tag);
	    if (tabInfo.fragment != null && !tabInfo.fragment.isDetached()) {
	        FragmentTransaction ft = fragmentActivity.getSupportFragmentManager().beginTransaction();
	        ft.detach(tabInfo.fragment);
	        ft.commit();
	    }else{
	    	Log.d("SocialLiveBar","Null Tab Content");
	    }
	
	    // Added after the content and fragment state are set up; the first tab added becomes the
	    // current tab.
	    tabHost.addTab(tabSpec);
	}
	
	@Override
	public void onTabChanged(String tabId) {
		Log.d("SocialLiveBar","onTabChanged: "+tabId);
	    TabInfo newTab = (TabInfo)livebarTabInfo.get(tabId);
	    if (mLastTab != newTab) {
	    	Log.d("SocialLiveBar", "onTabChanged newTab: "+newTab);
	        FragmentTransaction ft = getFragment().getActivity().getSupportFragmentManager().beginTransaction();
	        if (mLastTab != null) {
	        	Log.d("SocialLiveBar", "onTabChanged mLastTab: "+mLastTab);
	        	Log.d("SocialLiveBar", "onTabChanged mLastTab.fragment: "+mLastTab.fragment);
	            if (mLastTab.fragment != null) {
	                ft.detach(mLastTab.fragment);
	            }
	        }
	        if (newTab != null) {
	        	Log.d("SocialLiveBar","onTabChanged newTab: " + newTab);
	        	Log.d("SocialLiveBar", "onTabChanged newTab.fragment: "+newTab.fragment);
	            if (newTab.fragment == null) {
	                // Created from the class name with the shared args and added under the tab
	                // tag, so after a restore addTab can find it again with findFragmentByTag.
	                newTab.fragment = Fragment.instantiate(getFragment().getActivity(),
	                        newTab.clss.getName(), newTab.args);
	                Log.d("SocialLiveBar","onTabChanged create new fragment newTab.fragment: " + newTab.fragment);
	                ft.add(android.R.id.tabcontent, newTab.fragment, newTab.tag);
	            } else {
	                ft.attach(newTab.fragment);
	            }
	        }

	        mLastTab = newTab;
	        // A single commit applies the detach and the attach together, so the two tabs'
	        // fragments are never shown at once.
	        ft.commit();
	    }
	    
	    Log.d("SocialLiveBar", "FlurryAnalyticsProvider isInitilized="+isInitilized);
	    // Maps the tag to the localized title; any tag other than "Tab2" counts as the resort feed
	    // tab.
	    if (tabId.equalsIgnoreCase("Tab2")) {
	    	currentTabId = context.getResources().getString(R.string.tab_my_feeds);
	    } else {
	    	currentTabId = context.getResources().getString(R.string.tab_resort_feeds);
	    }
	    if(MainApp.getUniqueInstance().getAnalyticsProvider() != null && isInitilized){
	    	MainApp.getUniqueInstance().getAnalyticsProvider().logViewEvent(this);
	    }
	    
	}
	
	/**
	 * Bundle key under which the pending action's name is saved and restored.
	 */
	private static final String PENDING_ACTION_BUNDLE_KEY = "com.facebook.samples.hellofacebook:PendingAction";

	/**
	 * Deferred action to run once the session token is updated; handlePendingAction acts on
	 * POST_STATUS_UPDATE and only logs READ_STREAM.
	 */
	private enum PendingAction {
	    NONE,
	    POST_STATUS_UPDATE,
	    READ_STREAM
	}

	/**
	 * Receives every session state change from uiHelper, hands it to onSessionStateChange first,
	 * then logs the state.
	 */
	private Session.StatusCallback callback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			onSessionStateChange(session,state,exception);
			if (exception != null){
				Log.e("FacebookCallback",exception.getLocalizedMessage());
			}
			Log.d("FacebookCallback", "State = "+state);
			Log.d("FacebookCallback","Session = isClosed:"+session.isClosed()+", isOpened:"+session.isOpened());
		}
	};
	
	private PendingAction pendingAction = PendingAction.NONE;

	private void onSessionStateChange(Session session, SessionState state, Exception exception) {
	    // A cancelled or denied authorization while an action is pending shows an alert and drops
	    // the action; a token update runs the pending action instead.
	    if (pendingAction != PendingAction.NONE &&
	            (exception instanceof FacebookOperationCanceledException ||
	            exception instanceof FacebookAuthorizationException)) {
	            new AlertDialog.Builder(context)
	                .setTitle(R.string.cancelled)
	                .setMessage(R.string.permission_not_granted)
	                .setPositiveButton(R.string.ok, null)
	                .show();
	        pendingAction = PendingAction.NONE;
	    } else if (state == SessionState.OPENED_TOKEN_UPDATED) {
	        handlePendingAction();
	    }
	}
	
	private void handlePendingAction() {
	    // Cleared before dispatching, so if facebookDialog leads back into this method the same
	    // action does not run twice.
	    PendingAction previouslyPendingAction = pendingAction;
	    pendingAction = PendingAction.NONE;
	    
	    switch (previouslyPendingAction) {
	        case POST_STATUS_UPDATE:
	            facebookDialog();
	            break;
	        case READ_STREAM:
	        	Log.d("SocialLiveBar", "Read stream permission pending action");
	        	break;
	        }
	}

	@Override
	public boolean isTabLiveBar() {
	    // Counts as a tab bar only when the widget holds more than one tab; after onDestroy
	    // mTabHost is null and this returns false.
	    if (mTabHost != null) {
	    	int c = mTabHost.getTabWidget().getTabCount();
            if(c>1) {
       	        return true;
            }else
            {

		            return false;
		        }    
	    } else
  
	return false;
	}
	
	public String getTabName() {
		return "FacebookLiveBarTab";
	}

	@Override
	public String getSelectedTabName()
	{

		// Returns the localized title set by initialize and onTabChanged, not the tab tag.
		return currentTabId;
	}
}
