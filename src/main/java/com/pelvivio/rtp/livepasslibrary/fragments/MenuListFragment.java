/*
 * Shows the app's menu as a list and routes taps on it to the home activity. Each call to
 * updateMenuViews builds a new MenuPresenter bound to this fragment through IMenuView. updatesMenu
 * takes the adapter it is given, styles the list from the cached color theme, and attaches a click
 * handler. That handler reads the current presenter's menu array and forwards the tapped item to
 * the controller. The fragment listens to PelmeNoCache only between onStart and onStop.
 */
package com.pelvivio.rtp.livepasslibrary.fragments;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.pelvivio.rtp.livepasslibrary.R;
import com.pelvivio.rtp.livepasslibrary.activity.adapter.MenuDataSourceAdapter;
import com.pelvivio.rtp.livepasslibrary.iview.IMenuView;
import com.pelvivio.rtp.livepasslibrary.model.Menu;
import com.pelvivio.rtp.livepasslibrary.model.MenuItem;
import com.pelvivio.rtp.livepasslibrary.model.MenuType;
import com.pelvivio.rtp.livepasslibrary.presenter.MenuPresenter;
import com.pelvivio.rtp.livepasslibrary.settings.ApplicationSettings;
import com.pelvivio.rtp.livepasslibrary.settings.PelmeNoCache;
import com.dalnetix.pelmeno.android.settings.ColorTheme;
import com.dalnetix.pelmeno.user.User;

import java.util.Observable;
import java.util.Observer;

/**
 * Shows the menu built by MenuPresenter. Observes PelmeNoCache so the menu is rebuilt when
 * ApplicationSettings change.
 */
public class MenuListFragment extends ListFragment implements IMenuView, Observer {
	
	private static final String TAG = MenuListFragment.class.getSimpleName();

	/**
	 * Filled lazily by getController from HomeFragmentActivity.getCurrentInstance() unless
	 * setController has already supplied one.
	 */
	private HomeBaseFragmentActivity controller;
	
	/**
	 * Replaced on every updateMenuViews call, so the click listener always reads the menu array of
	 * the most recently built presenter.
	 */
	private MenuPresenter presenter = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.list, container, false);
	}

	@Override
	public void onStart() {
		super.onStart();
		// The menu is built once here, before the observer is registered, so it shows even if no
		// settings notification ever arrives.
		updateMenuViews();
		PelmeNoCache.sharedCache().addObserver(this);
	}

	@Override
	public void onStop() {
		// Removing the observer before the fragment stops keeps settings notifications from
		// rebuilding the menu of a stopped fragment.
		PelmeNoCache.sharedCache().deleteObserver(this);
		super.onStop();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Only logs the sign-in state; no view is changed here.
		User currentUser = PelmeNoCache.sharedCache().getCurrentUser();
		if ( currentUser != null && currentUser.isAuthenticatedUser() == true) {
			Log.d(TAG, "UserSignIn Hide sign in");
		} else {
			Log.d(TAG, "UserSignIn Show sign in");
		}
	}

	public void updateMenuViews() {
		Log.d(TAG, "AppSettings merge and update menu view");
		// A new presenter each time; the previous one and its menu array are dropped.
		presenter = new MenuPresenter(this);
		presenter.setupMenuDataSource();
	}
	
	//////////////////////////////////////////////////
	//// IMenuView
	//////////////////////////////////////////////////

	/*
	 * (non-Javadoc)
	 * @see com.pelvivio.rtp.livepasslibrary.iview.IMenuView#getMenuActivity()
	 */
	@Override
	public Activity getMenuActivity() {
		return getActivity();
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.pelvivio.rtp.livepasslibrary.iview.IMenuView#updatesMenu(com.pelvivio.rtp.livepasslibrary.activity.adapter.MenuDataSourceAdapter)
	 */
	@Override
	public void updatesMenu(MenuDataSourceAdapter menuDataSourceAdapter) {
		setListAdapter(menuDataSourceAdapter);
		ColorTheme colorTheme = null;
		// Both the app settings and their color theme must be present before the
		// "NavigationViewController" theme is looked up; otherwise colorTheme stays null and the
		// default divider is kept.
		if (PelmeNoCache.sharedCache().getAppSettings() != null && PelmeNoCache.sharedCache().getAppSettings().getColorTheme() != null) {
			colorTheme = PelmeNoCache.sharedCache().getAppSettings().getColorTheme().getUniqueThemeByClassName("NavigationViewController");
		}
		if (colorTheme != null && colorTheme.getTableSeparatorColor() != null) {
			// The separator color is stored without a leading '#', so "FF0000" becomes "#FF0000";
			// Color.parseColor throws IllegalArgumentException for a string it cannot parse.
			getListView().setDivider(new ColorDrawable(Color.parseColor("#" +colorTheme.getTableSeparatorColor())));
			getListView().setDividerHeight(1);
		}
		getListView().setBackgroundColor(Color.BLACK);
		// Matching the cache color hint to the black background keeps list rows from flashing
		// another color while scrolling.
		getListView().setCacheColorHint(Color.BLACK);
		
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
	        @Override
	        public void onItemClick(AdapterView<?> parent, final View view,
	            int position, long id) {
	        	// Taps are ignored while no controller can be found.
	        	if (getController() != null) {
	        		Menu[] menuArray = presenter.getMenuArray();
	        		if (menuArray != null && menuArray.length > 0) {
	        			// The row id is used as the index into the presenter's array, so the
	        			// adapter's ids must equal array positions.
	        			Menu menu = menuArray[(int) id];
	        			// Only entries whose type equals MenuType.MenuItem's value are handled,
	        			// and the cast below relies on that check; other entries do nothing when
	        			// tapped.
	        			if (menu != null && menu.getMenuType() == MenuType.MenuItem.getValue()) {
	        				MenuItem menuItem = (MenuItem)menu;
	    					// Items with bar settings open the screen named by their class name;
	    					// items without them are passed by title to onMenuAdditionalClicked.
	    					if (menuItem.getBarSettings() != null) {
	    						String className = menuItem.getBarSettings().getClassName();
	    						getController().onMenuClicked(className,menuItem.getBarSettings().getDisplayName(),menuItem.getBarSettings());	
	    						Log.d(TAG, "MenuClick Click on menu, title = " + menuItem.getTitle() + ", className=" + className);
	    					} else {
	    						getController().onMenuAdditionalClicked(menuItem.getTitle());
	    					}
	        			}
	        		}
	        	}
	        }
	    });
		
	}
	
	//////////////////////////////////////////////////
	//// Controller
	//////////////////////////////////////////////////
	
	public HomeBaseFragmentActivity getController() {
		// Once a controller is cached it is kept, even if a different current instance appears
		// later.
		if (controller == null && HomeFragmentActivity.getCurrentInstance() != null) {
			controller = HomeFragmentActivity.getCurrentInstance();
		}
		return controller;
	}

	public void setController(HomeBaseFragmentActivity controller) {
		this.controller = controller;	
	}

	//////////////////////////////////////////////////
	//// Observer
	//////////////////////////////////////////////////
	
	@Override
	public void update(Observable observable, Object data) {
		// The instanceof test already rejects null; getView() != null skips rebuilding when the
		// fragment has no view yet or has lost it.
		if (data != null && data instanceof ApplicationSettings && getView() != null) {
			Log.d(TAG, "ApplicationSettings updated, start update view");
			updateMenuViews();
		}
	}

}
