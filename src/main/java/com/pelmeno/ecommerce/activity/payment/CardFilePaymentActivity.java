/*
 * Runs the card-on-file payment screen. onCreate inflates the layout, sets the titles and finds
 * the total view, its progress bar and the CardFileFragment. It then hands the fragment the
 * CreditCardProfile carried in the launching Intent under EXTRA_CREDIT_CARD. The fragment reports
 * back through CardFileActionListener: onCancel closes the screen, and onPurchase here only sets
 * RESULT_FIRST_USER and closes. Subclasses reach the views and the fragment through the protected
 * getters, and swap the total for its spinner with showTotalCalcProgress.
 */
package com.pelmeno.ecommerce.activity.payment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelvivio.rtp.livepasslibrary.R;
import com.pelmeno.ecommerce.fragment.CardFileFragment;
import com.pelmeno.ecommerce.ksoap.response.CreditCardProfile;

public class CardFilePaymentActivity extends PaymentActivity implements CardFileFragment.CardFileActionListener{
	private static final String TAG = "CardFilePaymentActivity";
	
	/**
	 * Intent extra key; its value is read with getSerializableExtra and cast to CreditCardProfile.
	 */
	public static final String		EXTRA_CREDIT_CARD = "EXTRA_CREDIT_CARD";
	
	CardFileFragment	mCardFileFragment;
	TextView			mTotal;
	private ProgressBar	mTotalProgress;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.ecomm_payment_card_file);
		setPrimaryTitle(getString(R.string.card_on_file));
		setSecondaryTitle(getString(R.string.purchase_summary));
		
		
		mTotalProgress = (ProgressBar)findViewById(R.id.total_progress);
		mTotal = (TextView)findViewById(R.id.total);

		FragmentManager fragManager = getSupportFragmentManager();
		// The fragment is declared in the layout, so it can only be found after setContentView
		// above has run.
		mCardFileFragment = (CardFileFragment)fragManager.findFragmentById(R.id.card_file);
		
		//
		// Pass the stored credit card info to the payment fragment.
		//
		Intent intent = getIntent();
		if( intent == null ) {
			//
			// Send an error message back to the caller since this is not good.
			//
			showError(getString(R.string.err_invalid_config), getString(R.string.msg_no_cc_info));
			
			//
			// Exit this activity
			//
			finish();
		}
		
		// A missing extra yields null from getSerializableExtra, and that null is passed to the
		// fragment as is.
		CreditCardProfile cardOnFile = (CreditCardProfile)intent.getSerializableExtra(CardFilePaymentActivity.EXTRA_CREDIT_CARD);
		mCardFileFragment.setCardOnFile(cardOnFile);
	}
	
	protected TextView getTotalView() {
		return mTotal;
	}
	
	protected ProgressBar getTotalProgress() {
		return mTotalProgress;
	}
	
	protected CardFileFragment getCardFileFragment() {
		return mCardFileFragment;
	}
	
	/**
	 * Exactly one of the two views is visible: true shows the spinner and hides the total, false
	 * does the reverse, and GONE also frees the hidden view's layout space.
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
		finish();
	}

	/**
	 * Reports completion without charging anything; RESULT_FIRST_USER is set before finish so the
	 * caller receives it, and ProductCardFilePaymentActivity overrides this to run a real
	 * purchase.
	 */
	@Override
	public void onPurchase(CreditCardProfile cardOnFile, String cvv,
			String postalCode, String email) {
		Log.e(TAG, "Stored value card file purchase.");

		//
		// Send notification back to the main activity that the purchase was completed.
		//
		setResult(RESULT_FIRST_USER);

		finish();
	}

}
