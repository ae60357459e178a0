package com.pelmeno.ecommerce.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pelvivio.rtp.livepasslibrary.R;
import com.pelmeno.ecommerce.activity.AccessHistoryActivity;
import com.pelmeno.ecommerce.activity.TransactionHistoryActivity;
import com.pelmeno.ecommerce.adapter.PurchasedListAdapter;
import com.pelmeno.ecommerce.application.DataChangedReceiver;
import com.pelmeno.ecommerce.application.ProductHistoryData;
import com.pelmeno.ecommerce.ksoap.response.AccessProduct;
import com.dalnetix.pelmeno.android.PelmeNo;
import com.dalnetix.pelmeno.user.User;

/**
 * Lists the user's access products, active ones first, followed by a resort charge account entry
 * when the user has one.
 */
public class PurchasesFragment extends Fragment {

	private static final String TAG = "PurchasesFragment";

	// UI
	PurchasedListAdapter mPurchasedAdapter;
	ListView mPurchasesListView;

	// Placeholder product for the resort charge account entry
	static class ResortAccessProduct extends AccessProduct {
	}

	private DataChangedReceiver mDataChangedReceiver = new DataChangedReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			refreshAccessProducts();
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.ecomm_purchases_fragment,
				container, false);

		// Record the adapter
		mPurchasedAdapter = new PurchasedListAdapter(getActivity());

		// Get the listView.
		mPurchasesListView = (ListView) view.findViewById(R.id.purchases_list);
		mPurchasesListView.setAdapter(mPurchasedAdapter);

		// Set the empty view
		mPurchasesListView.setEmptyView(view
				.findViewById(android.R.id.empty));

		mPurchasesListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						final AccessProduct item = mPurchasedAdapter
								.getItem(position);

						// Tested before isActive, so the resort charge placeholder always opens
						// transaction history rather than access history.
						if (item instanceof ResortAccessProduct) {
							// This returns the transaction history
							// Fire off an intent to start the Activity
							Intent chargeIntent = new Intent(getActivity(),
									TransactionHistoryActivity.class);
							view.getContext().startActivity(chargeIntent);
						} else if (item.isActive()) {
							// Intent to start the other Activity
							Intent myIntent = new Intent(getActivity(),
									AccessHistoryActivity.class);
							myIntent.putExtra("accessCode",
									item.getAccessCode());

							// start your next activity
							view.getContext().startActivity(myIntent);
						}
						// This product is inactive - ignore and clear the
						// selection
						else {
							// Inactive products open nothing.
							view.setSelected(false);
						}
					}
				});

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onResume() {

		Log.d(TAG, "onResume");

		super.onResume();

		mDataChangedReceiver.register(getActivity());
		// Rebuilt on every resume, because data-changed broadcasts are only received while the
		// fragment is resumed.
		refreshAccessProducts();
	}

	@Override
	public void onPause() {
		super.onPause();
		mDataChangedReceiver.unregister(getActivity());
	}

	// Rebuild our list from the main app.
	void refreshAccessProducts() {
		Log.d(TAG, "refreshAccessProducts");
		// Cleared first so that repeated refreshes do not duplicate entries.
		mPurchasedAdapter.clear();

		// Add the active items. We add them here so we have them first.
		for (AccessProduct item : ProductHistoryData.getAccessProducts()
				.toArray(new AccessProduct[0])) {
			if (item.isActive()) {
				Log.d(TAG, "adding product:" + item);
				mPurchasedAdapter.add(item);
			}
		}

		// This second pass appends inactive products after the active ones. Each group keeps the
		// order of the source list.
		for (AccessProduct item : ProductHistoryData.getAccessProducts()
				.toArray(new AccessProduct[0])) {
			if (!item.isActive()) {
				Log.d(TAG, "adding product:" + item);
				mPurchasedAdapter.add(item);
			}
		}

		// Add the resort charge account as a access product (this is so we can
		// show that we can view the transactions
		// on our resort account)
		final User user = PelmeNo.getInstance().getCurrentUser();
		// The resort entry is added last, and only for a signed-in user whose payment code is
		// positive. Zero or negative adds nothing.
		if (user != null && user.getResortChargePaymentCode() > 0) {
			// Add a ResortAccessProduct
			AccessProduct resortProduct = new ResortAccessProduct();
			resortProduct
					.setProductDescr(getString(R.string.ec_resort_charge_title));
			mPurchasedAdapter.add(resortProduct);
		}

		mPurchasedAdapter.notifyDataSetChanged();
	}

}
