/*
 * Builds the navigation menu once from the cached application settings and hands the view an
 * adapter over it. The work is posted to a Handler, and entries are added in a fixed order: Home,
 * an optional Sign in, each visible live bar, Settings, then Help. getMenuArray returns the same
 * array afterwards.
 */
package com.pelvivio.rtp.livepasslibrary.presenter;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import com.pelvivio.rtp.livepasslibrary.R;
import com.pelvivio.rtp.livepasslibrary.activity.adapter.MenuDataSourceAdapter;
import com.pelvivio.rtp.livepasslibrary.iview.IMenuView;
import com.pelvivio.rtp.livepasslibrary.model.Menu;
import com.pelvivio.rtp.livepasslibrary.model.MenuItem;
import com.pelvivio.rtp.livepasslibrary.settings.ApplicationSettings;
import com.pelvivio.rtp.livepasslibrary.settings.PelmeNoCache;
import com.pelvivio.rtp.livepasslibrary.util.ResourceUtils;
import com.dalnetix.pelmeno.android.settings.LiveBarSetting;
import com.dalnetix.pelmeno.android.settings.LiveBarSettings;
import com.dalnetix.pelmeno.user.User;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MenuPresenter {
	
	private static final String TAG = "MenuPresenter";
	
	private IMenuView view;

	private Menu[] menuArray;

	/**
	 * Set only after a successful build, so later calls do nothing; an early return on missing
	 * settings leaves it false, so a later call tries again.
	 */
	private boolean isMenuLoaded = false; 
	
	/**
	 * Created in the constructor, so it posts to the looper of the thread that built the
	 * presenter, and that thread must have a looper.
	 */
	private Handler mTaskHandler = null;
	
	public MenuPresenter(IMenuView view) {
		this.view = view;

		mTaskHandler = new Handler();
	}

	public void onDestroy() {
		
	}
	
	public void setupMenuDataSource() {
		Log.d(TAG, "startLoading setupMenuDataSource");
		mTaskHandler.post(new Runnable() {			
			@Override
			public void run() {
				if (!isMenuLoaded) {
					Log.d(TAG, "Load menu item from applicationSettings");
					Log.d(TAG, "View = " + view);
					Activity act = view.getMenuActivity();
					
					Log.d(TAG, "View.getMenuActivity() = " + act);
					
					ApplicationSettings appSettings = PelmeNoCache.sharedCache().getAppSettings();
					if (appSettings == null)
						return;
					
					LiveBarSettings barSettingsArray = appSettings.getLiveBarSettings();
					List<Menu> navBarArray = new ArrayList<Menu>();
					
					navBarArray.add(new MenuItem(R.drawable.icon_home, "Home"));
					
					User user = PelmeNoCache.sharedCache().getCurrentUser();
					
					// Sign in appears only for a missing or guest user, and only when
					// authentication is enabled in the settings.
					if ((user == null || user.isGuest()) && PelmeNoCache.sharedCache().getAppSettings().isEnableAuthentication()) {
						navBarArray.add(new MenuItem(R.drawable.icon_signin, "Sign in"));
					}
					
					for (LiveBarSetting barSettings : barSettingsArray.getSettings()) {
						
						if (barSettings.isOn() == false)
							continue;
						
						// Stays -1 when there is no menu activity to resolve a drawable against.
						int resId = -1;
						
						String className = barSettings.getClassName();
						
						// Same role filter as the home tiles: guests see guest-enabled bars, and
						// authenticated users see user-enabled bars.
						if ((user == null || user.isGuest()) && !barSettings.isGuest()) {
							continue;
						}
						if (user != null && user.isAuthenticatedUser() && !barSettings.isUser()) {
							continue;
						}
						
						String barIconName = PelmeNoCache.sharedCache().getMenuIconMap().get(className);
						// The drawable name comes from the icon name mapped to the bar's class;
						// e.g. a mapped name news gives icon_news.
						String iconName = "icon_" + barIconName;
						
						if (view.getMenuActivity() != null)
							resId = ResourceUtils.getResId(iconName, act.getApplicationContext(), R.drawable.class);
					
						String barIconUrl = null;
						if (barSettings.getMenuIconUrl() == null) {
							Log.d(TAG, "Menu menu icon for livebar: " + iconName);
							// if livebar doesn't config a menu icon, use default icon
						} else {
							barIconUrl = barSettings.getMenuIconUrl();
							Log.d(TAG, "Menu check menu icon url " + barIconUrl + ", liveBarId: " + barSettings.getLiveBarID());
							// check if it's default icon 
							if (barIconUrl.toLowerCase(Locale.ENGLISH).equals(iconName) ||
								(barIconName != null && barIconUrl.toLowerCase(Locale.ENGLISH).startsWith(barIconName))) {
								// A configured URL that names the default icon is cleared so that
								// the bundled drawable is used. The URL is lowercased first, so
								// with icon name news both icon_news and News_large.png count as
								// the default.
								barIconUrl = null;
							}
						}
						
						MenuItem menu = new MenuItem(resId, barSettings.getDisplayName());
						menu.setMenuIconUrl(barIconUrl);
						menu.setBarSettings(barSettings);
						
						navBarArray.add(menu);
					}
					
					navBarArray.add(new MenuItem(R.drawable.icon_settings, "Settings"));
					navBarArray.add(new MenuItem(R.drawable.icon_help, "Help"));
					
					// The array is kept for getMenuArray and wrapped in an adapter for the view.
					menuArray = navBarArray.toArray(new Menu[navBarArray.size()]);
					MenuDataSourceAdapter adapter = new MenuDataSourceAdapter(act, menuArray);

					view.updatesMenu(adapter);
					
					isMenuLoaded = true;
				}
			}
		});
		
	}
	
	public Menu[] getMenuArray() {
		return menuArray;
	}
}
