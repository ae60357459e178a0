/*
 * Shows the RFID product screen and, while the activity is alive, asks SoapService to refresh RFID
 * data every 15 minutes. onResume registers a status receiver, cancels any pending refresh and
 * runs one refresh at once; that refresh then re-posts itself on mHandler. The receiver turns the
 * service's busy and idle broadcasts into showing or hiding the status bar, but only between
 * onResume and onPause. onDestroy ends the chain and stops the service.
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
import com.pelmeno.ecommerce.application.RfidProductData;
import com.pelmeno.ecommerce.service.SoapService;

public class GuestRfidProductActivity extends TitlebarActivity {
	protected static final String TAG = "GuestProductCategoriesActivity";
	/**
	 * 1 * 60 * 1000 * 15 = 900,000 ms, which is 15 minutes between the refresh requests that
	 * mDateRefresher posts.
	 */
	private static final int REFRESH_TIMEOUT = 1 * 60 * 1000 * 15;//delay in Milliseconds-15 minutes
	private static final int SEC = 60;
	private static final int MILLI_SEC = 1000;

	View mStatusBar;
	TextView mStatusMessage;
	/**
	 * Created with no Looper argument, so it is bound to the thread that constructs the activity,
	 * and mDateRefresher runs on the UI thread.
	 */
	Handler mHandler = new Handler();
	/**
	 * One receiver instance is reused across every resume/pause cycle; it keeps its activity
	 * reference only while registered.
	 */
	ServiceStatusReciever mServiceStatusReceiver = new ServiceStatusReciever();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
			
		// Runs before super.onCreate, so product data is prepared before the base class's creation
		// logic runs.
		RfidProductData.setupProductData(this);
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ecomm_guest_buy_rfid_main);
		setPrimaryTitle(getString(R.string.ec_product_categories_title));
		mStatusBar = findViewById(R.id.status);
		mStatusMessage = (TextView) findViewById(R.id.status_message);
	}

	@Override
	protected void onResume() {
		Log.d(TAG, "onResume(");
		// Paired with unregister in onPause, so status broadcasts only update the bar while the
		// screen is in front.
		mServiceStatusReceiver.register(this);

		// Cancel first, because onPause leaves a posted refresh pending; without this each resume
		// would add another chain. startRefresher then refreshes immediately.
		cancelRefresher();
		startRefresher();

		super.onResume();
	}

	@Override
	protected void onPause() {
		mServiceStatusReceiver.unregister(this);
		super.onPause();
	}

	private void onRefreshStarted(String message) {
		mStatusBar.setVisibility(View.VISIBLE);
		mStatusMessage.setText(message);
	}

	private void onRefreshCompleted() {
		mStatusBar.setVisibility(View.GONE);
	}

	private Runnable mDateRefresher = new Runnable() {

		// Sends the refresh action only when SoapService is not already listed as running, so a
		// tick that finds the service busy delivers no new intent.
		public void run() {
			Log.d(TAG, "run(): " + GuestRfidProductActivity.this);
			Intent intent = new Intent(GuestRfidProductActivity.this,
					SoapService.class);
			intent.setAction(SoapService.ACTION_REFRESH_RFID_DATA);
			if (!isMyServiceRunning()) {
				Log.d(TAG, "starting service...");
				startService(intent);
			}

			// onPause does not remove this callback. The chain stops when the activity is
			// finishing, when onResume cancels it, or when onDestroy cancels it.
			if (!isFinishing()) {
				mHandler.postDelayed(this, REFRESH_TIMEOUT);
			}
		}
	};

	private void startRefresher() {
		// Calls run() directly instead of posting it, so the first refresh happens inside
		// onResume.
		mDateRefresher.run();
	}

	private void cancelRefresher() {
		mHandler.removeCallbacks(mDateRefresher);
	}

	/**
	 * Matches on the full class-name string, so moving or renaming SoapService means this literal
	 * must change too.
	 */
	private boolean isMyServiceRunning() {

		boolean result = false;
		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		// Integer.MAX_VALUE asks for every running service, not just the first few.
		for (ActivityManager.RunningServiceInfo service : manager
				.getRunningServices(Integer.MAX_VALUE)) {

			Log.d(TAG,
					"Running Service:"
							+ service.service.getClassName());
			if ("com.pelmeno.ecommerce.service.SoapService".equals(service.service
					.getClassName())) {
				result = true;
				break;
			}
		}
		return result;
	}

	@Override
	protected void onDestroy() {
		// Removes the pending callback before stopping the service so that no later tick starts it
		// again.
		cancelRefresher();
		Intent intent = new Intent(this, SoapService.class);
		stopService(intent);

		super.onDestroy();
	}

	private static class ServiceStatusReciever extends BroadcastReceiver {

		GuestRfidProductActivity activity;

		@Override
		public void onReceive(Context context, Intent intent) {
			if (SoapService.ACTION_SERVICE_STATUS.equals(intent.getAction())) {
				// A missing extra reads as false and is treated as "completed", which hides the
				// bar.
				boolean serviceBusy = intent.getBooleanExtra("serviceBusy",
						false);
				if (serviceBusy) {
					String serviceBusyMessage = intent
							.getStringExtra("serviceBusyMessage");
					activity.onRefreshStarted(serviceBusyMessage);
				} else {
					activity.onRefreshCompleted();
				}
			}
		}

		public void register(GuestRfidProductActivity activity) {
			this.activity = activity;
			activity.registerReceiver(this, new IntentFilter(
					SoapService.ACTION_SERVICE_STATUS));
		}

		public void unregister(Context ctx) {
			// Dropping the reference keeps the paused activity from being held by this receiver.
			this.activity = null;
			ctx.unregisterReceiver(this);
		}
	}

}
