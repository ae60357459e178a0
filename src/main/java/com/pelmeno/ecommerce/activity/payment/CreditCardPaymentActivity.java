/*
 * Runs the credit card entry screen: onCreate inflates the layout, finds the total view, its
 * progress bar and the CreditCardFragment, and sets the titles. Like the card-on-file screen, it
 * exposes these through protected getters and toggles between total and spinner with
 * showTotalCalcProgress. As the fragment's CreditCardActionListener it closes on cancel and only
 * logs on purchase.
 */
package com.pelmeno.ecommerce.activity.payment;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelvivio.rtp.livepasslibrary.R;
import com.pelmeno.ecommerce.fragment.CreditCardFragment;

import java.util.Date;

public class CreditCardPaymentActivity extends PaymentActivity implements CreditCardFragment.CreditCardActionListener {

	private static final String TAG = "CreditCardPaymentActivity"; //$NON-NLS-1$
	
	private TextView		mTotal;
	private ProgressBar		mTotalProgress;
	private CreditCardFragment	mCreditCardFragment;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.ecomm_payment_credit_card_activity);
		
		mTotalProgress = (ProgressBar)findViewById(R.id.total_progress);
		mTotal = (TextView)findViewById(R.id.total);

		setPrimaryTitle(getString(R.string.credit_card));
		setSecondaryTitle(getString(R.string.purchase_summary));
		
		FragmentManager fragManager = getSupportFragmentManager();
		// Found by id in the layout inflated above, so this lookup depends on setContentView
		// having run first.
		mCreditCardFragment = (CreditCardFragment)fragManager.findFragmentById(R.id.credit_card);
		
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
	 * true shows the spinner in place of the total and false restores the total, so only one of
	 * them is visible at a time.
	 */
	protected void showTotalCalcProgress(boolean show) {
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
		finish();
	}

	/**
	 * Only logs; the name, card number, expiry date, CVV, postal code and email are not used here.
	 */
	@Override
	public void onPurchase(String nameOnCard, String crediCardNumber,
			Date expDate, String cvv, String postalCode, String email) {
		Log.d(TAG, "onPurchase, should not be called directly.");
	}

}
