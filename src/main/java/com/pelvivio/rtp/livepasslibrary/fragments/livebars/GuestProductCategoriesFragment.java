/*
 * Hosts the guest product-purchase screen. It adds a date picker and a category list as child
 * fragments, and keeps SoapService refreshing product data while the fragment is shown. A status
 * bar follows the service's status broadcasts. onResume registers the receiver and starts the
 * service if it is not already running, onPause unregisters it, and onDestroy stops the service.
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
import com.pelvivio.rtp.livepasslibrary.settings.PelmeNoCache;
import com.pelmeno.ecommerce.application.ProductData;
import com.pelmeno.ecommerce.fragment.ProductCategoriesFragment;
import com.pelmeno.ecommerce.fragment.ProductDatePickerFragment;
import com.pelmeno.ecommerce.service.SoapService;

public class GuestProductCategoriesFragment extends ActionBarFragment {
    private final static String TAG = GuestProductCategoriesFragment.class.getSimpleName();
    private static final int SEC = 60;
    private static final int MILLI_SEC = 1000;
    Handler mHandler;
    ServiceStatusReciever mServiceStatusReceiver;
    View mStatusBar;
    TextView mStatusMessage;

    /**
     * The handler and receiver are made once in the constructor and kept for the fragment's whole
     * life.
     */
    public GuestProductCategoriesFragment() {
        mHandler = new Handler();
        mServiceStatusReceiver = new ServiceStatusReciever();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ecomm_guest_buy_main, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ProductData.setupProductData(getActivity());
        getView().findViewById(R.id.ecomm_buy_category_activity);
        // Children are added only when the container is empty, so a recreated fragment whose child
        // manager restores them gets no duplicates. The date picker goes in first, then the
        // categories.
        if (getChildFragmentManager().findFragmentById(R.id.ecomm_buy_category_activity) == null) {
            ProductDatePickerFragment datePickerFragment = new ProductDatePickerFragment();
            ProductCategoriesFragment categories = new ProductCategoriesFragment();
            FragmentTransaction t = getChildFragmentManager().beginTransaction();
            t.add(R.id.ecomm_buy_category_activity, datePickerFragment).add(R.id.ecomm_buy_category_activity, categories).commit();
        }

        mStatusBar = getView().findViewById(R.id.status);
        mStatusMessage = (TextView) getView().findViewById(R.id.status_message);

        Bundle data = getArguments();
        if (data != null) {
            title = data.getString("title");
        }
        // title defaults to an empty string when the arguments or the "title" value are missing.
        if (null == title) {
            title = "";
        }
        Log.d(TAG, "Show the title = " + title);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (PelmeNoCache.sharedCache().getCurrentUser() != null)
            PelmeNoCache.sharedCache().getCurrentUser().reset();
        Log.d(TAG, "onResume(");
        mServiceStatusReceiver.register(this);
        // Removes any posted run of mDateRefresher from the handler, then runs it directly on this
        // thread rather than posting it.
        cancelRefresher();
        startRefresher();
    }

    @Override
    public void onPause() {
        super.onPause();
        mServiceStatusReceiver.unregister(getActivity());
    }

    private void onRefreshStarted(String message) {
        mStatusBar.setVisibility(View.VISIBLE);
        mStatusMessage.setText(message);
    }

    private void onRefreshCompleted() {
        mStatusBar.setVisibility(View.GONE);
    }

    // Starts the SOAP service to refresh product data unless it is already running
    private Runnable mDateRefresher = new Runnable() {

        @Override
        public void run() {
            Log.d(TAG, "run(): " + GuestProductCategoriesFragment.this);
            Intent i = new Intent(getActivity(), SoapService.class);
            i.setAction(SoapService.ACTION_REFRESH_PRODUCT_DATA);
            // The service is started only when it is not already among the running services.
            if (!isMyServiceRunning()) {
                getActivity().startService(i);
            }
        }
    };

    private void startRefresher() {
        mDateRefresher.run();
    }

    private void cancelRefresher() {
        mHandler.removeCallbacks(mDateRefresher);
    }

    private boolean isMyServiceRunning() {
        ActivityManager manager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service. The match is on the fully qualified
        // class name.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            Log.d(TAG, "Running Service:" + service.service.getClassName());
            if ("com.pelmeno.ecommerce.service.SoapService".equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Stops the refresh service together with the fragment.
        Intent i = new Intent(getActivity(), SoapService.class);
        getActivity().stopService(i);
        super.onDestroy();
        Log.d(TAG, "destroy");
    }

    /**
     * Static, so the fragment is held only through the field that register sets and unregister
     * clears.
     */
    private static class ServiceStatusReciever extends BroadcastReceiver {

        GuestProductCategoriesFragment fragment;

        @Override
        public void onReceive(Context context, Intent intent) {
            if (SoapService.ACTION_SERVICE_STATUS.equals(intent.getAction())) {
                // A busy flag of true shows the bar with the broadcast message. False or a missing
                // extra hides it.
                final boolean busy = intent.getBooleanExtra("serviceBusy", false);
                if (busy) {
                    final String message = intent.getStringExtra("serviceBusyMessage");
                    fragment.onRefreshStarted(message);
                } else {
                    fragment.onRefreshCompleted();
                }
            }
        }

        public void register(GuestProductCategoriesFragment fragment) {
            this.fragment = fragment;
            // onResume registers with the activity and onPause unregisters, so each registration
            // is matched by one unregistration.
            fragment.getActivity().registerReceiver(this, new IntentFilter(SoapService.ACTION_SERVICE_STATUS));
        }

        public void unregister(Context ctx) {
            this.fragment = null;
            ctx.unregisterReceiver(this);
        }
    }
}
