/*
 * Builds a home-screen weather tile and fills it with current conditions and daily forecasts.
 * getLayout inflates the base tile and nests a half or double width weather layout, framed by a
 * configured border or a drop shadow. It hides the standard title, content title and web views,
 * shows any cached WeatherReportFeed, and asks for fresh data when needUpdate is set.
 * startFeedsUpdate sends a GET for each feed setting named "WeatherFeed". done parses each 200
 * reply on the UI thread, caches a good report and redraws through updateFeeds. updateFeeds and
 * the background image setup look views up in tileLayout, so getLayout must set that field first.
 */
package com.pelvivio.rtp.livepasslibrary.fragment.tiles;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvivio.fnd.mobile.widgets.ShapeBorderDrawable;
import com.pelvivio.rtp.livepasslibrary.R;
import com.pelvivio.rtp.livepasslibrary.application.MainApp;
import com.pelvivio.rtp.livepasslibrary.settings.ApplicationSettings;
import com.pelvivio.rtp.livepasslibrary.settings.FeedCache;
import com.pelvivio.rtp.livepasslibrary.settings.PelmeNoCache;
import com.pelvivio.rtp.livepasslibrary.settings.app.HomeTile;
import com.pelvivio.rtp.livepasslibrary.settings.app.HomeTileLayout;
import com.pelvivio.rtp.livepasslibrary.settings.app.LiveFeedSetting;
import com.pelvivio.rtp.livepasslibrary.settings.cache.WeatherReportFeed;
import com.pelvivio.rtp.livepasslibrary.tasks.network.HttpAPICallbacker;
import com.pelvivio.rtp.livepasslibrary.tasks.network.HttpAPIRequest;
import com.pelvivio.rtp.livepasslibrary.tasks.network.HttpAPIResponse;
import com.pelvivio.rtp.livepasslibrary.tasks.network.HttpGetAPI;
import com.pelvivio.rtp.livepasslibrary.util.ResourceUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.dalnetix.pelmeno.android.weather.ForecastPeriod;
import com.dalnetix.pelmeno.android.weather.MountainWeather;
import com.dalnetix.pelmeno.android.weather.WeatherReport;
import com.dalnetix.pelmeno.android.weather.WeatherReportParser;

import java.net.HttpURLConnection;
import java.text.DecimalFormat;
import java.util.List;
import java.util.Locale;

public class WeatherTileLayout extends BaseTileLayout implements HttpAPICallbacker {
	
	private static final String TAG = WeatherTileLayout.class.getSimpleName();

	/**
	 * Report whose default mountain is drawn; it comes from FeedCache or from the latest parsed
	 * reply.
	 */
	private WeatherReportFeed weatherFeed;

	/**
	 * Root of the built tile, set in getLayout; while it is null, updateFeeds does nothing.
	 */
	private RelativeLayout tileLayout = null;
	
	/**
	 * Padding used around the weather frame when the tile has no border width.
	 */
	private int defaultMargin = MainApp.getUniqueInstance().getPixels(7);

	public WeatherTileLayout(HomeTile tile, Activity activity){
		super(tile, activity);
	}
	
	/**
	 * Fills the nested weather layout from one mountain's data; a null mountain or an unbuilt
	 * layout leaves the views unchanged.
	 */
	public void updateFeeds(MountainWeather weather) {
		if (weather != null && tileLayout != null) {
			// One decimal place always, so -3.456 shows as "-3.5˚C", or "-3.5˚F" when imperial
			// units are set.
			DecimalFormat df = new DecimalFormat("#0.0");
			boolean isUseMetric = PelmeNoCache.sharedCache().getAppSettings().isUseMetric();
			TextView weatherTemp = (TextView) tileLayout.findViewById(R.id.weatherTodayTemp);
			weatherTemp.setText(df.format(weather.getCurrentWeather().getTemperature(isUseMetric)) + (isUseMetric ? "˚C" : "˚F"));
			
			ImageView weatherIcon = (ImageView) tileLayout.findViewById(R.id.weatherTodayIcon);
			// The drawable name comes from the weather type; for example a SNOW type gives
			// "ws_weather_snow_white". If no drawable has that name the old icon stays.
			String iconName = "ws_weather_" + weather.getCurrentWeather().getWeatherType().toString().toLowerCase(Locale.ENGLISH) + "_white";
			Log.d(TAG, "weather Icon name: " + iconName);
			int iconResId = ResourceUtils.getResId(iconName, tileLayout.getContext(), R.drawable.class);
			if(iconResId > -1) {
				weatherIcon.setImageResource(iconResId);
			}		
			
			// The high and low views may be missing from the half-width layout, hence the null
			// checks.
			TextView weatherHighTemp = (TextView) tileLayout.findViewById(R.id.weatherTodayHighValue);
			if(weatherHighTemp != null) {
				weatherHighTemp.setText(df.format(weather.getCurrentWeather().getHighTemperature(isUseMetric)) + "˚");
			}
			TextView weatherLowTemp = (TextView) tileLayout.findViewById(R.id.weatherTodayLowValue);
			if(weatherLowTemp != null) {
				weatherLowTemp.setText(df.format(weather.getCurrentWeather().getLowTemperature(isUseMetric)) + "˚");
			}
			
			List<ForecastPeriod> dayForcasts = weather.getDayForecasts();
			if(dayForcasts != null && dayForcasts.size() > 0) {
				// Forecast slots are numbered from 1, so the first period fills
				// weather_1_day_title and weather_1_day_value. Periods with no matching id in the
				// layout are skipped.
				int i = 1;
				for(ForecastPeriod period : dayForcasts) {
					int titleResId = ResourceUtils.getResId("weather_" + i + "_day_title", tileLayout.getContext(), R.id.class);
					if(titleResId > -1) {
						TextView titleView = (TextView) tileLayout.findViewById(titleResId);
						if(titleView != null) {
							String name = period.getName();
							// Day names are cut to three letters, so "Tuesday" shows as "Tue".
							if(name.length() > 3) {
								name = name.substring(0, 3);
							}
							titleView.setText(name);
						}
					}
					
					int imageResId = ResourceUtils.getResId("weather_" + i + "_day_value", tileLayout.getContext(), R.id.class);					
					if(imageResId > -1) {
						ImageView iconView = (ImageView) tileLayout.findViewById(imageResId);
						String iconTypeRes = "ws_weather_" + period.getWeatherType().toString().toLowerCase(Locale.ENGLISH) + "_white";
						int iconTypeResId = ResourceUtils.getResId(iconTypeRes, tileLayout.getContext(), R.drawable.class);
						if(iconTypeResId > -1 && iconView != null) {
							iconView.setImageResource(iconTypeResId);
						}
					}					
					i++;
				}
			}
		}
	}	
	
	/*
	 * (non-Javadoc)
	 * @see com.pelvivio.rtp.livepasslibrary.fragment.tiles.BaseTileLayout#getLayout()
	 */
	@Override
	public RelativeLayout getLayout() {
		
		LayoutInflater inflater = mActivity.getLayoutInflater();

		// The root is null, so the inflated view is not attached to any parent and the attach flag
		// has no effect.
		tileLayout = (RelativeLayout) inflater.inflate(layoutRes, null, true);
		RelativeLayout llTile = null;
		
		int weatherLayoutRes;
		// Single-width tiles get the half layout; every other width gets the double layout.
		if (tile.getTileWidth() == HomeTileLayout.TileWidth.TileWidthSingleSize) {
			weatherLayoutRes = R.layout.weather_tile_half;
		} else {
			weatherLayoutRes = R.layout.weather_tile_double;
		}
		
		llTile = (RelativeLayout) inflater.inflate(weatherLayoutRes, null);

 		ImageView view = (ImageView) llTile.findViewById(R.id.weatherTodayIcon);

		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

		String tileBorderWidth = tile.getBorderWidth();
		// The border width must be a decimal integer string, as Integer.parseInt throws on
		// anything else.
		if (tileBorderWidth != null && !tileBorderWidth.equals("")) {
			// Border of Tile	
			int borderInt = Integer.parseInt(tileBorderWidth);
			int borderPx = MainApp.getUniqueInstance().convertIosPxToAndroidPx(borderInt);
			// All radii are zero, so the border has square corners.
			float[ ] outerRadii = {0, 0, 0, 0, 0, 0, 0, 0}; 
			float[ ] innerRadii = {0, 0, 0, 0, 0, 0, 0, 0};
			
			MainApp.getUniqueInstance().getResources().getDisplayMetrics();
			float scale = MainApp.getUniqueInstance().getResources().getDisplayMetrics().density;
			// borderPx is already in device pixels, so the border is drawn at that width as is.
			float borderSizePx = (float) borderPx;
			Log.d(TAG, "TileIssue the border of ShapeBorderDrawable shape border: " + borderSizePx + ", scale=" + scale + ", borderInt=" + borderInt + ", borderPx=" + borderPx);
			ShapeBorderDrawable shape = new ShapeBorderDrawable(new RoundRectShape (outerRadii, null, innerRadii), borderSizePx);
			llTile.setBackgroundDrawable(shape);
			Log.d(TAG, "TileIssue the border of ShapeBorderDrawable " + borderPx);
			// Padding equal to the border width keeps the weather content inside the drawn border.
			llTile.setPadding(borderPx, borderPx, borderPx, borderPx);
			lp.setMargins(0, 0, 0, 0);
		} else {
			// With no border width the frame is a drop shadow with the default padding instead.
			llTile.setBackgroundResource(R.drawable.container_dropshadow);
			Log.d(TAG, "TileIssue the border of default " + defaultMargin);
			llTile.setPadding(defaultMargin, defaultMargin, defaultMargin, defaultMargin);
			lp.setMargins(0, 0, 0, 0);
		}

		tileLayout.addView(llTile, lp);

		// Setup background image
		setupBackgroundImageForTileView(tileLayout, R.id.tileBackgroundImage, tile);
		

		// Remove Title View
		View titleView = tileLayout.findViewById(R.id.tileTitle);
		if (titleView != null) {
			titleView.setVisibility(View.INVISIBLE);
		}

		// Remove ContentTitle View
		View contentTitleView = tileLayout
				.findViewById(R.id.tileContentTitle);
		if (contentTitleView != null) {
			contentTitleView.setVisibility(View.INVISIBLE);
		}

		// Remove WebView View
		View webView = tileLayout.findViewById(R.id.tileWebView);
		
		if (webView != null) {
			webView.setVisibility(View.INVISIBLE);
		}
		
		// Cached data is drawn at once, so the tile is not blank while a new feed is fetched.
		weatherFeed = (WeatherReportFeed) FeedCache.sharedCache().getFeedsFromCache("WeatherReportFeed", 1);
		if (weatherFeed != null && weatherFeed.getReport() != null) {
			updateFeeds(weatherFeed.getReport().getDefaultMountain());
		}		
		
		View contentBackgroundView = tileLayout.findViewById(R.id.contentBackground);
		if (contentBackgroundView != null) {
			// A transparent background lets the weather frame and background image show through.
			contentBackgroundView.setBackgroundColor(Color.TRANSPARENT);
		}
		
		weatherFeed = (WeatherReportFeed) FeedCache.sharedCache().getFeedsFromCache("WeatherReportFeed", 1);
		if (weatherFeed != null && weatherFeed.getReport() != null) {
			updateFeeds(weatherFeed.getReport().getDefaultMountain());
		}		
		
        // Unlike the cached data, a network fetch only happens when the inherited needUpdate flag
        // is set.
        if (needUpdate) {
        	startFeedsUpdate();
        }

		return tileLayout;
	}
	
	/**
	 * A tile is native when it has no background image URL; native tiles hide the base title
	 * views.
	 */
	private boolean isNativeWeatherTile(HomeTile tile) {
		String imgUrl = tile.getBackgroundImage();
		return (imgUrl == null || imgUrl.equals("")) ? true : false;
	}

	/*
	 * (non-Javadoc)
	 * @see com.pelvivio.rtp.livepasslibrary.fragment.tiles.BaseTileLayout#setupTitleForTileView(android.view.View, com.pelvivio.rtp.livepasslibrary.settings.app.HomeTile, int)
	 */
	@Override
	public void setupTitleForTileView(View parent, HomeTile tile, int titleResId, int tileWidth) {
		// Tiles with a background image keep the base class title handling.
		if (!isNativeWeatherTile(tile)) {
			super.setupTitleForTileView(parent, tile, titleResId, tileWidth);
		} else {
			TextView titleView = (TextView) parent.findViewById(titleResId);
			if (titleView != null) {
				titleView.setVisibility(View.INVISIBLE);
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.pelvivio.rtp.livepasslibrary.fragment.tiles.BaseTileLayout#setupContentTitleForTileView(android.view.View, com.pelvivio.rtp.livepasslibrary.settings.app.HomeTile, int, int)
	 */
	@Override
	public void setupContentTitleForTileView(View parent, HomeTile tile, int titleResId, int tileWidth) {
		if (!isNativeWeatherTile(tile)) {
			super.setupContentTitleForTileView(parent, tile, titleResId, tileWidth);
		} else {
			TextView titleView = (TextView) parent.findViewById(titleResId);
			if (titleView != null) {
				titleView.setVisibility(View.INVISIBLE);
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.pelvivio.rtp.livepasslibrary.fragment.tiles.BaseTileLayout#setupBackgroundImageForTileView(android.view.View, int, com.pelvivio.rtp.livepasslibrary.settings.app.HomeTile)
	 */
    @Override
    public void setupBackgroundImageForTileView(View parent, int backgroundViewResId, HomeTile tile) {
    	ImageView backgroundLayout = (ImageView) parent.findViewById(backgroundViewResId);
    	if (backgroundLayout != null) {
    		String imgUrl = tile.getBackgroundImage();
    		Log.d(TAG, "Show background image [" + imgUrl + "] for home tile");
			// With no image the background view is removed from layout, so the nested weather
			// layout shows alone.
			if (imgUrl == null || imgUrl.equals("")) {
				Log.d(TAG, "set background image null for weather tile");
				backgroundLayout.setVisibility(View.GONE);
    		} else {
    			backgroundLayout.setVisibility(View.VISIBLE);
    			// Any value starting with "http" is loaded remotely, which also covers "https".
    			if (imgUrl.startsWith("http") || imgUrl.startsWith("https")) {
    				final ImageView bg = (ImageView) tileLayout.findViewById(R.id.weatherBackground);
    				ImageLoader.getInstance().displayImage(imgUrl, backgroundLayout, MainApp.imgOptions, new ImageLoadingListener() {
						
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							
						}
						
						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
							
						}
						
						// The bundled weather background is hidden only after the remote image has
						// loaded, so a failed load leaves it showing.
						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							if(bg != null) {
								bg.setVisibility(View.GONE);
							}
						}
						
						@Override
						public void onLoadingCancelled(String imageUri, View view) {
							
						}
					});
    				Log.d(TAG, "set background image " + imgUrl + " for weather tile");
				} else {
					// Any other value is read as a drawable name, so "Snow-Peak.PNG" becomes
					// "snow_peak".
					String bitmapName = imgUrl.toLowerCase(Locale.ENGLISH);
					// The dot is found before hyphens are replaced; the replacement keeps the
					// length, so the index still holds.
					int dotpos = bitmapName.lastIndexOf(".");
					bitmapName = bitmapName.replaceAll("-", "_");
					// A dot at index 0 is kept, so a name such as ".png" is not cut to an empty
					// string.
					if(dotpos > 0) {
						bitmapName = bitmapName.substring(0, dotpos);
					}
					int resid = ResourceUtils.getResId(bitmapName, mActivity.getApplicationContext(), R.drawable.class);
					if(resid >= 0) {					
						backgroundLayout.setBackgroundResource(resid);
						ImageView bg = (ImageView) tileLayout.findViewById(R.id.weatherBackground);
						if(bg != null) {
							bg.setVisibility(View.GONE);
						}
					} else {
						Log.d(TAG, "set background image null for weather tile");
						backgroundLayout.setVisibility(View.GONE);
					}
				}
    		}
    	}
    }	
    
    /**
     * Method used to start the weather feed update
     */
    private void startFeedsUpdate() {
    	ApplicationSettings appSettings = PelmeNoCache.sharedCache().getAppSettings();
        
        // Each setting with class name "WeatherFeed" gets its own request, tagged with that class
        // name. done does not check the tag.
        for (final LiveFeedSetting feedSetting : appSettings.getFeedSettings().getSettings()) {
        	Log.d(TAG, "startFeedsUpdate Runs: " + feedSetting.getFeedClassName());
            if (feedSetting.getFeedClassName().equals("WeatherFeed")) {
                Handler mainHandler = new Handler(MainApp.getUniqueInstance().getMainLooper());                
                Runnable appSettingRunnable = new Runnable() {                       
                    @Override
                    public void run() {
                    	HttpAPIRequest request = new HttpAPIRequest();
            			request.setUrl(feedSetting.getUrl());
            			request.setRequestTag(feedSetting.getFeedClassName());
            			HttpGetAPI worker = new HttpGetAPI(WeatherTileLayout.this);
            			worker.execute(request);
                    }
                };
                // The request is started on the main looper, and its reply comes back through
                // done.
                mainHandler.post(appSettingRunnable);
            }
        }  	
    }

	/**
	 * Method called by the weather feed when it is completed the data retrieval
	 */
	@Override
	public void done(HttpAPIResponse response) {
		Log.d(TAG, "FeedUpdate callCompeleted " + response.getStatusCode());
		if (response.getStatusCode() == HttpURLConnection.HTTP_OK) {
			final String data = response.getResponseData();
			// Parsing, caching and view updates run on the UI thread because updateFeeds changes
			// views.
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
						WeatherReport mWeatherReport = onRetrieveWeatherReport(data);
						if(mWeatherReport != null) {
							// Only a parsed report is cached and so reused by later getLayout
							// calls.
							weatherFeed = new WeatherReportFeed(mWeatherReport);
							FeedCache.sharedCache().cacheFeeds("WeatherReportFeed", weatherFeed);
						} else {
							// If parsing fails, an empty report replaces the old one on this
							// instance but is not cached.
							weatherFeed = new WeatherReportFeed(new WeatherReport());
						}
						if (weatherFeed != null) {
							// updateFeeds returns without change if the default mountain is null.
							updateFeeds(weatherFeed.getReport().getDefaultMountain());
						}
				}
			});
		} else {
			Log.d(TAG, "FeedUpdate callError");
		}
	}
	
	/**
	 * Any parser exception is swallowed, so the caller only ever sees a report or null.
	 */
	private WeatherReport onRetrieveWeatherReport(String data) {
		WeatherReport report = null;
		try {
			WeatherReportParser parser = new WeatherReportParser(mActivity);
			report = parser.parseString(data);
		} catch (Exception e) {
			// Unparseable data yields a null report
		}
		return report;
	}

}
