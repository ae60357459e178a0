/*
 * Hosts the app's screens in a content frame next to a sliding side menu, and keeps a custom
 * action bar in its home state. onCreate puts a MenuListFragment in the behind view, or finds the
 * restored one. It prepares a HomeFragment if none was restored, sets up the sliding menu, and
 * inflates the custom bar before calling resetHomeNavigationBar. navigateTo replaces the content
 * frame and records the new fragment in mCurrentFragment, while pop and the action bar home item
 * walk the back stack. Menu and run-tracker taps go to abstract onClicked and onMenu callbacks
 * that subclasses implement, and the IAnalyticsView methods describe the menu screen each time it
 * opens.
 */
package com.pelvivio.rtp.livepasslibrary.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.pelvivio.rtp.android.analytics.IAnalyticsView;
import com.pelvivio.rtp.livepasslibrary.R;
import com.pelvivio.rtp.livepasslibrary.application.MainApp;
import com.pelvivio.rtp.livepasslibrary.fragments.livebars.HomeFragment;
import com.pelvivio.rtp.livepasslibrary.settings.ApplicationSettings;
import com.pelvivio.rtp.livepasslibrary.settings.PelmeNoCache;
import com.pelvivio.rtp.livepasslibrary.settings.app.HomeTile;
import com.pelvivio.rtp.livepasslibrary.theme.ThemeManager;
import com.dalnetix.pelmeno.android.settings.LiveBarSetting;
import com.slidingmenu.jflib.SlidingMenu;
import com.slidingmenu.jflib.app.SlidingFragmentActivity;

import java.util.HashMap;
import java.util.Map;

// Base activity that provides the sliding sidebar menu and the main content container.
// Menu interaction is handled by subclasses through the abstract click callbacks.
public abstract class HomeBaseFragmentActivity extends SlidingFragmentActivity implements IAnalyticsView{
	protected static final String USER_PROFILE_CLAZZ = "UserAccountGenericViewController";
	/**
	 * Class name looked up in the live bar settings to open the run tracker; it is also compared
	 * with currentFragmentTag, so a run button tap does nothing while that screen is showing.
	 */
	private static final String RUN_TRACKER_CLAZZ = "vertTrackViewController";
	private static final String TAG = HomeBaseFragmentActivity.class.getSimpleName();
	/**
	 * Bundle keys under which the fragment manager stores references to the current and home
	 * fragments; onCreate and onRestoreInstanceState read them back.
	 */
	private static final String TAG_CURRENT_FRAGMENT = "mCurrentFragment";
	private static final String TAG_HOME_FRAGMENT = "mHomeFragment";

    /**
     * Names the screen on display: resetHomeNavigationBar sets it to "Home", and subclasses set it
     * through setCurrentFragmentTag.
     */
    protected String currentFragmentTag;

	/**
	 * Side menu fragment: created on a fresh start or found in home_menu_frame after a restore,
	 * and cleared in onDestroy.
	 */
	protected MenuListFragment mFrag;
	/**
	 * Last fragment passed to navigateTo, or the one left on top after pop; it can differ from
	 * getCurrentFragment, which asks the fragment manager instead.
	 */
	protected Fragment mCurrentFragment;
	protected Fragment mHomeFragment;
	/**
	 * Spinner taken from the custom bar in onCreate; it stays null before then, which
	 * setProgressIndeterminate allows for.
	 */
	protected ProgressBar mProgressBar;
	/**
	 * Custom bar view inflated in onCreate; resetHomeNavigationBar and the run-tracker methods
	 * look up children in it, so they need onCreate to have run first.
	 */
	protected View actionBar = null;
	

	private int mTitleRes; 
	
	/**
	 * The title resource is only stored here and applied in onCreate through setTitle.
	 */
	public HomeBaseFragmentActivity(int titleRes) {
		mTitleRes = titleRes;
	}

	@Override
	public void onDestroy() {
		Log.d(TAG, "ViewTransitions HomeFragment onDestroy");
		// Drops the fragment references before the app settings are reset through MainApp, and
		// before the superclass tears the activity down.
		mHomeFragment = null;
		mCurrentFragment = null;
		mFrag = null;
		MainApp.getUniqueInstance().onInitialAppSettings();
		super.onDestroy();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		Log.d(TAG, "ViewTransitions HomeBaseFragmentActivity save fragment " + mCurrentFragment);
		// putFragment throws IllegalStateException for a fragment not currently in the manager;
		// catching it still lets super save the rest of the state.
		try {
			if (mCurrentFragment != null) {
				getSupportFragmentManager().putFragment(outState, TAG_CURRENT_FRAGMENT, mCurrentFragment);
			}
			if (mHomeFragment != null) {
				getSupportFragmentManager().putFragment(outState, TAG_HOME_FRAGMENT, mHomeFragment);
			}
		} catch(IllegalStateException ex) {
			Log.e(TAG, "IllegalStateException", ex);
		}
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Reads the same keys as onCreate, after the superclass has restored its own state.
		if (savedInstanceState != null) {
			mCurrentFragment = getSupportFragmentManager().getFragment(savedInstanceState, TAG_CURRENT_FRAGMENT);
			mHomeFragment = getSupportFragmentManager().getFragment(savedInstanceState, TAG_HOME_FRAGMENT);
			Log.d(TAG, "ViewTransitions HomeBaseFragmentActivity restore fragment " + mCurrentFragment);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitle(mTitleRes);
		
		// set the Behind View
		setBehindContentView(R.layout.home_menu_frame);
		// On a fresh start the menu fragment is created with this activity as controller. After a
		// restore the manager has already re-added it, so it is looked up by container id rather
		// than duplicated.
		if (savedInstanceState == null) {
			FragmentTransaction t = this.getSupportFragmentManager().beginTransaction();
			MenuListFragment menu = new MenuListFragment();
			menu.setController(this);
			mFrag = menu;
			t.replace(R.id.home_menu_frame, mFrag);
			t.commit();
		} else {
			mFrag = (MenuListFragment)this.getSupportFragmentManager().findFragmentById(R.id.home_menu_frame);;
			mCurrentFragment = getSupportFragmentManager().getFragment(savedInstanceState, TAG_CURRENT_FRAGMENT);
			mHomeFragment = getSupportFragmentManager().getFragment(savedInstanceState, TAG_HOME_FRAGMENT);
		}
		
		// With no saved home fragment, a new HomeFragment becomes both home and current; it is not
		// added to the manager here.
		if (mHomeFragment == null) {
			mHomeFragment = new HomeFragment();
			mCurrentFragment = mHomeFragment;
			Log.d(TAG, "ViewTransitions HomeBaseFragmentActivity create fragment " + mCurrentFragment);
		}

		// customize the SlidingMenu
		SlidingMenu sm = getSlidingMenu();
		sm.setShadowWidthRes(R.dimen.shadow_width);
		sm.setShadowDrawable(R.drawable.shadow);
		sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		sm.setFadeDegree(0.35f);
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		
		// Each time the menu opens, one view event is logged for this activity through the
		// analytics provider, if one is set, using the IAnalyticsView values below.
		this.getSlidingMenu().setOnOpenListener(new SlidingMenu.OnOpenListener(){
			@Override
			public void onOpen() {
	            if (MainApp.getUniqueInstance().getAnalyticsProvider() != null) {
	                MainApp.getUniqueInstance().getAnalyticsProvider().logViewEvent(HomeBaseFragmentActivity.this);
	            }
			}
		});
		
		final LayoutInflater inflator = (LayoutInflater) HomeBaseFragmentActivity.this
			    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent and then installed as the action bar's custom view.
		actionBar = inflator.inflate(R.layout.frame_action_bar, null);
		
		
		getSupportActionBar().setCustomView(actionBar);
		
		mProgressBar = (ProgressBar)actionBar.findViewById(R.id.progress);
		
		// Must follow the inflation above, because it works on actionBar.
		resetHomeNavigationBar();
		
	}
	
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		
        int itemId = item.getItemId();
        // The home/up item triggers pop, which updates mCurrentFragment; every other item falls
        // through to the superclass.
        switch (itemId) {
        case android.R.id.home:
            pop();
            return true;
        }
		return super.onMenuItemSelected(featureId, item);
	}

    public MenuListFragment getMenuFragment()
    {
        return mFrag;
    }

    // this method will update the navigation bar to original home navigation bar
	public void resetHomeNavigationBar() {
        currentFragmentTag = "Home";
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);

		getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        
        getSupportActionBar().setIcon(R.drawable.btn_menu);
        getSupportActionBar().setDisplayShowHomeEnabled(false);

        updateTheme(actionBar);
        
		Button menuButton = (Button)actionBar.findViewById(R.id.left_navigation_item);
		if (menuButton != null) {
			menuButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// toggle opens the sliding menu when it is closed and closes it when it is
					// open.
					HomeBaseFragmentActivity.this.toggle();
				}
				
			});
			menuButton.setVisibility(View.VISIBLE);
		}
		
		RelativeLayout leftNav = (RelativeLayout)actionBar.findViewById(R.id.navLeftContainer);
        if (leftNav != null) {
        	leftNav.setVisibility(View.VISIBLE);
        }

		TextView title = (TextView)actionBar.findViewById(R.id.navigation_title);
		title.setText("");
		
		View v = actionBar.findViewById(R.id.navUserContainer);
		if (v != null) {
			v.setVisibility(View.GONE);
		}

        // The shared cache flag is cleared by HomePresenter when the battery saver stops a
        // recording, so the next reset hides the run button.
        if (PelmeNoCache.sharedCache().isRunTrackerRunning())
        {
            onStartRunTracker();
        }
        else
        {
            onStopRunTracker();
        }
	}

    public void onStartRunTracker()
    {
        Log.d(TAG, "RunTracker, work on " + actionBar);
        // Shows the right container and wires its button. A tap opens the run tracker through the
        // five-argument onClicked, with a null tile and byTapRunTracker true, unless that screen
        // is current or no matching live bar setting exists.
        View v = actionBar.findViewById(R.id.navRightContainer);
        if (v != null) {
            v.setVisibility(View.VISIBLE);
        }
        Button runBtn = (Button)actionBar.findViewById(R.id.right_navigation_item);
        if(runBtn != null)
        {
            runBtn.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (!RUN_TRACKER_CLAZZ.equals(currentFragmentTag))
                    {
                        ApplicationSettings appSettings = PelmeNoCache.sharedCache().getAppSettings();
                        LiveBarSetting runTrackerSetting = appSettings.getLiveBarSettings().findSettingByClassName(RUN_TRACKER_CLAZZ);
                        if (runTrackerSetting != null)
                        {
                            onClicked(RUN_TRACKER_CLAZZ, runTrackerSetting.getDisplayName(), runTrackerSetting, null, true);
                        }
                    }
                }
            });
        }
    }

    public void onStopRunTracker()
    {
        Log.d(TAG, "RunTracker, work on " + actionBar);
        // INVISIBLE rather than GONE, so the container keeps its space in the bar layout.
        View v = actionBar.findViewById(R.id.navRightContainer);
        if (v != null) {
            v.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

	protected void updateTheme(View v) {
		// Applies the default bar background first. It is replaced only when a theme exists, is
		// not named "default", and supplies a non-null navigation bitmap.
		BitmapDrawable bg = (BitmapDrawable)getResources().getDrawable(R.drawable.navigation_bar);
		getSupportActionBar().setBackgroundDrawable(bg);
		if (ThemeManager.defaultManager().isCurrentThemeExists()) {
			if (!ThemeManager.defaultManager().getCurrentThemeName().equals(
					"default")) {
				Bitmap backgroundBitmap = ThemeManager.defaultManager()
						.getNavigationBackground();
				ThemeManager.defaultManager().getCustomerLogo();
				
				Log.d(TAG, "Theme, update navigation bar");
				if (backgroundBitmap != null) {
					Log.d(TAG, "Theme background");
					Drawable backgroundDrawable = new BitmapDrawable(getApplicationContext()
							.getResources(), backgroundBitmap);
					if (backgroundDrawable != null) {
						getSupportActionBar().setBackgroundDrawable(backgroundDrawable);
					}
				}
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home pops the back stack asynchronously without updating mCurrentFragment, unlike pop;
		// every item, home or not, is reported as handled.
		Log.d(TAG,"options item selected "+item.getItemId());
		if (item.getItemId() == android.R.id.home) {
			// app icon in action bar clicked; pop the back stack
			getSupportFragmentManager().popBackStack();
		}
		
		return true;
	}
	
	
	
 
    /**
     * When the user hits the back key and the menu is opened it will close the
     * menu. Otherwise the event gets the default handling.
     */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& this.getSlidingMenu().isMenuShowing()) {
			
				// Skipping super means this back press only closes the menu and does not reach the
				// activity's normal back handling.
				showContent();
				return false;
			
		}
		return super.dispatchKeyEvent(event);
	}
	
	/**
	 * Lets subclasses record which screen they opened, so the run button can tell when the run
	 * tracker is already showing.
	 */
	public void setCurrentFragmentTag(String tag)
	{
		currentFragmentTag = tag;
	}
	
	// this method can be called by the activity child implementation class 
	public void setInitialFragment(Fragment newFragment) {
		// Replaces the content frame without animation or a back stack entry, and leaves
		// mCurrentFragment as it was.
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.content_frame, newFragment);
		ft.commit();
	}

	// this method can be called by the activity child implementation class 
	public void navigateTo(Fragment newFragment) {
		// The shorter overloads fill in the defaults: no back stack entry, no clearing, and a
		// normal commit.
		navigateTo(newFragment, null);
	}

	public void navigateTo(Fragment newFragment, String backStak) {
		navigateTo(newFragment, backStak, false);
	}

	public void navigateTo(Fragment newFragment, String backStak, boolean popupBackstack) {
		navigateTo(newFragment, backStak, popupBackstack, false);
	}

	/**
	 * 
	 * @param newFragment the target of fragment 
	 * @param backStak the tag of entry 
	 * @param popupBackstack true will clear all fragment in backstack 
	 * @param AllowingStateLoss true commits the transaction allowing state loss
	 */
	public void navigateTo(Fragment newFragment, String backStak, boolean popupBackstack, boolean AllowingStateLoss) {
		// A fragment that is already added is skipped, leaving the back stack and mCurrentFragment
		// unchanged.
		if (newFragment.isAdded()) {
			Log.d(TAG, "ViewTransitions can't navigateTo "+newFragment);
		} else {
			Log.d("HomeBaseFragmentActivity", "ViewTransitions go to fragment = " + newFragment);
			FragmentManager fm = getSupportFragmentManager();
			// A null name with POP_BACK_STACK_INCLUSIVE queues a pop of every entry; animations
			// are then left off, so the reset is not animated.
			if (popupBackstack) {
				fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
			}
			FragmentTransaction ft = fm.beginTransaction();
			if (!popupBackstack) {
				ft.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
			}
	
			ft.replace(R.id.content_frame, newFragment);
	
			// With a null name the transaction is not on the back stack, so back cannot return to
			// the replaced fragment.
			if (backStak != null) {
				ft.addToBackStack(backStak);
			}
			// commitAllowingStateLoss lets the transaction go through even after
			// onSaveInstanceState, where commit throws.
			if (AllowingStateLoss) {
				ft.commitAllowingStateLoss();
			} else {
				ft.commit();
			}
			Log.d(TAG, "ViewTransitions navigateTo "+newFragment);
			// Recorded right away, although commit only schedules the transaction.
			mCurrentFragment = newFragment;
		}
	}

	private void pop() {
		FragmentManager fm = getSupportFragmentManager();
		// The immediate pop makes findFragmentById below see the fragment that is now on top.
		fm.popBackStackImmediate();
		
		// always use the lastest fragment for the current fragment.
		mCurrentFragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
		Log.d(TAG, "ViewTransitions pop and get currentFragment="+mCurrentFragment);
	}
	
	public void popupAllBackstak() {
		// Queues a pop of every back stack entry; mCurrentFragment is not updated here.
		getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
	}
	
	public Fragment getCurrentFragment() {
			return getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	/**
	 * Subclass hook for opening a screen from a live bar setting; the five-argument form is called
	 * by the run button with byTapRunTracker true.
	 */
	protected abstract void onClicked(String className, String displayName, LiveBarSetting barSetting, final HomeTile tile);

	protected abstract void onClicked(String className, String displayName, LiveBarSetting barSetting, final HomeTile tile, boolean byTapRunTracker);

    /**
     * Shows the spinner while indeterminate and removes it from the layout otherwise; before
     * onCreate it does nothing.
     */
    public void setProgressIndeterminate(boolean indeterminate)
    {
        if(mProgressBar != null)
        {
            mProgressBar.setIndeterminate(indeterminate);
            if(indeterminate)
                mProgressBar.setVisibility(View.VISIBLE);
            else
            	mProgressBar.setVisibility(View.GONE);
        }
    }
	
	/**
	 * Subclass hooks for side menu taps, called with the tapped entry's class name and setting.
	 */
	public abstract void onMenuAdditionalClicked(String className);
	public abstract void onMenuClicked(String className, String displayName, LiveBarSetting barSetting);
	
    // IAnalyticsView
    @Override
    public Map<String, String> getAnalyticsAdditionalParameters()
    {   
        // A new map on each call, always holding only the title NavigationMenu.
        Map<String, String> params = new HashMap<String, String>();
        
        params.put("title", "NavigationMenu");
        
        return params;
    }
    
    @Override
    public String getAnalyticsViewTitle()
    {
        return "HomeMenuNavigation";
    }
    
    @Override
    public String getAnalyticsViewControllerName()
    {
        // The runtime subclass name, not this base class.
        return this.getClass().getName();
    }
    
    @Override
    public String getAnalyticsViewLiveBarId()
    {
        return null;
    }
    
    @Override
    public boolean isAnalyticsTabView()
    {
        return false;
    }
    
    @Override
    public String getAnalyticsTabTitle()
    {
        return null;
    }
}
