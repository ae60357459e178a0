/*
 * Builds the home screen as a vertical stack of tiles inside a scroll view and keeps it in step
 * with the shared PelmeNoCache. In onStart it finds the tile container, rebuilds it through a new
 * HomePresenter that is given this fragment as its IHomeView, and registers as a cache observer
 * until onStop. updateHomeTiles turns a tile array into rows: double-width tiles get a row of
 * their own, and single-width tiles are paired two per row. A pull to refresh starts a settings
 * reload and sets the static isFirst flag, so the next tile build passes needUpdate = true to
 * TileLayoutFasade. When the cache later notifies with ApplicationSettings, update rebuilds the
 * views.
 */
package com.pelvivio.rtp.livepasslibrary.fragments.livebars;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.pelvivio.rtp.android.analytics.IAnalyticsView;
import com.pelvivio.rtp.livepasslibrary.R;
import com.pelvivio.rtp.livepasslibrary.application.MainApp;
import com.pelvivio.rtp.livepasslibrary.fragment.tiles.BaseTileLayout;
import com.pelvivio.rtp.livepasslibrary.fragment.tiles.LiftsTileLayout;
import com.pelvivio.rtp.livepasslibrary.fragment.tiles.RunsTileLayout;
import com.pelvivio.rtp.livepasslibrary.fragment.tiles.TileLayoutFasade;
import com.pelvivio.rtp.livepasslibrary.fragment.tiles.WeatherTileLayout;
import com.pelvivio.rtp.livepasslibrary.fragments.HomeFragmentActivity;
import com.pelvivio.rtp.livepasslibrary.fragments.PelmeNoBaseFragment;
import com.pelvivio.rtp.livepasslibrary.iview.IHomeView;
import com.pelvivio.rtp.livepasslibrary.presenter.HomePresenter;
import com.pelvivio.rtp.livepasslibrary.settings.ApplicationSettings;
import com.pelvivio.rtp.livepasslibrary.settings.PelmeNoCache;
import com.pelvivio.rtp.livepasslibrary.settings.app.HomeTile;
import com.pelvivio.rtp.livepasslibrary.settings.app.HomeTileLayout;
import com.pelvivio.rtp.livepasslibrary.theme.ThemeManager;
import com.dalnetix.pelmeno.android.settings.LiveBarSetting;
import com.dalnetix.pelmeno.user.User;

import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher;

/**
 * Class used as Fragment for Home Screen
 */
public class HomeFragment extends PelmeNoBaseFragment implements
		IHomeView, Observer, PullToRefreshAttacher.OnRefreshListener, IAnalyticsView {

	private static final String TAG = HomeFragment.class.getSimpleName();
	/**
	 * Pixel margins. spaceMargin pads each tile row on the left and right. centerMargin sits above
	 * and below each row, and is also the inner margin on each side of a paired row, which gives a
	 * 6 + 6 = 12 px gap between two neighbouring tiles.
	 */
	private static final int spaceMargin = 12;
	private static final int centerMargin = 6;
	protected LinearLayout homeView;
	protected ScrollView homeScrollView;

	protected float tileHeightWidthRate = 0.931F;
	/**
	 * Multiplies MainApp.TILE_SINGLE_WIDTH to get the height of a single-width row, truncated to
	 * int; at 1F the row is exactly TILE_SINGLE_WIDTH tall.
	 */
	protected float tileHalfHeightWidthRate = 1F;
	protected HomePresenter presenter;
	private ImageView navLogo;
	/**
	 * Static, so every HomeFragment instance reads and clears the same flag. It starts true, is
	 * set true by onRefreshStarted and is cleared by the first updateHomeTiles after that.
	 */
	public static boolean isFirst = true;
	private LocationManager mLocationManager;
	private com.pelvivio.mobile.lib.pulltorefresh.PullToRefreshAttacher mPullToRefreshAttacher;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.home_fragment, container, false);
		ImageView backgroundLayout = (ImageView) view
				.findViewById(R.id.homeViewBackground);
		backgroundLayout.setBackgroundResource(R.drawable.homeview_background);

		ScrollView scrollView = (ScrollView) view
				.findViewById(R.id.homeScrollView);
		buildPushToRefreshView(scrollView);

		this.mIsRunTrackerReachable = true;
		// The logo lives in the activity's action bar custom view, not in this fragment's layout,
		// which is why onResume shows it and onPause hides it.
		navLogo = (ImageView) getParentActivity().getSupportActionBar()
				.getCustomView().findViewById(R.id.navigation_logo);

		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.d(TAG, "ViewTransitions HomeFragment startup");
		// The views are looked up on every start so that the fields point at the current view;
		// updateViews needs homeView to be set before it runs.
		homeView = (LinearLayout) this.getView().findViewById(
				R.id.homeTileContainer);
		homeScrollView = (ScrollView) this.getView().findViewById(
				R.id.homeScrollView);

		updateViews();

		// Added only after the first rebuild and removed again in onStop, so cache notifications
		// reach this fragment only while it is started.
		PelmeNoCache.sharedCache().addObserver(this);
	}

	public void updateViews() {
		Log.d(TAG, "AppSettings merge and update home view");
		// The container must be emptied first because updateHomeTiles only appends rows. A new
		// presenter is created on every call, whether from onStart or from a settings update.
		homeView.removeAllViews();
		this.presenter = new HomePresenter(this);
		presenter.loadDataSource();
	}

	@Override
	public void onResume() {
		super.onResume();

		// The sign-in state is only logged here; nothing on screen changes with it.
		User currentUser = PelmeNoCache.sharedCache().getCurrentUser();
		if (currentUser != null && currentUser.isAuthenticatedUser()) {
			Log.d(TAG, "UserSignIn Hide sign in");
		} else {
			Log.d(TAG, "UserSignIn Show sign in");
		}

		this.getParentActivity().resetHomeNavigationBar();

		// The customer logo from ThemeManager takes priority; if there is none, the bundled
		// headerlogo is shown instead. Nothing happens if the action bar has no navigation_logo
		// view.
		if (navLogo != null) {
			Bitmap customerLogoBitmap = ThemeManager.defaultManager()
					.getCustomerLogo();
			if (customerLogoBitmap != null) {
				Drawable d = new BitmapDrawable(getActivity()
						.getApplicationContext().getResources(),
						customerLogoBitmap);
				if (d != null) {
					navLogo.setImageDrawable(d);
					navLogo.setVisibility(View.VISIBLE);
                }
			} else {
                navLogo.setImageDrawable(this.getResources().getDrawable(
                        R.drawable.headerlogo));
				navLogo.setVisibility(View.VISIBLE);
            }
		}

        // The view event is logged only when an analytics provider is configured; the
        // IAnalyticsView methods at the end of this class supply its title and parameters.
        if(MainApp.getUniqueInstance().getAnalyticsProvider() != null) {
            MainApp.getUniqueInstance().getAnalyticsProvider().logViewEvent(this);
        }
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		Log.d(TAG, "onPause");
		
		// Clears the shared action bar logo so that it does not stay visible over other screens;
		// onResume restores it.
		if (navLogo != null) {
			navLogo.setImageDrawable(null);
			navLogo.setVisibility(View.GONE);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		PelmeNoCache.sharedCache().deleteObserver(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "ViewTransitions HomeFragment onDestroy");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
		Log.d(TAG, "onDestroyView");
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		
		Log.d(TAG, "onDetach");
	}

	/**
	 * Does nothing, so the container stays as updateViews emptied it.
	 */
	@Override
	public void noHomeTileConfigured() {
	}

	@Override
	public LinearLayout getTileViewsContainer() {
		// Null until onStart has run for the first time.
		return this.homeView;
	}

	@Override
	public void updateBackgroundImage(Bitmap backgroundBg, Bitmap navigationBg) {
		Log.d(TAG, "Theme, update background image");
		// Either bitmap may be null, and each null one is skipped. The navigation background is
		// also skipped when this fragment's view has no navigation_background view.
		if (backgroundBg != null) {
			ImageView homeViewBackgroundView = (ImageView) this.getView()
					.findViewById(R.id.homeViewBackground);
			Drawable d = new BitmapDrawable(getActivity()
					.getApplicationContext().getResources(), backgroundBg);
			homeViewBackgroundView.setBackgroundDrawable(d);
		}

		if (navigationBg != null) {
			ImageView navigationBar = (ImageView) this.getView().findViewById(
					R.id.navigation_background);
			if (navigationBar != null) {
				Drawable d = new BitmapDrawable(getActivity()
						.getApplicationContext().getResources(), navigationBg);

				if (d != null) {
					navigationBar.setBackgroundDrawable(d);
				}
			}
		}
	}

	@Override
	public void updateHomeTiles(HomeTile[] homeTiles) {
		// homeTiles must not be null, since its length is read here.
		Log.d(TAG , "[updateHomeTiles] in HomeFragment number: " + homeTiles.length);
		FrameLayout.LayoutParams frameLayoutParam = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		frameLayoutParam.setMargins(0, 0, 0, 0);
		homeView.setLayoutParams(frameLayoutParam);

		// A spacer of centerMargin height at the top; with the first row's own top margin of
		// centerMargin, this leaves 12 px above the first tile. The matching spacer at the bottom
		// is added after the loop.
		LinearLayout.LayoutParams layoutMargin = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, centerMargin);
		LinearLayout marginLayout = new LinearLayout(getActivity());
		marginLayout.setLayoutParams(layoutMargin);
		homeView.addView(marginLayout, layoutMargin);

		for (int i = 0; i < homeTiles.length; i++) {
			HomeTile tile = homeTiles[i];
			Log.d(TAG, "ShowTileInHome " + tile.getTileTitle() + " at "
					+ tile.getDisplayOrder() + ":" + (i + 1));
		}

		// Only the first build after a refresh asks the tiles to update
		boolean needUpdate = true;
		// After a refresh only the first build passes true. Any later build passes false until
		// onRefreshStarted sets the flag again.
		if (isFirst) {
			isFirst = false;
		} else {
			needUpdate = false;
		}

		// Example with widths [S, S, D, S, D, S]: i=0 pairs the two S tiles into one row and skips
		// index 1. i=2 puts D on a full row. i=3 finds that the next tile is D, so it puts S alone
		// in a half row and D on a full row, then skips index 4. i=5 is the last tile and goes
		// alone in a half row.
		for (int i = 0; i < homeTiles.length; i++) {
			final HomeTile tile = homeTiles[i];
			// Each tile is scanned before its width is read, including the look-ahead tile.
			tile.scanSize();

			if (tile.getTileWidth() == HomeTileLayout.TileWidth.TileWidthDoubleSize) {
				Log.d(TAG, "HomeTile layout " + tile.getTileTitle());
				addDoubleSizeLayout(tile, needUpdate);
			} else if (i + 1 < homeTiles.length) {
				final HomeTile nextTile = homeTiles[i + 1];
				nextTile.scanSize();
				// Any width other than single-size sends the next tile to a full-width row of its
				// own.
				boolean isSingleSize = nextTile.getTileWidth() == HomeTileLayout.TileWidth.TileWidthSingleSize;

				if (isSingleSize) {
					addSingleSizeLayout(tile, nextTile, needUpdate);

					Log.d(TAG, "HomeTile layout " + tile.getTileTitle());
					Log.d(TAG, "HomeTile layout " + nextTile.getTileTitle());
				} else {
					addSingleSizeLayout(tile, needUpdate);
					Log.d(TAG, "HomeTile layout " + tile.getTileTitle());
					addDoubleSizeLayout(nextTile, needUpdate);
					Log.d(TAG, "HomeTile layout " + nextTile.getTileTitle());
				}
				// Skips the next tile because this pass has already placed it.
				i++;
			} else {
				addSingleSizeLayout(tile, needUpdate);
				Log.d(TAG, "HomeTile layout " + tile.getTileTitle());
			}
		}

		LinearLayout.LayoutParams layoutMargin2 = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, centerMargin);
		LinearLayout marginLayout2 = new LinearLayout(getActivity());
		marginLayout2.setLayoutParams(layoutMargin2);
		homeView.addView(marginLayout2, layoutMargin2);
	}

	/**
	 * Adds one full-width row, TILE_SINGLE_WIDTH tall, directly to homeView, with spaceMargin at
	 * the sides and centerMargin above and below. A tap on the row is forwarded to tileClicked.
	 */
	private void addDoubleSizeLayout(final HomeTile tile, boolean needUpdate) {
		BaseTileLayout tileLayout = TileLayoutFasade
				.getUniqueInstance().tileLayout(tile, getActivity(),
						needUpdate);
		// Lets the tile layout refer back to this fragment; it is set before the weather observer
		// is registered.
		tileLayout.setParentFragment(this);
		updateWeatherObserver(tileLayout);

		LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, MainApp.TILE_SINGLE_WIDTH);
		layoutParam.setMargins(spaceMargin, centerMargin, spaceMargin,
				centerMargin);
		
		RelativeLayout layout = tileLayout.getLayout();
		homeView.addView(layout, layoutParam);
		layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				tileClicked(tile);
			}
		});

		Log.d(TAG, "[updateHomeTiles] add tile in double size "
						+ tile.getLiveBarId());
	}

	/*
	 * Add single size tile live bar for home tile
	 */
	private void addSingleSizeLayout(final HomeTile tile, boolean needUpdate) {
		LinearLayout horizontalLayout = new LinearLayout(getActivity());
		horizontalLayout.setOrientation(LinearLayout.HORIZONTAL);
		BaseTileLayout singleSizeLiveBar = TileLayoutFasade
				.getUniqueInstance().tileLayout(tile, getActivity(),
						needUpdate);

		singleSizeLiveBar.setParentFragment(this);
		updateWeatherObserver(singleSizeLiveBar);

		LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(
				0, (int) (MainApp.TILE_SINGLE_WIDTH * tileHalfHeightWidthRate),
				1.0f);
		layoutParam.setMargins(0, 0, centerMargin, 0);
		
		RelativeLayout layout = singleSizeLiveBar.getLayout();
		horizontalLayout.addView(layout, layoutParam);
		layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				tileClicked(tile);
			}
		});

		Log.d(TAG, "[updateHomeTiles] add tile in single size "
						+ tile.getLiveBarId());

		// An empty spacer with the same weight as the tile; the right-hand slot stays blank.
		horizontalLayout
				.addView(
						new LinearLayout(getActivity()),
						new LinearLayout.LayoutParams(
								0,
								(int) (MainApp.TILE_SINGLE_WIDTH * tileHalfHeightWidthRate),
								1.0f));

		LinearLayout.LayoutParams horizontalLayoutParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				(int) (MainApp.TILE_SINGLE_WIDTH * tileHalfHeightWidthRate));
		horizontalLayoutParams.setMargins(spaceMargin, centerMargin,
				spaceMargin, centerMargin);
		homeView.addView(horizontalLayout, horizontalLayoutParams);
	}

	/**
	 * Both tiles get weight 1 and inner margins of centerMargin, so for a row of width W each tile
	 * is (W - 12) / 2 px wide.
	 */
	private void addSingleSizeLayout(final HomeTile leftTile,
			final HomeTile rightTile, boolean needUpdate) {
		LinearLayout horizontalLayout = new LinearLayout(getActivity());
		horizontalLayout.setOrientation(LinearLayout.HORIZONTAL);

		BaseTileLayout singleSizeLiveBar = TileLayoutFasade
				.getUniqueInstance().tileLayout(leftTile, getActivity(),
						needUpdate);
		singleSizeLiveBar.setParentFragment(this);
		updateWeatherObserver(singleSizeLiveBar);

		LinearLayout.LayoutParams leftLayoutParam = new LinearLayout.LayoutParams(
				0, (int) (MainApp.TILE_SINGLE_WIDTH * tileHalfHeightWidthRate),
				1.0f);
		leftLayoutParam.setMargins(0, 0, centerMargin, 0);
		
		RelativeLayout layout = singleSizeLiveBar.getLayout();
		horizontalLayout.addView(layout, leftLayoutParam);
		layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				tileClicked(leftTile);
			}
		});

		Log.d(TAG, "[updateHomeTiles] add tile in single size " + leftTile.getLiveBarId());

		// right tile
		singleSizeLiveBar = TileLayoutFasade.getUniqueInstance().tileLayout(
				rightTile, getActivity(), needUpdate);
		singleSizeLiveBar.setParentFragment(this);
		updateWeatherObserver(singleSizeLiveBar);

		LinearLayout.LayoutParams rightLayoutParam = new LinearLayout.LayoutParams(
				0, (int) (MainApp.TILE_SINGLE_WIDTH * tileHalfHeightWidthRate),
				1.0f);
		rightLayoutParam.setMargins(centerMargin, 0, 0, 0);
		
		layout = singleSizeLiveBar.getLayout();
		horizontalLayout.addView(layout, rightLayoutParam);
		layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				tileClicked(rightTile);
			}
		});

		Log.d(TAG, "[updateHomeTiles] add tile in single size " + rightTile.getLiveBarId());

		LinearLayout.LayoutParams horizontalLayoutParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				(int) (MainApp.TILE_SINGLE_WIDTH * tileHalfHeightWidthRate));
		horizontalLayoutParams.setMargins(spaceMargin, centerMargin,
				spaceMargin, centerMargin);
		homeView.addView(horizontalLayout, horizontalLayoutParams);
	}

	/**
	 * Only weather, lifts and runs tile layouts are registered, through applyObserver on the
	 * current HomeFragmentActivity. A null layout or any other type is skipped.
	 */
	private void updateWeatherObserver(BaseTileLayout tileLayout) {
		Log.d(TAG, "Observer updated: pre-add observer " + tileLayout);
		if (tileLayout != null
				&& (tileLayout instanceof WeatherTileLayout
						|| tileLayout instanceof LiftsTileLayout || tileLayout instanceof RunsTileLayout)) {
			HomeFragmentActivity.getCurrentInstance().applyObserver(tileLayout);
		}
	}

	/**
	 * Forwards the bar's class name and display name, together with the tile, to the parent
	 * activity. If there is no parent activity or the tile has no bar settings, the tap does
	 * nothing beyond logging.
	 */
	public void tileClicked(final HomeTile tile) {
		final LiveBarSetting liveBar = tile.getBarSettings();
		Log.d(TAG, "TileClick...Click on " + tile.getLiveBarId()
				+ ", className=" + (liveBar != null ? liveBar.getClassName() : null));

		if (this.getParentActivity() != null && tile.getBarSettings() != null) {
			String className = liveBar.getClassName();
			Log.d(TAG, "TileClick Click on tile, factory name = " + className);
			this.getParentActivity().onTileClicked(className,
					liveBar.getDisplayName(), tile);
		}
	}

	public HomeFragmentActivity getParentActivity() {
		// Uses HomeFragmentActivity's static current instance rather than getActivity().
		return HomeFragmentActivity.getCurrentInstance();
	}

	@Override
	public void update(Observable observable, Object data) {
		// Runs for every notification, whatever its data, so the refresh indicator stops even when
		// the data is null or of an unrelated type.
		onRefeshStoped();

		if (data != null) {
			// The views are rebuilt only while the fragment has a view. A CacheNotification with a
			// message shows a short toast built on the application context instead.
			if (data instanceof ApplicationSettings && this.getView() != null) {
				Log.d(TAG, "ApplicationSettings updated, start update view");
				updateViews();
			} else if (data instanceof PelmeNoCache.CacheNotification
					&& ((PelmeNoCache.CacheNotification) data).getMsg() != null) {
				Toast.makeText(MainApp.getUniqueInstance(),
						((PelmeNoCache.CacheNotification) data).getMsg(),
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	private LocationManager getLocationManager() {
		return this.mLocationManager == null ? (LocationManager) getActivity()
				.getSystemService(Context.LOCATION_SERVICE)
				: this.mLocationManager;
	}

	@Override
	public void onRefreshStarted(View view) {
		// Starts the reload and arms isFirst, so the rebuild that follows the cache's
		// ApplicationSettings notification asks the tiles to update.
		PelmeNoCache.sharedCache().startLoadAppSettingsFromUrl();
		isFirst = true;

	}

    @Override
    public Map<String, String> getAnalyticsAdditionalParameters() {
        // Analytics identify this screen as "Home", with no live bar id and no tab.
        Map<String, String> map = new HashMap<String, String>();
        map.put("title", "Home");
        return map;
    }

    @Override
    public String getAnalyticsViewTitle() {
        return "Home";
    }

    @Override
    public String getAnalyticsViewControllerName() {
        return this.getClass().getName();
    }

    @Override
    public String getAnalyticsViewLiveBarId() {
        return null;
    }

    @Override
    public boolean isAnalyticsTabView() {
        return false;
    }

    @Override
    public String getAnalyticsTabTitle() {
        return null;
    }
}
