/*
 * Hosts an RFID product date picker and product list as child fragments, and asks SoapService to
 * refresh RFID data every 15 minutes while the fragment is resumed. onResume registers a receiver
 * for service status broadcasts and restarts the refresh loop. The receiver shows the status bar
 * with the service's busy message, or hides it when the service reports it is not busy. onPause
 * unregisters the receiver and onDestroy stops the service. The refresh runnable reposts itself on
 * the shared Handler, and the chain ends on the first run that finds the fragment not resumed or
 * the activity finishing.
 */
package com.pelvivio.rtp.livepasslibrary.fragments.livebars;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvivio.rtp.livepasslibrary.R;
import com.pelmeno.ecommerce.application.RfidProductData;
import com.pelmeno.ecommerce.fragment.RfidProductDatePickerFragment;
import com.pelmeno.ecommerce.fragment.RfidProductsFragment;
import com.pelmeno.ecommerce.service.SoapService;

public class GuestRfidProductFragment extends ActionBarFragment {
  private static final String TAG = "GuestRfidProductFragment";

  private static final int SEC = 60;
  private static final int MILLI_SEC = 1000;
  /**
   * 15 * 60 * 1000 = 900,000 ms between refresh attempts.
   */
  private static final int REFRESH_TIMEOUT = 15 * SEC * MILLI_SEC;  // 15 min

  View mStatusBar;
  TextView mStatusMessage;
  Handler mHandler = new Handler();
  ServiceStatusReciever mServiceStatusReceiver = new ServiceStatusReciever();
  /**
   * When the guard fails, the runnable neither starts the service nor reposts itself, which ends
   * the repeating chain.
   */
  private Runnable mDateRefresher = new Runnable() {
    @Override
    public void run() {
      if (isResumed() && getActivity() != null && !getActivity().isFinishing()) {
        Log.d(TAG, "run(): " + GuestRfidProductFragment.this);
        Intent startSoapService = new Intent(getActivity(), SoapService.class);
        startSoapService.setAction(SoapService.ACTION_REFRESH_RFID_DATA);
        // Sends the refresh action only when no SoapService is found among the running services.
        if (!isMyServiceRunning()) {
          Log.d(TAG, "starting service...");
          getActivity().startService(startSoapService);
        }

        if (!getActivity().isFinishing()) {
          mHandler.postDelayed(this, REFRESH_TIMEOUT);
        }
      }
    }
  };

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.ecomm_guest_buy_rfid_main, container, false);
  }

  @Override public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    RfidProductData.setupProductData(getActivity());

    RfidProductDatePickerFragment datePickerFragment = new RfidProductDatePickerFragment();
    RfidProductsFragment rfidProductsFragment = new RfidProductsFragment();

    // Children are added only when the container is empty. After the fragment is recreated, the
    // child fragment manager already holds restored children, and adding them again would stack
    // duplicates.
    if (getChildFragmentManager().findFragmentById(R.id.fragmentContainer) == null) {
      FragmentTransaction childFragTrans = getChildFragmentManager().beginTransaction();
      childFragTrans
          .add(R.id.fragmentContainer, datePickerFragment)
          .add(R.id.fragmentContainer, rfidProductsFragment)
          .commit();
    }

    // Looked up after super.onActivityCreated, from the view returned by onCreateView; the
    // receiver callbacks use these fields.
    mStatusBar = getView().findViewById(R.id.status);
    mStatusMessage = (TextView) getView().findViewById(R.id.status_message);
  }

  @Override
  public void onResume() {
    Log.d(TAG, "onResume(");
    // Registered before the refresher runs, so status broadcasts sent by a service it starts are
    // delivered here.
    mServiceStatusReceiver.register(GuestRfidProductFragment.this);

    // Removing any pending post first keeps at most one repost chain alive across repeated
    // resumes.
    cancelRefresher();

    startRefresher();
    super.onResume();
  }

  @Override
  public void onPause() {
    mServiceStatusReceiver.unregister(getActivity());
    super.onPause();
  }

  private void onRefreshStarted(String msg) {
    mStatusBar.setVisibility(View.VISIBLE);
    mStatusMessage.setText(msg);
  }

  private void onRefreshCompleted() {
    mStatusBar.setVisibility(View.GONE);
  }

  private void startRefresher() {
    // Runs the runnable directly on the calling thread instead of posting it, so the first check
    // happens at once.
    mDateRefresher.run();
  }

  private void cancelRefresher() {
    mHandler.removeCallbacks(mDateRefresher);
  }

  /**
   * Compares the class name of each running service with SoapService's fully qualified name.
   * Integer.MAX_VALUE puts no cap on how many services are listed.
   */
  private boolean isMyServiceRunning() {
    ActivityManager manager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
    for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
      Log.d(TAG, "Running Service:" + service.service.getClassName());
      if ("com.pelmeno.ecommerce.service.SoapService".equals(service.service.getClassName())) {
        return true;
      }
    }
    return false;
  }

  /**
   * Static nested receiver holding the fragment only between register and unregister. A missing
   * "serviceBusy" extra defaults to false, which hides the status bar.
   */
  private static class ServiceStatusReciever extends BroadcastReceiver {
    GuestRfidProductFragment fragment;

    @Override
    public void onReceive(Context context, Intent intent) {
      if (SoapService.ACTION_SERVICE_STATUS.equals(intent.getAction())) {
        boolean serviceBusy = intent.getBooleanExtra("serviceBusy", false);
        if (serviceBusy) {
          String serviceBusyMessage = intent.getStringExtra("serviceBusyMessage");
          fragment.onRefreshStarted(serviceBusyMessage);
        } else {
          fragment.onRefreshCompleted();
        }
      }
    }

    public void register(GuestRfidProductFragment fragment) {
      // The fragment is stored before registering, so onReceive has a target as soon as broadcasts
      // arrive.
      this.fragment = fragment;
      fragment.getActivity().registerReceiver(this, new IntentFilter(SoapService.ACTION_SERVICE_STATUS));
    }

    public void unregister(Context ctx) {
      // Dropping the reference keeps the receiver from holding a paused fragment.
      fragment = null;
      ctx.unregisterReceiver(this);
    }
  }

  @Override public void onDestroy() {
    // Asks the service to stop on destroy, whether or not it is running.
    getActivity().stopService(new Intent(getActivity(), SoapService.class));
    super.onDestroy();
  }
}
