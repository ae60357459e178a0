/*
 * Builds a weather live bar when the view is created. It takes the first live-bar setting from the
 * shared application settings, initialises a WeatherGenericViewController with the activity and a
 * location manager, and adds the resulting bar to the layout's weather_content frame. If the bar
 * supports pull-to-refresh, it is given the base fragment's attacher and an initial refresh. The
 * other lifecycle overrides only call super, some also logging.
 */
package com.pelvivio.rtp.livepasslibrary.fragments.livebars;

import android.app.Activity;
import android.content.Context;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.pelvivio.rtp.livepasslibrary.R;
import com.pelvivio.rtp.livepasslibrary.fragments.PelmeNoBaseFragment;
import com.pelvivio.rtp.livepasslibrary.settings.ApplicationSettings;
import com.pelvivio.rtp.livepasslibrary.settings.PelmeNoCache;
import com.dalnetix.pelmeno.android.LiveBar;
import com.dalnetix.pelmeno.android.livebar.factory.WeatherGenericViewController;
import com.dalnetix.pelmeno.android.settings.LiveBarSetting;

public class WeatherFragment extends PelmeNoBaseFragment 
{
    private static final String TAG = "WeatherFragment";
    
	private LocationManager mLocationManager;
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Inflating with a null parent means the root view's layout_* attributes from the XML are
		// not applied here.
		View v = inflater.inflate(R.layout.fragment_weather, null);

    	WeatherGenericViewController controller = new WeatherGenericViewController();
		ApplicationSettings appSettings = PelmeNoCache.sharedCache().getAppSettings();
		// Only the entry at index 0 is used, so the live-bar settings list must hold at least one
		// entry.
		LiveBarSetting barSetting = appSettings.getLiveBarSettings().getSettings().get(0);
		// The controller is initialised before buildLiveBar is called on it on the next statement.
		controller.init(getActivity(), getLocationManager(), null, null);

	    LiveBar lb = controller.buildLiveBar(barSetting, null);
	    FrameLayout fl = (FrameLayout)v.findViewById(R.id.weather_content);
	    // If the layout has no weather_content frame, the bar is still built but is neither
	    // attached nor hooked up for refresh.
	    if (fl != null){
		    fl.addView(lb);
		    if (lb.isSupportPushToRefresh())
		    {
		    	lb.injectPullToRefreshAttacher(getPushToRefreshAttacher());
		    	lb.updateRefreshView(null);
		    }
		}


	    return v;
	}
	
	private LocationManager getLocationManager()
	{
		// Returns the cached field when set; otherwise the system location service is fetched from
		// the activity on every call.
		return mLocationManager == null ? (LocationManager)getActivity().getSystemService(Context.LOCATION_SERVICE) : mLocationManager;
	}

	@Override
	public void onAttach(Activity activity) 
	{
		super.onAttach(activity);
	}

	@Override
	public void onStart() 
	{
		super.onStart();
	}
	
	@Override
	public void onDestroy() 
	{
		super.onDestroy();
		
		Log.d(TAG, "onDestroy");
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		
		Log.d(TAG, "onDestroyView");
	}
	
	@Override
	public void onDetach()
	{
        super.onDetach();

        Log.d(TAG, "onDetach");
	}
}
