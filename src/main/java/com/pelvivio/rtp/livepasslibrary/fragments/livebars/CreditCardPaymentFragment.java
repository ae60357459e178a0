package com.pelvivio.rtp.livepasslibrary.fragments.livebars;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelvivio.rtp.livepasslibrary.R;
import com.pelmeno.ecommerce.fragment.CreditCardFragment;

import java.util.Date;

/**
 * Purchase using credit card.
 */
public class CreditCardPaymentFragment extends PaymentFragment implements CreditCardFragment.CreditCardActionListener {

	/**
	 * Hosts the card form as a child fragment and listens for its actions; the total and progress
	 * views are exposed to subclasses.
	 */
	private final static String TAG = "CreditCardPaymentFragment";

	private TextView mTotal;
	private ProgressBar mTotalProgress;
	private CreditCardFragment mCreditCardFragment;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.ecomm_payment_credit_card, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Embed the credit card form as a child fragment.
		mCreditCardFragment = (CreditCardFragment) getChildFragmentManager().findFragmentById(R.id.content);
		if (mCreditCardFragment == null) {
			mCreditCardFragment = new CreditCardFragment();
			// The child form receives this fragment's arguments unchanged.
			mCreditCardFragment.setArguments(getArguments());
			FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
			transaction.add(R.id.content, mCreditCardFragment).commit();
		}

		mTotalProgress = (ProgressBar) getView().findViewById(R.id.total_progress);
		mTotal = (TextView) getView().findViewById(R.id.total);
		Log.d(TAG, "PurchaseFlow find the total textView: " + mTotal);

		mCreditCardFragment.setListener(this);
	}

	protected TextView getTotalView() {
		return mTotal;
	}

	protected ProgressBar getTotalProgress() {
		return mTotalProgress;
	}

	protected CreditCardFragment getCreditCardFragment() {
		return mCreditCardFragment;
	}

	/**
	 * Update the UI for an attempt to fetch the item total from the backend.
	 *
	 * @param show Indicates if we should show a progress bar.
	 *             True will show the progress bar with the total textview hidden. False will show the total with the progress bar hidden.
	 */
	protected void showTotalCalcProgress(final boolean show) {
		// Exactly one of the progress bar and the total is visible at any time.
		if (show) {
			mTotalProgress.setVisibility(View.VISIBLE);
			mTotal.setVisibility(View.GONE);
		} else {
			mTotalProgress.setVisibility(View.GONE);
			mTotal.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onCancel() {
		Log.d(TAG, "onCancel:");
	}

	@Override
	public void onPurchase(final String nameOnCard, final String crediCardNumber, final Date expDate, final String cvv, final String postalCode, final String email) {
		// This version only logs; the card details passed in are not used here.
		Log.d(TAG, "onPurchase, should not be called directly.");
	}

}
