/*
 * Answers whether the device has a connected network and can warn the user with a toast. As a
 * broadcast receiver, it passes each connectivity change on to the app singleton.
 */
package com.pelvivio.rtp.livepasslibrary.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.pelvivio.rtp.livepasslibrary.R;
import com.pelvivio.rtp.livepasslibrary.application.MainApp;

public class NetworkChangeReceiver extends BroadcastReceiver {
	
	public static boolean isNetworkAvailable(Context context) {
		// Defaults to true, so a null context or a missing ConnectivityManager counts as
		// connected.
		boolean networkStatus = true;

		if (context == null)
			return networkStatus;
		
		ConnectivityManager connectivityManager = (ConnectivityManager) 
				context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager != null) {
			NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
			// No active network gives false; otherwise the connected state of the active network
			// decides.
			networkStatus = (netInfo == null) ? false : netInfo.isConnected();
		}
		return networkStatus;
	}

	public static boolean checkNetworkAvailable(Context context) {
		boolean networkStatus = false;
		// With a null context this reports available, so no toast is shown and true is returned.
		if (!isNetworkAvailable(context)) {
			//alert user network is not available
			Toast.makeText(context, R.string.network_unavailable, Toast.LENGTH_SHORT).show();
		} else {
			networkStatus = true;
		}
		return networkStatus;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {

		// Recomputes availability on each broadcast instead of reading it from the intent.
		MainApp.getUniqueInstance().onNetworkConnectivityChanged(isNetworkAvailable(context));
		
	}
	
}
