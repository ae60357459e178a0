/*
 * Buys one product with a newly entered credit card and shows the outcome. onCreate reads the
 * Product and any required authorization data from the launching intent, then fills in the title
 * and total. The inherited card form calls onPurchase, which starts a PurchaseTask. The task
 * builds the payment and customer request off the main thread and calls the guest or regular
 * purchase endpoint. Back on the main thread it updates the current user's customer id and pass
 * profiles, then shows a receipt or an error; onDestroy cancels a task that is still running.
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
import com.pelmeno.ecommerce.ksoap.request.CompleteProductPurchaseParameters;
import com.pelmeno.ecommerce.ksoap.request.CreditCardDetails;
import com.pelmeno.ecommerce.ksoap.request.Customer;
import com.pelmeno.ecommerce.ksoap.request.Payment;
import com.pelmeno.ecommerce.ksoap.response.AuthorizationData;
import com.pelmeno.ecommerce.ksoap.response.CompleteProductPurchaseResult;
import com.pelmeno.ecommerce.ksoap.response.CompleteProductPurchaseWithCustomerReturnResult;
import com.pelmeno.ecommerce.ksoap.response.Product;
import com.pelmeno.ecommerce.ksoap.response.ShoppingCart;
import com.pelmeno.ecommerce.ksoap.response.UserProfiles;
import com.pelmeno.ecommerce.service.PelmeNoWebService;
import com.dalnetix.pelmeno.android.PelmeNo;
import com.dalnetix.pelmeno.user.User;

import java.util.Date;
import java.util.List;

public class ProductCreditCardPaymentActivity extends
		CreditCardPaymentActivity {
	
	private static final String LOG = "ProductCreditCardPaymentActivity";
	
	public static final String EXTRA_SHOPPING_CART = "shopping_cart";
	public static final String EXTRA_PRODUCT = "product";
	
	/**
	 * Authorization entries taken from the shopping cart and forwarded unchanged with the
	 * purchase; it stays null when there is no cart extra or the cart has no required
	 * authorizations.
	 */
	private List<AuthorizationData> mAuthData = null;
	
	/**
	 * Holds the most recently started task so that onDestroy can cancel it.
	 */
	private PurchaseTask mPurchaseTask;
	private Product mProduct;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
        if (intent != null) {
        	mProduct = (Product) intent.getSerializableExtra(EXTRA_PRODUCT);
        	if (intent.hasExtra(EXTRA_SHOPPING_CART)) {
        		ShoppingCart mShoppingCart = (ShoppingCart) intent.getSerializableExtra(EXTRA_SHOPPING_CART);
        		if(mShoppingCart != null && mShoppingCart.getRequiredAuthorizations() != null) {
        			mAuthData = mShoppingCart.getRequiredAuthorizations().getAuthData();
        		}
        		Log.d(LOG, "AuthorizationData:" + mAuthData);
        	}
        }
        
        // The intent must carry a Product under EXTRA_PRODUCT, because it is dereferenced here
        // without a null check.
        setPrimaryTitle(mProduct.getDescription());
        getTotalView().setText(mProduct.getFormattedTotal());
        
        // The total is already known from the product, so no total-calculation progress is shown.
        showTotalCalcProgress(false);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		if (mPurchaseTask != null) {
			// Passing true interrupts the background call; a cancelled AsyncTask skips
			// onPostExecute, so no receipt or dialog is shown for a closed activity.
			mPurchaseTask.cancel(true);
		}
	}

	/**
	 * Called with the card form's values. A product with no total gets an error dialog and no task
	 * is started. executeOnExecutor exists only from API 11, hence the TargetApi annotation; from
	 * API 13 up the task runs on the shared thread pool.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onPurchase(String name, String last4digits, Date expDate, String cvv, String zip, String email) {
		if (mProduct.getProductTotal() == null) {
			showError(getString(R.string.err_invalid_price), 
					getString(R.string.msg_product_price_not_set));
		}
		else {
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
	 * setPurchaseDetails must be called before execute, because doInBackground reads only these
	 * fields; the Integer varargs are ignored.
	 */
	private class PurchaseTask extends AsyncTask<Integer, Void, CompleteProductPurchaseResult> {

		/**
		 * Set when the request throws, and read in onPostExecute only for logging.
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
			mZipCode = zipCode;
			mEmail = email;
		}
		
		@Override
		protected void onPreExecute() {
			getCreditCardFragment().showPurchaseProgress(true);
		}

		@Override
		protected CompleteProductPurchaseResult doInBackground(Integer... items) {
			CompleteProductPurchaseResult result = null;
			try {
				CreditCardDetails creditCardDetails = new CreditCardDetails(
								mCreditCardNumber, mCvv, mExpDate,
										mNameOnCard);
				// The street line is sent empty, so the billing address carries only the postal
				// code from the form.
				BillingAddress billingAddress = new BillingAddress("",
						mZipCode);
				// The whole product total is charged to this one card.
				Payment payment = new Payment("CREDITDEBIT",
						mProduct.getProductTotal(), 
						creditCardDetails, 
						billingAddress);
				
				// create and attempt the purchase
				PelmeNoWebService ws = ProductService.getInstance().getPelmeNoWebService();
				
				// guests also send their name along with the customer data
				User u = ws.getUser();
				Customer c = null;
				
				if (u.isGuest()) {
					c = new Customer(
								u.getCustomerId(),
									u.getBirthDate(),
										mEmail,
											u.getFirstName(),
												u.getMIName(),
													u.getLastName());
				} else {
					c = new Customer(
							u.getCustomerId(),
								u.getBirthDate(),
									mEmail);
				}

				CompleteProductPurchaseParameters params = new CompleteProductPurchaseParameters(
						payment, 
								c,
									mAuthData
										);				
	
				// The endpoint is chosen from PelmeNo's current user, while the Customer above is
				// built from the web service's user; both are read at this point.
				result = PelmeNo.getInstance().getCurrentUser().isGuest()
						?
								ws.guestPurchaseProduct(params)
								:
								ws.purchaseProduct(params);
			}
			catch (Exception ex) {
				// Any failure becomes a null result, which onPostExecute reports as a failed
				// purchase.
				mException = ex;
				result = null;
			}

			return result;
		}
		
		@Override
		protected void onPostExecute(CompleteProductPurchaseResult result) {
			getCreditCardFragment().showPurchaseProgress(false);
			
			if (result != null) {
				// The returned customer id is stored before the status check, so it is kept even
				// when the purchase status is a failure.
				if(result instanceof CompleteProductPurchaseWithCustomerReturnResult){
					PelmeNo.getInstance().getCurrentUser().setCustomerId(((CompleteProductPurchaseWithCustomerReturnResult)result).getCustomer().getCustomerId());
				}
				// Status 0 means success. Any other value, for example 3, logs the server message
				// but shows the generic failure text instead of that message.
				if (result.getStatus() == 0) {
					// refresh the user's pass profiles
					UserProfiles prof =  result.getUserProfiles();
					// If the result has no profiles, the user keeps the pass profiles already
					// stored.
					if(prof!=null){
						PelmeNo.getInstance().getCurrentUser().setPassProfiles(prof);
					}
					
					showReceipt(result.getOrderId(), mProduct, mEmail, 
							result.getFormattedReceiptText());
					Toast.makeText(getApplicationContext(), 
							getString(R.string.msg_purchase_successful), 
							Toast.LENGTH_LONG).show();
					
					// Result code 1 tells the caller that a purchase completed; no other result
					// code is set in this class.
					setResult(1);
				}
				else {
					String err = getString(R.string.err_purchase_failed_msg);
					Log.w(LOG, result.getMessage());
					
					showError(getString(R.string.err_purchase_failed), err);
				}
			}
			else {
				String err = getString(R.string.err_purchase_failed_msg);
				// A null result without a stored exception means the service call returned null,
				// so there is nothing to log.
				if (mException != null) {
					Log.w(LOG, "" + mException.getMessage());
				}
				showError(getString(R.string.err_purchase_failed), err);
			}
		}
	}

}
