/*
 * Builds a two-tab Twitter live bar inside a social live bar view, with fragments that show the
 * resort feed and the user's own feed. initialize creates a TabHost whose tabs have empty
 * placeholder content; onTabChanged then creates, attaches or detaches the real fragments in the
 * tab content area. Both fragments receive one shared argument Bundle holding the live bar
 * setting, the account name and the feed URL from getFeedURL. Follow state sets the header image
 * and the follow button, and twitterFollow and twitterIsFollowing pass their results to
 * updateFollowingStatus. Tab records live in livebarTabInfo keyed by tag, and mLastTab tracks the
 * tab whose fragment is attached.
 */
package com.dalnetix.pelmeno.android.social;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.pelvivio.rtp.livepasslibrary.R;
import com.pelvivio.rtp.livepasslibrary.application.MainApp;
import com.pelvivio.rtp.livepasslibrary.fragments.livebars.TweetFeedsFragment;
import com.pelvivio.rtp.livepasslibrary.fragments.livebars.TwitterMyFeedFragment;
import com.pelvivio.rtp.livepasslibrary.fragments.livebars.TwitterPostFragment;
import com.pelvivio.rtp.livepasslibrary.settings.app.HomeTile;
import com.dalnetix.pelmeno.android.LiveBarActivity;
import com.dalnetix.pelmeno.android.settings.LiveBarSetting;
import com.dalnetix.pelmeno.android.settings.LiveBarSetting_TwitterRSSViewController;
import com.dalnetix.pelmeno.android.twitter.TwitterController;
import com.dalnetix.pelmeno.android.twitter.TwitterDelegate;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import twitter4j.ResponseList;
import twitter4j.Status;
import twitter4j.TwitterException;
import twitter4j.User;
import twitter4j.auth.RequestToken;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher;

public class TwitterLiveBar extends SocialLiveBar implements PullToRefreshAttacher.OnRefreshListener, TabHost.OnTabChangeListener, TwitterDelegate{
	/**
	 * Request code that onActivityResult matches together with the login-success result code;
	 * TwitterMyFeedActivity compares against this same constant.
	 */
	public final static int SOCIAL_ACTIVITY_LOGIN = 3;
    /**
     * These tags serve three roles: TabHost tab tags, keys into livebarTabInfo, and fragment
     * manager tags for the tab fragments.
     */
    private final static String MY_FEED_TAB = "TwitterMyFeedTab";
    private final static String RESORT_TAB = "TwitterResortTab";
    
    Bundle instanceState;
    private TabHost mTabHost;
    /**
     * Maps a tab tag to its TwitterTabInfo. It is created in initialize, so initialize must run
     * before onResume or onTabChanged, since both read it.
     */
    private HashMap livebarTabInfo;
    /**
     * Tab whose fragment is currently attached. It is null before the first tab change and after
     * onDestroy, so the next onTabChanged only attaches and detaches nothing.
     */
    private TwitterTabInfo mLastTab;
    
    LinearLayout mMyFeedTab;
    
	Button mFollowButton;
	/**
	 * Non-cancelable dialog shown while a follow request runs; twitterFollow dismisses it on both
	 * success and failure.
	 */
	ProgressDialog mSpinner;
	
	/**
	 * Per-tab record. The fragment is null until addTab finds an existing one by tag or
	 * onTabChanged instantiates clss with args.
	 */
	private class TwitterTabInfo {
        private String tag;
        private Class clss;
        private Bundle args;
        
        private Fragment fragment;

        TwitterTabInfo
            ( String _tag, Class _class, Bundle _args) {
            tag = _tag;
            clss = _class;
            args = _args;
        }
    }
	
    /**
     * TabHost needs content on every spec it adds, so this factory gives it a zero-sized view
     * while the visible content comes from fragments added to the tab content container.
     */
    class TwitterTabFactory implements TabHost.TabContentFactory {
        private final Context mContext;

        /**
         * @param context the current Context
         */
        public TwitterTabFactory(Context context) {
            mContext = context;
        }

        /**
         * Returns an empty placeholder view; the tab content is shown by fragments.
         */
        public View createTabContent(String tag) {
            View v = new View(mContext);
            v.setMinimumWidth(0);
            v.setMinimumHeight(0);
            return v;
        }
    }
    
	public TwitterLiveBar(Context context, LiveBarSetting liveBarSetting,
			int resourceId, HomeTile tile) {
		super(context, liveBarSetting, resourceId, tile);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		instanceState = savedInstanceState;
		
	}

	@Override
	public void onDestroy() {
		// Clearing the attached tab means a rebuilt bar does not try to detach a fragment that
		// belonged to the old activity.
		mLastTab = null;
		super.onDestroy();
	}
	
	@Override
	protected void initialize() {
		super.initialize();
		// A new map is made on every initialize, which drops any tab records built earlier.
		livebarTabInfo = new HashMap();
		
        mTabHost = (TabHost)view.findViewById(R.id.tabhost);
        // setup must be called before tabs are added to a TabHost that was looked up by id.
        mTabHost.setup();
        
        // The same Bundle object is handed to both tabs, so both fragments see identical setting,
        // account name and feed URL.
        Bundle bundle = new Bundle();
        bundle.putSerializable("LiveBarSetting", this.liveBarSetting);
    	bundle.putString("feedProfileAccoutName", this.getAccountName());
    	bundle.putString("feedUrl", this.getFeedURL());
		
        TwitterTabInfo feedTabInfo = new TwitterTabInfo(RESORT_TAB, TweetFeedsFragment.class, bundle);
        addTab(this, mTabHost, mTabHost.newTabSpec(RESORT_TAB).setIndicator(getTabView(R.string.tab_resort_feeds,R.drawable.ft_tabbar_resort_button)), feedTabInfo);
        Log.d("SocialLiveBar", "this.mapTabInfo = " + livebarTabInfo);
		Log.d("SocialLiveBar", "tabInfo = " + feedTabInfo + ", tag = " + feedTabInfo.tag);
        // The record is stored after addTab because addTab may already have filled in its fragment
        // from the fragment manager.
        livebarTabInfo.put(feedTabInfo.tag, feedTabInfo);
        
        TwitterTabInfo myFeedTabInfo = new TwitterTabInfo(MY_FEED_TAB, TwitterMyFeedFragment.class, bundle);
        addTab(this, mTabHost, mTabHost.newTabSpec(MY_FEED_TAB).setIndicator(getTabView(R.string.tab_my_feeds,R.drawable.ft_tabbar_group_button)), myFeedTabInfo); 
        livebarTabInfo.put(myFeedTabInfo.tag, myFeedTabInfo);
        
        // The listener is registered only after both tabs exist, so adding the tabs fires no
        // onTabChanged calls.
        mTabHost.setOnTabChangedListener(this);
		mTabHost.setCurrentTabByTag(RESORT_TAB);
        // Calling onTabChanged directly ensures the resort fragment is created and attached even
        // if selecting the tab raises no change event. mLastTab is null here, so nothing is
        // detached.
        onTabChanged(RESORT_TAB);
        currentTabId = context.getString(R.string.tab_resort_feeds);
		
        Button btn;
		btn = (Button)view.findViewById(R.id.postButton);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				postTwitter();
			}
		});
		
		bindTextView(R.id.title_text, liveBarSetting.getDisplayName());
		Log.d("SocialLiveBar","RTPMOB-632" + " check if twitter loggined");
        // Follow controls appear only for a logged-in user. The controller gets this object as its
        // delegate for the friendship check.
        if(TwitterController.sharedApp().isLogged()){
        	Log.d("SocialLiveBar","RTPMOB-632" + " check friend ship, following > " + getAccountName());
        	TwitterController.sharedApp().checkFriendShip(getAccountName(), this);        	
        	// Applies the controller's isFollowed value straight away; a later twitterIsFollowing
        	// callback may update it.
        	updateFollowingStatus(TwitterController.sharedApp().isFollowed());
        }else{
        	((Button)view.findViewById(R.id.followButton)).setVisibility(View.GONE);
        }
        
        // Built from the hosting fragment's activity, so initialize needs that fragment attached
        // to an activity. addTab depends on this as well.
        mSpinner = new ProgressDialog(getFragment().getActivity());
        mSpinner.setCancelable(false);
        mSpinner.setMessage("Following...");
	}
	
	@Override
	public View getMainView() {
		return mTabHost;
	}

	/**
	 * When not logged in, shows an error alert. Otherwise it asks the parent activity to navigate
	 * to a TwitterPostFragment titled "Tweet" under the tag "TwitterPostFragment".
	 */
	private void postTwitter(){
		if(!TwitterController.sharedApp().isLogged()){
			TwitterController.sharedApp().showAlertDialog(this.getFragment().getActivity(), getFragment().getString(R.string.twitterErrorTitle), getFragment().getString(R.string.twitterHasntSignin));
		}else{
			TwitterPostFragment dlgFrag = new TwitterPostFragment();
			
			Bundle _fargs = new Bundle();
			_fargs.putString("title", "Tweet");
			dlgFrag.setArguments(_fargs);
			
			getFragment().getParentActivity().navigateTo(dlgFrag, 
					"TwitterPostFragment");
		}
	}
	
	private View getTabView(int stringId, int imageId) {
        // Passing the tabs widget as parent with attachToRoot false gives the inflated item proper
        // layout params without adding it; TabHost adds it later as the indicator.
        View tabview = LayoutInflater.from(getContext()).inflate(R.layout.tab_item, (TabWidget) findViewById(android.R.id.tabs), false);
          
        ImageView tabItemIcon = (ImageView) tabview.findViewById(R.id.imageViewTabItemIcon);
        tabItemIcon.setImageResource(imageId);
          
        TextView tabItemTitle = (TextView) tabview.findViewById(R.id.textViewTabItemTitle);
        tabItemTitle.setText(stringId);
        
        return tabview;
    }
	
	@Override
	public String obtainAlternateImageUrl() {
		Log.d("RTP", "obtainAlternateImageUrl");
		return null;
	}

	@Override
	protected void bindProfileSpec() {

	}

	/**
	 * Loads an image from the app assets under the "Social/" folder. A missing file throws
	 * IOException to the caller.
	 */
	private Drawable getAssetImage(String path) throws IOException
	{
		BitmapFactory.Options options=new BitmapFactory.Options();
		// Turning off density scaling keeps the decoded bitmap at the file's own pixel size.
		options.inScaled = false;
		options.inDither = false;
		options.inDensity = 0;
		
	    AssetManager assets = context.getAssets();
	    
	    InputStream buffer = new BufferedInputStream((assets.open("Social/" + path)));
	    Bitmap bitmap = BitmapFactory.decodeStream(buffer,null,options);
	    buffer.close();

	    return new BitmapDrawable(bitmap);
	}
	
	protected void bindProfile()
	{
		try {
 			// liveBarSetting must be a LiveBarSetting_TwitterRSSViewController, because a
 			// ClassCastException is not caught. A null setting or a missing asset only prints a
 			// stack trace and leaves the profile image unchanged.
 			bindImageView(R.id.social_image_profile, getAssetImage(((LiveBarSetting_TwitterRSSViewController)liveBarSetting).getAccountImage()));
 		} catch (NullPointerException e) {
 			e.printStackTrace();
 		} catch (IOException e) {
 			e.printStackTrace();
 		} 
	 		
	}

	private boolean isRelated(){
		return false;
	}

	private void doFollow(Context context){
		
	}

	private void showTwitterError(){
		 new AlertDialog.Builder(context)
          .setMessage(context.getString(R.string.twitter_connect_error))
          .setCancelable(false)
          .setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int id) {}
          })
          .show();
		 
	}
	/**
	 * Acts only when the request code is SOCIAL_ACTIVITY_LOGIN and the result is a successful
	 * login. retryFollow is cleared afterwards so a pending retry is handled once. super is called
	 * in every case.
	 */
	@Override
	protected void onActivityResult(LiveBarActivity activity, int requestCode, int resultCode, Intent intent) {
		Log.d("SocialLiveBar", "Social detail onActivityResult " + requestCode + " " + resultCode);
		if(resultCode == R.id.ResultCodeTwitterLoginSuccessful 
				&& requestCode == TwitterLiveBar.SOCIAL_ACTIVITY_LOGIN)
		{
			if (retryFollow) doFollow(this.context);
			retryFollow = false;
		}
		super.onActivityResult(activity, requestCode, resultCode, intent);
	}
	
	boolean retryFollow = false;

	@Override
	public boolean transitionToMaximized() {
		return super.transitionToMaximized();
	}

	@Override
	public boolean transitionToMinimized() {
		return super.transitionToMinimized();
	}

	@Override
	public int getDefaultIconResourceId() {
		return R.drawable.ft_menu_icon_twitter;
	}
	
	/**
	 * Returns the feed URL with the "%@" placeholder replaced by the account name.
	 */
	@Override
	public String getFeedURL()
	{
		// Every occurrence of "%@" is replaced; for example, the template "feed?name=%@" with
		// account "resort" gives "feed?name=resort".
		String feedUrl = super.getFeedURL();		
		
		return feedUrl.replace("%@", getAccountName());
	}
	
	@Override
	protected void initHandlers() {
	}
	
	/**
	 * Stays false until the first onResume, so the explicit tab change made during initialize is
	 * not logged to analytics.
	 */
	boolean isInitilized = false;
	
	/**
	 * Adds refresh views only to tab fragments that already exist. The casts rely on initialize
	 * having paired each tag with that fragment class.
	 */
	public void onResume(){
		TwitterTabInfo feedTab  = (TwitterTabInfo)livebarTabInfo.get(RESORT_TAB);
    	if (feedTab!=null && feedTab.fragment != null){
    		((TweetFeedsFragment)feedTab.fragment).addRefreshView();
    	}
    	
    	TwitterTabInfo myFeedTab  = (TwitterTabInfo)livebarTabInfo.get(MY_FEED_TAB);
    	if (myFeedTab!=null && myFeedTab.fragment != null){
    		((TwitterMyFeedFragment)myFeedTab.fragment).addRefreshView();
    	}
    	
    	isInitilized = true;
	}

	@Override
	public boolean isSupportPushToRefresh() {
		return false;
	}
    
	/**
	 * Static helper that receives the bar explicitly, which is why the inner factory is created
	 * with twitterLiveBar.new.
	 */
	private static void addTab(TwitterLiveBar twitterLiveBar,TabHost tabHost, TabHost.TabSpec tabSpec, TwitterTabInfo info) {
        // Attach a Tab view factory to the spec
    	FragmentActivity activity = twitterLiveBar.getFragment().getActivity();
    	tabSpec.setContent(twitterLiveBar.new TwitterTabFactory(activity));
        String tag = tabSpec.getTag();

        // Check to see if we already have a fragment for this tab, probably
        // from a previously saved state.  If so, deactivate it, because our
        // initial state is that a tab isn't shown.
        info.fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
        if (info.fragment != null && !info.fragment.isDetached()) {
                    FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
                    ft.detach(info.fragment);
                    ft.commit();
        }else{
        	 Log.d("SocialLiveBar", "Null Tab Content");
        }
        
        // The spec is added last, once its content factory is set and any restored fragment has
        // been detached.
        tabHost.addTab(tabSpec);
    }

	/**
	 * Example: the first call with the resort tag finds no fragment, so it instantiates
	 * TweetFeedsFragment and adds it under that tag. Switching to the my-feed tab detaches the
	 * resort fragment, keeping its instance, and adds TwitterMyFeedFragment. Switching back
	 * re-attaches the existing resort fragment. An unknown tag detaches the current fragment and
	 * leaves mLastTab null.
	 */
	@Override
	public void onTabChanged(String tabId) {
		Log.d("SocialLiveBar", "onTabChanged: " + tabId);
        
        TwitterTabInfo newTab = (TwitterTabInfo)livebarTabInfo.get(tabId);
        // Reselecting the same tab skips the transaction, but the label and analytics steps below
        // still run.
        if (mLastTab != newTab) {
        	Log.d("SocialLiveBar", "onTabChanged newTab: " + newTab);
            FragmentTransaction ft = getFragment().getActivity().getSupportFragmentManager().beginTransaction();
            
            if (mLastTab != null) {
            	Log.d("SocialLiveBar", "onTabChanged mLastTab: " + mLastTab);
            	Log.d("SocialLiveBar", "onTabChanged mLastTab.fragment: " + mLastTab.fragment);
                if (mLastTab.fragment != null) {
                	 ft.detach(mLastTab.fragment);
                }
            }
            
            if (newTab != null) {
            	Log.d("SocialLiveBar", "onTabChanged newTab: " + newTab);
            	Log.d("SocialLiveBar", "onTabChanged newTab.fragment: " + newTab.fragment);
                if (newTab.fragment == null) {
                        // Fragment.instantiate builds the fragment through its public no-argument
                        // constructor and sets the shared args on it.
                        newTab.fragment = Fragment.instantiate(getFragment().getActivity(),
                                        newTab.clss.getName(), newTab.args);
                        Log.d("SocialLiveBar", "onTabChanged create new fragment newTab.fragment: " + newTab.fragment);
                        // Adding the fragment under its tag lets addTab find it again by tag on a
                        // later initialize.
                        ft.add(android.R.id.tabcontent, newTab.fragment, newTab.tag);
                } else {
                    ft.attach(newTab.fragment);
                }
            }
            
            mLastTab = newTab;
            ft.commit();
        }
		// Any tag other than the resort tag, unknown ones included, maps to the my-feeds label.
		if(tabId.equals(RESORT_TAB))
			currentTabId = context.getString(R.string.tab_resort_feeds);
        else
        	currentTabId = context.getString(R.string.tab_my_feeds);
        // Logs a view event only when an analytics provider exists and the bar has been resumed at
        // least once.
        if(MainApp.getUniqueInstance().getAnalyticsProvider() != null && isInitilized){
        	MainApp.getUniqueInstance().getAnalyticsProvider().logViewEvent(this);
		}
	
	}
	
	private String currentTabId;
	
	@Override
	public boolean isComplexLayout() {
		return true;
	}

	/**
	 * Does nothing when the user is not logged in. A null or false value counts as not following,
	 * which shows the follow button with the follow header image. Each call replaces the button's
	 * click listener.
	 */
	private void updateFollowingStatus(Boolean isFollowing) {
		if(TwitterController.sharedApp().isLogged()){
			ImageView headerImageView = (ImageView)view.findViewById(R.id.headerBg);
			Button followButton = (Button)view.findViewById(R.id.followButton);
			
			if(isFollowing != null && isFollowing){
				Log.d("SocialLiveBar","RTPMOB-632" + " hide the follow button");
				headerImageView.setImageResource(R.drawable.twitter_following);
				followButton.setVisibility(View.GONE);
			}
			else
			{
				Log.d("SocialLiveBar","RTPMOB-632" + " show the follow button, and add related action");
	            headerImageView.setImageResource(R.drawable.twitter_follow);
				followButton.setVisibility(View.VISIBLE);
				followButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Log.d("SocialLiveBar","RTPMOB-632" + " follow action, follow " + getAccountName());
						// Shown before the request. Because it cannot be cancelled, it blocks the
						// screen until twitterFollow dismisses it.
						mSpinner.show();
						TwitterController.sharedApp().follow(getAccountName(), TwitterLiveBar.this);
					}
				});
			}
		}
	}
	
	/*************************************** TWITTER DELEGATE METHODS ****************************************/
	@Override
	public void twitterLoginned(User user) {
	}

	@Override
	public void twitterLogout() {
	}

	@Override
	public void twitterTweet(TwitterException error) {
	}

	@Override
	public void twitterHomeTimeline(ResponseList<twitter4j.Status> statuses) {
	}

	@Override
	public void twitterRetweet(TwitterException error) {
	}

	@Override
	public void twitterFavorite(TwitterException error) {
	}

	@Override
	public void twitterPhoto(TwitterException error) {
	}

	@Override
	public Context twitterContext() {
		return null;
	}

	@Override
	public void twitterFollow(TwitterException error) {
		// On success, passing true hides the follow button. On failure, an alert shows the error
		// message. The spinner is dismissed on both paths.
		if (error == null){
			this.updateFollowingStatus(true);
		}else {
			TwitterController.sharedApp().showAlertDialog(this.getFragment().getActivity(), "Following Error", error.getErrorMessage());
		}
		mSpinner.dismiss();
	}

	@Override
	public void twitterFindUser(User user, TwitterException error) {
	}

	@Override
	public void twitterGetRequestToken(RequestToken requestTokenValue) {
	}

	@Override
	public void twitterIsFollowing(Boolean isFollowing, TwitterException exception) {
		// An error from the friendship check is ignored, which leaves the follow controls as they
		// were.
		if (exception == null)
			this.updateFollowingStatus(isFollowing);
	}

	@Override
	public boolean isTabLiveBar() {
		// True only after initialize has added more than one tab. With the two tabs built there it
		// returns true; before initialize, mTabHost is null and it returns false.
		boolean isTab = false;
		
		if(mTabHost != null){
			if(mTabHost.getTabWidget().getTabCount() > 1){
				isTab = true;
			}
		}
		return isTab;
	}

	@Override
	public String getTabName() {
		return "TwitterLiveBarTab";
	}

	@Override
	public String getSelectedTabName() {
		// Returns the localized tab label, not the tab tag. It is null until initialize or
		// onTabChanged sets it.
		return currentTabId;
	}
}
