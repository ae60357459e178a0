/*
 * Buys stored value with a credit card typed into the form. onCreate reads the Product from the
 * intent, sets the title to the configured stored-value consumer description and displays the
 * formatted price. When the inherited card form calls onPurchase, a PurchaseTask sends the card,
 * postal code and customer email with a CREDITDEBIT payment for the product total. On the main
 * thread it then shows a receipt or a generic error. onDestroy cancels a pending task so its
 * result never reaches a destroyed screen.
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
import com.pelmeno.ecommerce.ksoap.response.Product;
import com.pelmeno.ecommerce.service.PelmeNoWebService;
import com.dalnetix.pelmeno.android.settings.RTPConfigSettings;
import com.dalnetix.pelmeno.user.User;

import java.util.Date;

/*
 * Payment activity that handles card purchase for stored value. Title of the
 * activity is based on the consumer description as per RTP. Currency type is not included
 * in the activity but uses the cost directly.
 */
public class StoredValueCreditCardPaymentActivity extends
		CreditCardPaymentActivity {

	private static final String TAG = StoredValueCreditCardPaymentActivity.class.getSimpleName();
	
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
        	// EXTRA_PRODUCT must be present; mProduct is dereferenced below with no null check.
        	mProduct = (Product) intent.getSerializableExtra(EXTRA_PRODUCT);
        	mCurrencySymbol = intent.getStringExtra(EXTRA_CURRENCY_SYMBOL);
        }
        
        // The title comes from configuration, not from the product.
        setPrimaryTitle(RTPConfigSettings.getInstance().getStoredValueConsumerDescription());
        getTotalView().setText(mProduct.getFormattedPrice());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		if (mPurchaseTask != null) {
			// A cancelled AsyncTask does not call onPostExecute, so a purchase that ends after the
			// screen closes shows nothing.
			mPurchaseTask.cancel(true);
		}
	}

	/**
	 * executeOnExecutor needs API 11, hence this annotation; the version check below uses the
	 * default execute up to API 12 and the shared thread pool from API 13.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	
	@Override
	public void onPurchase(String name, String last4digits, Date expDate, String cvv, String zip, String email) {
		// Without a product total the user gets an error dialog and no request is sent.
		if (mProduct.getProductTotal() == null) {
			showError(getString(R.string.err_invalid_price),
						getString(R.string.msg_product_price_not_set));
		}
		else {
			Log.e(TAG, "Stored value credit card purchase" );
			mPurchaseTask = new PurchaseTask();
			mPurchaseTask.setPurchaseDetails(name, last4digits, expDate, cvv, zip, email);
			
			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB_MR1) {
				mPurchaseTask.execute();
			}
			else {
				mPurchaseTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		}
	}
	
	/**
	 * Fields are filled by setPurchaseDetails before execute and read in doInBackground; the
	 * Integer arguments are ignored.
	 */
	private class PurchaseTask extends AsyncTask<Integer, Void, CompleteStoredValuePurchaseResult> {

		/**
		 * Set only when the request throws; onPostExecute uses it only for a warning log.
		 */
		private Throwable mException;
		
		private String mNameOnCard;
		private String mCreditCardNumber;
		private Date mExpDate;
		private String mCvv;
		private String mZipCode;
		private String mEmail;
		
		public void setPurchaseDetails(String name, String ccnum, Date expDate, String cvv, String zipCode, String email) {
			mNameOnCard = name;
			mCreditCardNumber = ccnum;
			mExpDate = expDate;
			mCvv = cvv;
			mEmail = email;
			mZipCode = zipCode;
		}
		
		@Override
		protected void onPreExecute() {
			getCreditCardFragment().showPurchaseProgress(true);
		}

		@Override
		protected CompleteStoredValuePurchaseResult doInBackground(Integer... items) {
			CompleteStoredValuePurchaseResult result = null;
			try {
				// The card number, CVV, expiry date and cardholder name are all taken as typed in
				// the form.
				CreditCardDetails ccd = new CreditCardDetails(mCreditCardNumber, 
						mCvv, mExpDate, mNameOnCard);
				// The street line is empty; only the postal code is sent for the billing address.
				BillingAddress billingAddress = new BillingAddress("", mZipCode);
				Payment payment = new Payment("CREDITDEBIT", mProduct.getProductTotal(), 
						ccd, billingAddress);
				
				PelmeNoWebService ws = ProductService.getInstance().getPelmeNoWebService();
				User user = ws.getUser();
				// The same three-field customer is used for guests and registered users, and
				// purchaseStoredValue is the only endpoint used.
				Customer c = new Customer(
							user.getCustomerId(),
								user.getBirthDate(),
									mEmail
										);
				// The product total is both the amount charged and the amount of stored value
				// bought.
				CompleteStoredValuePurchaseParameters params = new CompleteStoredValuePurchaseParameters(payment,
									c, mProduct.getProductTotal());				
				
				result = ws.purchaseStoredValue(params);
			}
			catch (Exception ex) {
				// Any exception becomes a null result, which onPostExecute reports as a failed
				// purchase.
				mException = ex;
				result = null;
			}

			return result;
		}
		
		@Override
		protected void onPostExecute(CompleteStoredValuePurchaseResult result) {
			getCreditCardFragment().showPurchaseProgress(false);
			
			if (result != null) {
				// Status 0 shows a success toast, sets result code 1 and then shows the receipt.
				// Any other value, for example 2, logs the server message and shows only the
				// generic failure text.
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
				// A null result with no stored exception came from the service returning null, so
				// no message is logged.
				if (mException != null) {
					Log.w(TAG, "" + mException.getMessage());
				}
				
				showError(getString(R.string.err_purchase_failed), err);
			}
		}
	}
}
