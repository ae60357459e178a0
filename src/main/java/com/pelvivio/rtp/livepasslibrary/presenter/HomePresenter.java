/*
 * Builds the home screen. It applies the theme bitmaps, then reads the cached application
 * settings, pairs each home tile with its live bar, filters tiles by on/off state and user role,
 * and hands the view an ordered array. The tile work is posted to the view's activity UI thread,
 * and the view receives either noHomeTileConfigured or updateHomeTiles.
 */
package com.pelvivio.rtp.livepasslibrary.presenter;

import android.graphics.Bitmap;
import android.util.Log;

import com.pelvivio.rtp.livepasslibrary.iview.IHomeView;
import com.pelvivio.rtp.livepasslibrary.settings.ApplicationSettings;
import com.pelvivio.rtp.livepasslibrary.settings.PelmeNoCache;
import com.pelvivio.rtp.livepasslibrary.settings.app.HomeTile;
import com.pelvivio.rtp.livepasslibrary.theme.ThemeManager;
import com.dalnetix.pelmeno.android.settings.LiveBarSetting;
import com.dalnetix.pelmeno.android.settings.LiveBarSettings;
import com.dalnetix.pelmeno.user.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomePresenter {
	
	private static final String TAG = "HomePresenter";

	private IHomeView view;
	
	public HomePresenter(IHomeView view) {
		this.view = view;
	}
	
	public void onDestroy() {
		
	}
	
	public void updateTheme() {
		Bitmap bg = ThemeManager.defaultManager().getHomeViewBackground();
		Bitmap bar = ThemeManager.defaultManager().getNavigationBackground();
		this.view.updateBackgroundImage(bg, bar);
	}
	
	public void loadDataSource() {
		// The theme is applied first, even when settings are missing and the method returns early.
		updateTheme();
		final ApplicationSettings appSettings = PelmeNoCache.sharedCache().getAppSettings();

		if (appSettings == null)
			return;
		
		final HomeTile[] homeTileArray = appSettings.getHomeTiles();
		if (homeTileArray == null || homeTileArray.length == 0) {
			this.view.getActivity().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					view.noHomeTileConfigured();
				}
			});
			return;
		}
		
		this.view.getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				LiveBarSettings livebarsArray = appSettings.getLiveBarSettings();
				// Bars are keyed by id; when an id repeats, the last bar wins.
				Map<String, LiveBarSetting> livebarMap = new HashMap<String, LiveBarSetting>();
				for (LiveBarSetting bar : livebarsArray.getSettings()) {
					livebarMap.put(bar.getLiveBarID(), bar);
					Log.d(TAG, "WB HomeTile, put bar id=" + bar.getLiveBarID() );
				}
				
				Map<Integer, HomeTile> tileMap = new HashMap<Integer, HomeTile>();
				int maxOrder = 0;
				for (int i = 0; i < homeTileArray.length; i++) {
					HomeTile tile = homeTileArray[i];
					if (tile.getDisplayOrder() > maxOrder) 
						maxOrder = tile.getDisplayOrder();
					// Only the first tile seen for a display order is kept; later tiles with the
					// same order are dropped.
					if (tileMap.containsKey(tile.getDisplayOrder()) == false) {
						tileMap.put(tile.getDisplayOrder(), tile);
					}
					Log.d(TAG, "HomeTile TileOrdering " + tile.getFactoryClassName() + " at position " + tile.getDisplayOrder());
				}
				
				List<HomeTile> sortingTiles = new ArrayList<HomeTile>();
				
				User user = PelmeNoCache.sharedCache().getCurrentUser();
				
				// Walking orders 0 to maxOrder yields tiles in display order and skips gaps; e.g.
				// orders 2, 0 and 5 produce tiles at 0, 2 and 5, while a tile with a negative
				// order is never reached.
				for (int i = 0; i <= maxOrder; i++) {
					HomeTile tile = tileMap.get(i);
					Log.d(TAG, "PrepareTileOrdering " + tile + " : " + i);
					if (tile == null) {
						continue;
					} 
					
					LiveBarSetting bar = livebarMap.get(tile.getLiveBarId());
					Log.d(TAG, "WB HomeTile livebarId=" + tile.getLiveBarId() + " tile.isOn?" + tile.isOn() + ", bar=" + bar);
					// A tile is shown only if both it and its matching bar exist and are on.
					if (!tile.isOn() || bar == null || bar.isOn() == false) {
						continue;
					}
					
					// Guests and signed-out users see only guest-enabled bars, and authenticated
					// users see only user-enabled bars.
					if ((user == null || user.isGuest()) && !bar.isGuest()) {
						continue;
					}
					if (user != null && user.isAuthenticatedUser() && !bar.isUser()) {
						continue;
					}
					
					bar.getClassName();
					// Attaches the matched bar to the tile that is passed to the view.
					tile.setBarSettings(bar);
					
					sortingTiles.add(tile);
					Log.d(TAG, "ShowTileOrdering " + tile.getLiveBarId() + " at position " + tile.getDisplayOrder());
				}

				HomeTile[] sortingTileArray = sortingTiles.toArray(new HomeTile[sortingTiles.size()]);
				
				view.updateHomeTiles(sortingTileArray);
			}
		});
	}
}
