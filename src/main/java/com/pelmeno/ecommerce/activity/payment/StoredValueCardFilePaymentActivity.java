/*
 * Buys stored value with a card already on file. onCreate takes the Product from the intent,
 * titles the screen with the configured stored-value consumer description and shows the product's
 * formatted price. The inherited card-on-file form then calls onPurchase with the chosen
 * CreditCardProfile. A PurchaseTask sends a CREDITDEBIT payment and the same amount as the stored
 * value through the web service, then on the main thread shows a receipt or a generic error.
 * onDestroy cancels a task that is still running.
 */
package com.pelmeno.ecommerce.activity.payment;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.pelvivio.rtp.livepasslibrary.R;
import com.pelmeno.ecommerce.application.ProductService;
import com.pelmeno.ecommerce.ksoap.request.BillingAddress;
import com.pelmeno.ecommerce.ksoap.request.CompleteStoredValuePurchaseParameters;
import com.pelmeno.ecommerce.ksoap.request.CreditCardDetails;
import com.pelmeno.ecommerce.ksoap.request.Customer;
import com.pelmeno.ecommerce.ksoap.request.Payment;
import com.pelmeno.ecommerce.ksoap.response.CompleteStoredValuePurchaseResult;
import com.pelmeno.ecommerce.ksoap.response.CreditCardProfile;
import com.pelmeno.ecommerce.ksoap.response.Product;
import com.pelmeno.ecommerce.service.PelmeNoWebService;
import com.dalnetix.pelmeno.android.settings.RTPConfigSettings;
import com.dalnetix.pelmeno.user.User;

/*
 * Payment activity that handles card on file purchase for stored value. Title of the
 * activity is based on the consumer description as per RTP. Currency type is not included
 * in the activity but uses the cost directly.
 */
public class StoredValueCardFilePaymentActivity extends
		CardFilePaymentActivity {
	
	private static final String TAG = StoredValueCardFilePaymentActivity.class.getSimpleName();
	
	public static final String EXTRA_PRODUCT = "product";
	public static final String EXTRA_COLOR = "color";
	public static final String EXTRA_CURRENCY_SYMBOL = "symbol";
	
	private PurchaseTask mPurchaseTask;
	private Product mProduct;
	private String mCurrencySymbol = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
        if (intent != null) {
        	// Nothing here checks for a missing product; the total view below dereferences it, so
        	// the extra is required.
        	mProduct = (Product) intent.getSerializableExtra(EXTRA_PRODUCT);
        	mCurrencySymbol = intent.getStringExtra(EXTRA_CURRENCY_SYMBOL);
        }
        
        // The title comes from configuration rather than from the product.
        setPrimaryTitle(RTPConfigSettings.getInstance().getStoredValueConsumerDescription());
        getTotalView().setText(mProduct.getFormattedPrice());		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		if (mPurchaseTask != null) {
			// Interrupting the task and cancelling it keeps onPostExecute from touching this
			// destroyed activity.
			mPurchaseTask.cancel(true);
		}
	}

	/**
	 * A product without a total gets an error dialog and no request. On API 13 and above the task
	 * runs on the shared thread pool; executeOnExecutor needs API 11, hence the TargetApi
	 * annotation.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onPurchase(CreditCardProfile card, String cvv, String zip, String email) {
		if (mProduct.getProductTotal() == null) {
			showError(getString(R.string.err_invalid_price), 
					getString(R.string.msg_product_price_not_set));
		}
		else {
			Log.e(TAG, "Stored value card file purchase." );
			mPurchaseTask = new PurchaseTask();
			mPurchaseTask.setPurchaseDetails(card, cvv, zip, email);
			
			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB_MR1) {
				mPurchaseTask.execute();
			}
			else {
				mPurchaseTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		}
	}
	
	/**
	 * setPurchaseDetails must run before execute; the Integer parameters are not used.
	 */
	private class PurchaseTask extends AsyncTask<Integer, Void, CompleteStoredValuePurchaseResult> {

		/**
		 * Holds the exception from a failed request, used only for the warning log.
		 */
		private Throwable mException;
		
		private CreditCardProfile mCardOnFile;
		private String mCvv;
		private String mPostalCode;
		private String mEmail;
		
		public void setPurchaseDetails(CreditCardProfile card, String cvv, String zipCode, String email) {
			mCardOnFile = card;
			mCvv = cvv;
			mPostalCode = zipCode;
			mEmail = email;
		}
		
		@Override
		protected void onPreExecute() {
			getCardFileFragment().showPurchaseProgress(true);
		}

		@Override
		protected CompleteStoredValuePurchaseResult doInBackground(
				Integer... items) {
			CompleteStoredValuePurchaseResult result = null;
			try {
				// The card data comes from the saved profile, combined with the CVV entered for
				// this purchase.
				CreditCardDetails ccd = new CreditCardDetails(mCardOnFile, mCvv);
				// The street line is a fixed string resource; only the postal code comes from the
				// form.
				BillingAddress billingAddress = new BillingAddress(getString(R.string.address_optional), mPostalCode);
				Payment payment = new Payment("CREDITDEBIT", mProduct.getProductTotal(), 
						ccd, billingAddress);
				PelmeNoWebService ws = ProductService.getInstance().getPelmeNoWebService();
				User user = ws.getUser();
				// The customer always carries id, birth date and the entered email, with no name
				// fields, whether or not the user is a guest.
				Customer c = new Customer(
							user.getCustomerId(),
								user.getBirthDate(),
									mEmail
										);
				// The product total is passed twice, as the payment amount and as the stored-value
				// amount, so the two always match.
				CompleteStoredValuePurchaseParameters params = new CompleteStoredValuePurchaseParameters(payment, 
							c, 
									mProduct.getProductTotal());				
					result = ws.purchaseStoredValue(params);
			}
			catch (Exception ex) {
				mException = ex;
				// A thrown exception becomes a null result, which is reported as a failed
				// purchase.
				result = null;
			}

			return result;
		}
		
		@Override
		protected void onPostExecute(CompleteStoredValuePurchaseResult result) {
			getCardFileFragment().showPurchaseProgress(false);
			
			if (result != null) {
				// Status 0 shows a success toast, sets result code 1 and then opens the receipt.
				// Any other status logs the server message and shows only the generic failure
				// text.
				if (result.getStatus() == 0) {
					Toast.makeText(getApplicationContext(), 
							getString(R.string.msg_purchase_successful), 
							Toast.LENGTH_LONG).show();
					setResult(1);
					
					showReceipt(result.getOrderId(), mProduct, mEmail, result.getFormattedReceiptText());
				}
				else {
					String err = getString(R.string.err_purchase_failed_msg);
					Log.w(TAG, result.getMessage());
					
					showError(getString(R.string.err_purchase_failed), err);
				}
			}
			else {
				String err = getString(R.string.err_purchase_failed_msg);
				// The exception is null when the service itself returned null, so only a thrown
				// failure is logged.
				if (mException != null) {
					Log.w(TAG, "" + mException.getMessage());
				}
				
				showError(getString(R.string.err_purchase_failed), err);
			}
		}
	}
}
