/*
 * Turns the card-on-file screen into a real product purchase. onCreate reads the Product and, if
 * present, the ShoppingCart's required authorizations from the Intent, then shows the product's
 * total. When the fragment calls onPurchase, the authorizations are converted, and a
 * UserPurchaseTask is built with the card, CVV, postal code, email and product. The task is given
 * the session cookies from PelmeNoCache's authenticate service and run. callbackUserPurchase then
 * updates the cached user's pass profiles, shows the receipt and sets RESULT_FIRST_USER, or it
 * shows an error. mUserPurchaseTask holds the task in flight, which is cancelled on a new purchase
 * or on destroy.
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
import com.pelvivio.rtp.livepasslibrary.ecommerce.ProductPurchaseObject;
import com.pelvivio.rtp.livepasslibrary.ecommerce.UserPurchaseDelegate;
import com.pelvivio.rtp.livepasslibrary.ecommerce.UserPurchaseTask;
import com.pelvivio.rtp.livepasslibrary.ecommerce.response.Envelope;
import com.pelvivio.rtp.livepasslibrary.ecommerce.response.product.CompleteProductPurchaseResponse;
import com.pelvivio.rtp.livepasslibrary.ecommerce.response.product.UserProfiles;
import com.pelvivio.rtp.livepasslibrary.settings.PelmeNoCache;
import com.pelmeno.ecommerce.application.ProductService;
import com.pelmeno.ecommerce.ksoap.request.BillingAddress;
import com.pelmeno.ecommerce.ksoap.request.CompleteProductPurchaseParameters;
import com.pelmeno.ecommerce.ksoap.request.CreditCardDetails;
import com.pelmeno.ecommerce.ksoap.request.Customer;
import com.pelmeno.ecommerce.ksoap.request.Payment;
import com.pelmeno.ecommerce.ksoap.response.AuthorizationData;
import com.pelmeno.ecommerce.ksoap.response.CompleteProductPurchaseResult;
import com.pelmeno.ecommerce.ksoap.response.CreditCardProfile;
import com.pelmeno.ecommerce.ksoap.response.Product;
import com.pelmeno.ecommerce.ksoap.response.ShoppingCart;
import com.pelmeno.ecommerce.service.PelmeNoWebService;
import com.dalnetix.pelmeno.android.PelmeNo;
import com.dalnetix.pelmeno.user.User;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.cookie.Cookie;

public class ProductCardFilePaymentActivity extends CardFilePaymentActivity implements UserPurchaseDelegate {

	private static final String TAG = "ProductCardFilePaymentActivity";
	
	/**
	 * Intent extra keys: the product extra is required, since onCreate reads its description and
	 * total, while the cart extra is optional.
	 */
	public static final String EXTRA_PRODUCT = "product"; //$NON-NLS-1$
	public static final String EXTRA_SHOPPING_CART = "shopping_cart"; //$NON-NLS-1$
	
	private Product				mProduct;
	/**
	 * Starts empty and is replaced by the cart's authorization list only when the cart and its
	 * required authorizations are both non-null.
	 */
	private List<AuthorizationData> mAuthData = new ArrayList<AuthorizationData>();
	
	private UserPurchaseTask mUserPurchaseTask;
 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// super.onCreate has already inflated the views and handed the card to the fragment, so
		// getTotalView is ready here.
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		if( intent != null ) {
			mProduct = (Product)intent.getSerializableExtra(ProductCardFilePaymentActivity.EXTRA_PRODUCT);
			if (intent.hasExtra(EXTRA_SHOPPING_CART)) {
				ShoppingCart mShoppingCart = (ShoppingCart) intent.getSerializableExtra(EXTRA_SHOPPING_CART);
				if (mShoppingCart != null && mShoppingCart.getRequiredAuthorizations() != null) {
					mAuthData = mShoppingCart.getRequiredAuthorizations().getAuthData();
				}
			}
		}
		
		setPrimaryTitle(mProduct.getDescription());
		
		getTotalView().setText(mProduct.getFormattedTotal());
		// The total comes straight from the product, so the spinner is hidden and the total shown
		// at once.
		showTotalCalcProgress(false);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// A running task is cancelled here, and true also interrupts its worker thread if it has
		// started.
		if( mUserPurchaseTask != null ) {
			mUserPurchaseTask.cancel(true);
		}
	}

	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onPurchase(CreditCardProfile cardOnFile, String cvv,
			String postalCode, String email) {
		Log.e(TAG, "Product card file purchase");
	
		//
		// Run an async purchase task here to complete the purchase
		// of the product and get a receipt.
		//
		if (mProduct.getProductTotal() == null) {
			// A product without a total cannot be charged, so only the error dialog is shown and
			// no task starts.
			showError(getString(R.string.err_invalid_price), getString(R.string.msg_product_price_not_set));
		}
		else {
			// The fragment's progress stays up until callbackUserPurchase turns it off.
			getCardFileFragment().showPurchaseProgress(true);
			
			//
			// Cancel the purchase in progress.
			//
			if( mUserPurchaseTask != null ) {
				// A task from an earlier tap is cancelled before its reference is replaced, so
				// only the newest purchase is tracked.
				mUserPurchaseTask.cancel(true);
			}
			
			//
	        // Convert the auth details
	        //
			List<com.pelvivio.rtp.livepasslibrary.ecommerce.AuthorizationData> authData = null;
	        
	        // Only the product codes carry over from the ksoap AuthorizationData to the library's
	        // type; for example, two cart entries with codes A and B give a two-item list with
	        // codes A and B. With no authorizations, authData stays null rather than an empty
	        // list.
	        if (mAuthData != null && !mAuthData.isEmpty()) {
	            authData = new ArrayList<com.pelvivio.rtp.livepasslibrary.ecommerce.AuthorizationData>();
	            for (AuthorizationData aData : mAuthData) {
	            	com.pelvivio.rtp.livepasslibrary.ecommerce.AuthorizationData authDataa = new com.pelvivio.rtp.livepasslibrary.ecommerce.AuthorizationData();
	            	authDataa.setProductCode(aData.getProductCode());
	            	authData.add(authDataa);
	            }
	        }
	        
	        //
			// Execute an async task to complete the purchase
			//
			mUserPurchaseTask = new UserPurchaseTask(cardOnFile, cvv, postalCode, email, authData, mProduct);

			// Each cookie is written as name=value followed by a semicolon, so cookies a=1 and b=2
			// give "a=1;b=2;"; a null array sets no cookie, while an empty array yields an empty
			// string that is still set.
			Cookie[] cookies = PelmeNoCache.sharedCache().getAuthenticateService().getCookies();
			String cookie = null;
			if (cookies != null) {
			    StringBuilder sb = new StringBuilder();
                for(Cookie c : cookies){
                    sb.append(c.getName()).append("=").append(c.getValue()).append(";");
                }
                cookie = sb.toString();
			}
			
			if (cookie != null) {
			    Log.d(TAG, "ProductPurchase Set auth cookie");
			    mUserPurchaseTask.setAppCookie(cookie);
			}
			// Registers this activity as the UserPurchaseDelegate whose callbackUserPurchase
			// receives the outcome.
			mUserPurchaseTask.setDelegate(this);
			
			// From Honeycomb on, execute() runs tasks one at a time on a serial executor, so the
			// thread pool is requested explicitly; older versions already run tasks in parallel
			// with execute().
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				mUserPurchaseTask.execute();
			}
			else {
				mUserPurchaseTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		}
			

	}

	@Override
	public void callbackUserPurchase(Envelope result, Throwable ex,
			ProductPurchaseObject object) {
		
		// Progress is hidden first, whatever the outcome: success, a failed status or an
		// exception.
		getCardFileFragment().showPurchaseProgress(false);
		if (result != null && ex == null) {
			// Only a status code of 7 counts as success; any other code, like an exception or a
			// null envelope, ends in the same generic purchase-failed dialog.
			if (result.getBody().getContent().getStatusCode() == 7) {
				CompleteProductPurchaseResponse response = (CompleteProductPurchaseResponse) result.getBody().getContent();
				
				//
				// Refresh the user profile information if it is available.
				//
				UserProfiles userprofiles = response.getResult().getUserProfiles();

				if (userprofiles != null)
				{
					// Replaces the cached user's pass profiles with those returned by the
					// purchase, converted by toUserProfiles.
					PelmeNoCache.sharedCache().getCurrentUser().setPassProfiles(userprofiles.toUserProfiles());
				}
				
				//
				// Show the purchase receipt
				//
				showReceipt(
						response.getResult().getOrderId(),
						mProduct, 
						object.getEmail(), 
						response.getResult().getFormattedReceiptText()
				);
				
				//
				// Add to notification to the main activity that the purchase was completed.
				//
				Toast.makeText(getApplicationContext(), getString(R.string.msg_purchase_successful), Toast.LENGTH_LONG).show();
				// The result is set, but the activity stays open until the receipt dialog is
				// closed.
				setResult(RESULT_FIRST_USER);
			}
			else {
				String message = getString(R.string.err_purchase_failed_msg);
				showError(getString(R.string.err_purchase_failed), message);
			}
			
		}
		else {
			String message = getString(R.string.err_purchase_failed_msg);
			if (ex != null) {
			    // A null exception message is logged as the text "null".
			    Log.e(TAG, "" + ex.getMessage());
			}
			showError(getString(R.string.err_purchase_failed), message);
		}
		
	}
			
	/**
	 * Purchase path that calls PelmeNoWebService directly with the ksoap request types. It reads
	 * mProduct and mAuthData from the activity.
	 */
	private class PurchaseTask extends AsyncTask<Integer, Void, CompleteProductPurchaseResult> {
		
		private CreditCardProfile    mCardOnFile;
		private String	  mCvv;
		private String                        mPostalCode;
		private String                        mEmail;
		
		/**
		 * Set on the worker thread when building or sending the request throws, and read on the UI
		 * thread in onPostExecute.
		 */
		private Throwable	mException;
		
		/**
		 * Must be called before execute, because doInBackground reads these fields to build the
		 * request.
		 */
		public void setPurchaseDetails(CreditCardProfile cardOnFile, String cvv, String postCode, String email) {
			mCardOnFile = cardOnFile;
			mCvv = cvv;
			mPostalCode = postCode;
			mEmail = email;
		}
		
		@Override
		protected void onPreExecute() {
			//
			// Show the processing UI components.
			//
			getCardFileFragment().showPurchaseProgress(true);
		}
		
		@Override
		protected CompleteProductPurchaseResult doInBackground(Integer... params) {
			CompleteProductPurchaseResult 	result = null;
			
			try {
				CreditCardDetails creditCard = new CreditCardDetails(mCardOnFile, mCvv);
				BillingAddress billingAddress = new BillingAddress("", mPostalCode);
				// The amount charged is the product total, read from the enclosing activity's
				// mProduct.
				Payment payment = new Payment("CREDITDEBIT", mProduct.getProductTotal(), creditCard, billingAddress);
				PelmeNoWebService ws = ProductService.getInstance().getPelmeNoWebService();
				User user = ws.getUser();
				// Customer id and birth date come from the web service's current user, the email
				// from setPurchaseDetails, and the authorizations from the enclosing activity's
				// mAuthData.
				CompleteProductPurchaseParameters params2 = new CompleteProductPurchaseParameters(payment, new Customer(user.getCustomerId(), user.getBirthDate(), mEmail), mAuthData);
				
				result = ws.purchaseProduct(params2);
			}
			catch(Exception ex) {
				// Any failure leaves result null, which sends onPostExecute down its exception
				// path.
				mException = ex;
			}
			
			return result;
		}
		
		@Override
		protected void onPostExecute(CompleteProductPurchaseResult result) {
			getCardFileFragment().showPurchaseProgress(false);
			
			//
			// Check if the purchase was successful
			//
			if (result != null) {
				// This path accepts only status 0, while callbackUserPurchase accepts only status
				// code 7.
				if( result.getStatus() == 0 ) {
					//
					// The purchase was successful.
					//
					
					//
					// Refresh the current user to include the new passes
					//
					com.pelmeno.ecommerce.ksoap.response.UserProfiles userprofiles = result.getUserProfiles();

					if (userprofiles != null)
					{
					    // The ksoap profile type is passed directly, with no conversion, to
					    // PelmeNo's current user.
					    PelmeNo.getInstance().getCurrentUser().setPassProfiles(userprofiles);
					}

					//
					// Show the purchase receipt
					//
					showReceipt(result.getOrderId(), mProduct, mEmail, result.getFormattedReceiptText());

					//
					// Add to notification to the main activity that the purchase was completed.
					//
					Toast.makeText(getApplicationContext(), getString(R.string.msg_purchase_successful), Toast.LENGTH_LONG).show();
					setResult(RESULT_FIRST_USER);
				} else {
					//
					// Purchase failed.
					//
					String message = getString(R.string.err_purchase_failed_msg);
					// The server's message is only logged, and the user sees the generic failure
					// text.
					Log.w(TAG, result.getMessage());
					showError(getString(R.string.err_purchase_failed), message);
				}
			} else {
				//
				// There was an exception thrown.
				// Purchase failed.
				//
				String message = getString(R.string.err_purchase_failed_msg);
				if (mException != null) {
					Log.w(TAG, "" + mException.getMessage());
				}
				showError(getString(R.string.err_purchase_failed), message);
			}
		}
	}

}
