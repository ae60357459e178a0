/*
 * Shows the guest product categories and, only while the screen is in the foreground, reflects
 * SoapService's refresh work in a status bar. Each onResume calls reset() on the current user and
 * registers the status receiver. It then starts SoapService with the refresh action, unless a
 * service with that class name is already running. Busy broadcasts show the bar with their
 * message, and the other status broadcasts hide it. The receiver is unregistered in onPause, and
 * the service is stopped in onDestroy.
 */
package com.pelmeno.ecommerce.activity;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.pelvivio.rtp.livepasslibrary.R;
import com.pelmeno.ecommerce.application.ProductData;
import com.pelmeno.ecommerce.service.SoapService;
import com.dalnetix.pelmeno.android.PelmeNo;

// product categories screen; keeps product data refreshed through SoapService
public class GuestProductCategoriesActivity extends TitlebarActivity {
	protected static final String TAG = "GuestProductCategoriesActivity";
	private static final int SEC = 60;
    private static final int MILLI_SEC = 1000;
    
    Handler mHandler = new Handler();
    /**
     * One receiver instance, registered and unregistered with each resume and pause.
     */
    ServiceStatusReciever mServiceStatusReceiver = new ServiceStatusReciever();

    View mStatusBar;
    TextView mStatusMessage;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ProductData.setupProductData(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ecomm_guest_buy_main);      
        setPrimaryTitle(getString(R.string.ec_product_categories_title));
        
        mStatusBar = findViewById(R.id.status);
        mStatusMessage = (TextView)findViewById(R.id.status_message);
	}

    @Override
    protected void onResume() {
        PelmeNo.getInstance().getCurrentUser().reset();
    	Log.d(TAG, "onResume(");
        mServiceStatusReceiver.register(this);
        // Removes any copy of the runnable queued on mHandler, then startRefresher runs it
        // directly on the UI thread.
        cancelRefresher();
        startRefresher(); //refresh product data
    	super.onResume();
    }

    @Override
    protected void onPause() {
        mServiceStatusReceiver.unregister(this);
    	super.onPause();
    }
    
    private void onRefreshStarted(String message)
    {
    	mStatusBar.setVisibility(View.VISIBLE);
    	mStatusMessage.setText(message);
    }
    private void onRefreshCompleted()
    {
    	mStatusBar.setVisibility(View.GONE);
    }

	private void startRefresher() {
		mDateRefresher.run();
	}
	
    private void cancelRefresher() {
        mHandler.removeCallbacks(mDateRefresher);
    }

    /**
     * Starting the service with ACTION_REFRESH_PRODUCT_DATA is what triggers a refresh; if the
     * service is already running, nothing is sent.
     */
    private Runnable mDateRefresher = new Runnable() {
        public void run() {
            Log.d(TAG, "run(): " + GuestProductCategoriesActivity.this);
            Intent intent = new Intent(GuestProductCategoriesActivity.this, SoapService.class);
            intent.setAction(SoapService.ACTION_REFRESH_PRODUCT_DATA);

            // Start the service if it's not already running
            if (!isMyServiceRunning()) {
            	Log.d(TAG, "starting service...");
                startService(intent);
            }
        }
    };

    /**
     * Matches running services by the full class name string. Renaming or moving SoapService would
     * make this return false, and the service would then be started on every resume.
     */
    private boolean isMyServiceRunning() {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
        	Log.d(TAG, "Running Service:" + service.service.getClassName());
            if ("com.pelmeno.ecommerce.service.SoapService".equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
	}

	/**
	 * Static, so it holds the activity only between register and unregister instead of keeping an
	 * implicit outer reference.
	 */
	private static class ServiceStatusReciever extends BroadcastReceiver {
		GuestProductCategoriesActivity activity;
		
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (SoapService.ACTION_SERVICE_STATUS.equals(action)) {
                // "serviceBusy" defaults to false, so a status broadcast without that extra hides
                // the bar.
                boolean busy = intent.getBooleanExtra("serviceBusy", false);
                if (busy) {
                    String message = intent.getStringExtra("serviceBusyMessage");
                    activity.onRefreshStarted(message);
                } else {
                	activity.onRefreshCompleted();
                }
            }
        }

        public void register(GuestProductCategoriesActivity activity) {
            this.activity = activity;
            activity.registerReceiver(this, new IntentFilter(SoapService.ACTION_SERVICE_STATUS));
        }

        public void unregister(Context ctx) {
            activity = null;
            ctx.unregisterReceiver(this);
        }
    }

	@Override
	protected void onDestroy() {
    	// Stops the refresh service when the screen is destroyed, even if a refresh is still
    	// running.
    	stopService(new Intent(this, SoapService.class));		
    	super.onDestroy();
	}
}
